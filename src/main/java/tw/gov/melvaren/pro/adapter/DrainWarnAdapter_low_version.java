/*
 * Builds alert rows for drainage stations from parallel string arrays indexed by position: station
 * number and name, alert level, warning text, time, drain name and a change value. Each row shows
 * the level as a coloured label and icon, a time line, the drain name with the warning text at a
 * fixed height, and a marker driven by the change value. An ImageView on the row acts as the
 * button that opens an activity named in a string resource, passing the station and its level as
 * extras. Rows are recycled through a view holder kept in the view's tag.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.WaterLevelDetailTextFieldDataType_low_version;
import tw.gov.melvaren.pro.util.DataUtil;

public class DrainWarnAdapter_low_version extends BaseAdapter {
	private static final String TAG = DrainWarnAdapter_low_version.class.getSimpleName();
	
	private String[] st_no_array = null;
	private String[] st_name_array = null;
	private String[] info_array = null;
	private String[] alert_level_array = null;
	private String[] warn_info_array = null;
	private String[] date_array = null;
	private String[] river_array = null;
	private String[] change_array = null;
	private Context context = null;
	private LayoutInflater myInflater;

	public DrainWarnAdapter_low_version(Context context, String[] st_no_array,
			String[] st_name_array, String[] info_array,
			String[] alert_level_array, String[] warn_info_array,
			String[] date_array, String[] river_array, String[] change_array) {
		myInflater = LayoutInflater.from(context);
		this.st_no_array = st_no_array;
		this.st_name_array = st_name_array;
		this.info_array = info_array;
		this.alert_level_array = alert_level_array;
		this.warn_info_array = warn_info_array;
		this.date_array = date_array;
		this.river_array = river_array;
		this.context = context;
		this.change_array = change_array;
	}

	public int getCount() {
		// The count comes from st_name_array alone; every other array read in getView must be at
		// least this long.
		return st_name_array.length;
	}

	public Object getItem(int position) {
		return st_name_array[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final so the click listener below can capture it.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		WaterLevelDetailTextFieldDataType_low_version waterLevelDetailTextFieldDataType;
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.warn_wst_detail_low_version, null);

			waterLevelDetailTextFieldDataType = new WaterLevelDetailTextFieldDataType_low_version(
					(TextView) convertView.findViewById(R.id.StaName),
					(TextView) convertView.findViewById(R.id.WarnStatus),
					(TextView) convertView.findViewById(R.id.WarnArea),
					(TextView) convertView.findViewById(R.id.WstInfo),
					(ImageView) convertView.findViewById(R.id.WarnStatusImg),
					(ImageView) convertView.findViewById(R.id.webButtonSelector),
					(TextView) convertView.findViewById(R.id.WarnCheck));

			convertView.setTag(waterLevelDetailTextFieldDataType);

		} else {
			waterLevelDetailTextFieldDataType = (WaterLevelDetailTextFieldDataType_low_version) convertView
					.getTag();
		}

		waterLevelDetailTextFieldDataType.getStaNameItem().setText(
				st_name_array[position]);

		// Name and number are joined with ';' in the tag and split again on click, so index 0 is
		// the name and index 1 the number; this holds only while the station name contains no ';'.
		waterLevelDetailTextFieldDataType.getButton().setTag(
				st_name_array[position] + ";" + st_no_array[position]);
		// A new listener replaces the old one on each bind, so a recycled row opens the station it
		// now shows.
		waterLevelDetailTextFieldDataType.getButton().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {

						// The activity class is resolved by name only when the image is clicked; a
						// missing class is logged and nothing starts.
						String browseActivity = context.getResources()
								.getString(R.string.NewMapV2Activity);

						try {
							Intent intent0 = new Intent();
							intent0.setClass(context,
									Class.forName(browseActivity));
							intent0.putExtra("name", arg0.getTag().toString()
									.split(";")[0]);

							intent0.putExtra("st_no", arg0.getTag().toString()
									.split(";")[1]);
							// The raw alert string for this row's position goes along unchanged.
							intent0.putExtra("level",
									alert_level_array[position]);
							intent0.putExtra("kind", "warn_drain");
							intent0.putExtra("title", "區域排水警戒");

							context.startActivity(intent0);

						} catch (ClassNotFoundException cnf) {
							Log.e(TAG, cnf.toString());
						}
					}
				});

		// Only an exact match with the WstReach string gives the warn1 colour and the reach icon;
		// every other level text gets the normal colour and the level 0 icon.
		if (alert_level_array[position].equals(context.getResources().getString(
				R.string.WstReach))) {

			DataUtil.setTextViewFontColor(
					waterLevelDetailTextFieldDataType.getWarnItem(),
					alert_level_array[position],
					context.getResources().getColor(R.drawable.warn1));

			waterLevelDetailTextFieldDataType.getImgItem().setBackgroundResource(
					R.drawable.warring_icon_level_reach_small);

		} else {
			DataUtil.setTextViewFontColor(
					waterLevelDetailTextFieldDataType.getWarnItem(),
					alert_level_array[position],
					context.getResources().getColor(R.drawable.normal));
			waterLevelDetailTextFieldDataType.getImgItem().setBackgroundResource(
					R.drawable.warring_icon_level_0_small);
		}

		// The time value is shown after a fixed Chinese label, with no date formatting applied.
		waterLevelDetailTextFieldDataType.getWarnAreaItem().setText(
				"時間 : " + date_array[position]);
		// The drain name and the warning text share one text view on two lines.
		waterLevelDetailTextFieldDataType.getWaterLevelItem().setText(
				"排水名稱:" + river_array[position] + "\n"
						+ warn_info_array[position]);
		// setHeight sets an exact height of 200 pixels, not density-independent units, whatever
		// the number of text lines.
		waterLevelDetailTextFieldDataType.getWaterLevelItem().setHeight(200);

		// Show the change marker when the absolute change reaches 1.5
		try {
			// The marker shows at an absolute change of 1.5 or more. On a parse failure the
			// marker is hidden.
			if (Math.abs(Double.parseDouble(change_array[position])) >= 1.5) {
				waterLevelDetailTextFieldDataType
						.getWarnCheckItem().setVisibility(
								View.VISIBLE);
			} else {
				waterLevelDetailTextFieldDataType
						.getWarnCheckItem().setVisibility(
								View.GONE);
			}
		} catch (Exception ex) {
			// This path also runs when the entry is null, since Double.parseDouble throws
			// NullPointerException for null.
			Log.e(TAG, ex.toString());
			waterLevelDetailTextFieldDataType
					.getWarnCheckItem().setVisibility(
							View.GONE);
		}

		return convertView;
	}

}
