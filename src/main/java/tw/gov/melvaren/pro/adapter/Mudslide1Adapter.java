package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.ThreeTextFieldDataType;
import tw.gov.melvaren.pro.util.DataUtil;

/**
 * Mudslide alert counts per district over parallel arrays indexed by row: district name, red count,
 * yellow count and district id. The row is mudslide_listitem; its name view is tagged with the id.
 */
public class Mudslide1Adapter extends BaseAdapter {
	private String[] name = null;
	private String[] red = null;
	private String[] yellow = null;
	private String[] id = null;
	private Context context = null;
	private LayoutInflater myInflater;

	public Mudslide1Adapter(Context context, String[] name, String[] red, String[] yellow, String[] id) {
		myInflater = LayoutInflater.from(context);
		this.name = name;
		this.red = red;
		this.yellow = yellow;
		this.id = id;
		this.context = context;
	}

	public int getCount() {
		return name.length;
	}

	public Object getItem(int position) {
		return name[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ThreeTextFieldDataType holder;
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.mudslide_listitem, null);
			convertView.setBackgroundColor(Color.WHITE);
			holder = new ThreeTextFieldDataType(
					(TextView) convertView.findViewById(R.id.MainItemName),
					(TextView) convertView.findViewById(R.id.SubItemName),
					(TextView) convertView.findViewById(R.id.SubItemName2));
			convertView.setTag(holder);
		} else {
			holder = (ThreeTextFieldDataType) convertView.getTag();
		}

		holder.getMainItem().setText(name[position]);
		holder.getMainItem().setTag(id[position]);

		// A count other than "0" is coloured: red alerts as level 1, yellow alerts as level 2.
		DataUtil.setTextViewFontColor(holder.getSubItem(), red[position], context.getResources()
				.getColor("0".equals(red[position]) ? R.drawable.normal : R.drawable.warn1));
		DataUtil.setTextViewFontColor(holder.getSubItem2(), yellow[position], context.getResources()
				.getColor("0".equals(yellow[position]) ? R.drawable.normal : R.drawable.warn2));
		return convertView;
	}
}
