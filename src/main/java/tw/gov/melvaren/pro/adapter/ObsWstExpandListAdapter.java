/*
 * Backs an expandable list of stations. Each group row is one ObsWst_expand_list_data_type, and
 * each child row is a preformatted string taken from the children list at the same group index.
 * The lists passed to the constructor are held by reference, and
 * change_childrenData_by_groupPosition rewrites one inner list in place from key/value maps.
 * getGroupView fills four text fields and picks a trend arrow from the group's change string.
 * getChildView shows the child text with a button that opens a map activity for that child's group
 * station. Both lists are indexed by the same group position, so groups and children must have
 * equal length.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.ObsRstTextFieldDataType;
import tw.gov.melvaren.pro.datatype.ObsWst_expand_list_data_type;

/**************************************************************************************
 ** ExpandableListAdapter 變數宣告
 **************************************************************************************/
public class ObsWstExpandListAdapter extends BaseExpandableListAdapter {
	private static final String TAG = ObsWstExpandListAdapter.class.getSimpleName();
	private ArrayList<ObsWst_expand_list_data_type> groups;
	/**
	 * The outer index matches groups, and each inner list holds the lines shown under that group.
	 */
	private ArrayList<ArrayList<String>> children;
	private LayoutInflater myInflater;
	private Context context = null;

	public ObsWstExpandListAdapter(Context context, ArrayList<ObsWst_expand_list_data_type> groups, ArrayList<ArrayList<String>> children) {
		this.context = context;
		myInflater = LayoutInflater.from(context);
		this.groups = groups;
		this.children = children;
	}

	// 取得父選單時呼叫此方法,透過傳入的List重新設定相對應要顯示的選單
	public void change_childrenData_by_groupPosition(int groupPosition, List<Map<String, String>> sensor_pair) {
		// Clearing first leaves the group with exactly one line per entry in sensor_pair. An
		// invalid groupPosition throws before anything changes.
		children.get(groupPosition).clear();

		for (int i = 0; i < sensor_pair.size(); i++) {
			Map<String, String> tmp_map = sensor_pair.get(i);
			Iterator<String> it = tmp_map.keySet().iterator();
			String key = null;

			// Leaves key as the last key the iterator yields, so each map is expected to hold one
			// pair. For example, a map {"Temp":"25"} becomes the line "Temp  :  25".
			while (it.hasNext()) {
				key = it.next();
			}

			children.get(groupPosition).add(key + "  :  " + tmp_map.get(key));
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Create a bean in which to store each views
		ObsRstTextFieldDataType tmpTextField = null;
		// Create a bean in which to store each data item from the array list
		ObsWst_expand_list_data_type group_row = (ObsWst_expand_list_data_type) getGroup(groupPosition);

		// A fresh row stores its four text views as its tag, and a recycled row reuses them. For
		// that reuse to work, convertView must come from this same layout.
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.listitem_obs_wst_with_arrow, null);
			convertView.setBackgroundColor(Color.WHITE);
			tmpTextField = new ObsRstTextFieldDataType((TextView) convertView.findViewById(R.id.IdItem), (TextView) convertView.findViewById(R.id.MainItem1),
					(TextView) convertView.findViewById(R.id.MainItem2), (TextView) convertView.findViewById(R.id.SubItem));
			convertView.setTag(tmpTextField);
		} else {
			tmpTextField = (ObsRstTextFieldDataType) convertView.getTag();
		}

		tmpTextField.getIdItem().setText(group_row.getId());
		// The id is also kept as the view's tag, so code that holds only the view can read it.
		tmpTextField.getIdItem().setTag(group_row.getId());

		tmpTextField.getMainItem1().setText(group_row.getSt_name());
		tmpTextField.getMainItem2().setText(group_row.getInfo());
		tmpTextField.getMainItem2().setTextColor(Color.RED);
		tmpTextField.getSubItem().setText(group_row.getDate());

		ImageView arrowImageView = (ImageView) convertView.findViewById(R.id.arrowItem);
		Log.e(TAG, "group_row.getChange() = " + group_row.getChange());
		// The change string picks the trend icon. Any "-" gives the down icon (e.g. "-0.35"),
		// exactly "0.00" gives the normal icon, other text such as "1.20" gives the up icon, and
		// an empty string hides the arrow.
		if (group_row.getChange().length() > 0) {
			if (group_row.getChange().indexOf("-") > -1) {
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.small_icon_down));
			} else if (group_row.getChange().equals("0.00")) {
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.small_icon_normal));
			} else {
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.small_icon_up));
			}
		} else {
			// GONE is set explicitly because a recycled row may still show an arrow from an
			// earlier group.
			arrowImageView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final String childText = (String) getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.child_layout_with_map_button, null);
		}

		TextView childTextView = (TextView) convertView.findViewById(R.id.tvChild);
		childTextView.setText(childText);

		// Captured as final so the click opens the map for this row's group. The listener is
		// replaced on each bind, so a recycled row never keeps an earlier group's station.
		final ObsWst_expand_list_data_type groupRow = (ObsWst_expand_list_data_type) getGroup(groupPosition);
		Button webButton = (Button) convertView.findViewById(R.id.webButtonSelector);
		webButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target activity is named by a string resource and loaded by reflection. If
				// the class cannot be found, the error is only logged and no screen opens.
				String class_name = context.getResources().getString(R.string.NewMapV2Activity);
				try {
					Intent intent = new Intent();
					intent.setClass(context, Class.forName(class_name));

					intent.putExtra("name", groupRow.getSt_name());
					intent.putExtra("st_no", groupRow.getSt_no());
					intent.putExtra("basin_no", groupRow.getBasin_no());
					intent.putExtra("level", "");
					intent.putExtra("kind", "warn_basin");
					intent.putExtra("title", "河川水位資訊");

					context.startActivity(intent);
				} catch (ClassNotFoundException e) {
					Log.e(TAG, e.toString());
				}
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Zero-pads values below 10 to two characters, e.g. 7 gives "07" while 12 gives "12".
	 */
	public static String get2DigitString(int i) {
		return i > 9 ? "" + i : "0" + i;
	}
}
