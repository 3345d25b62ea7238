/*
 * Binds four parallel string arrays into rows showing station name, warning status, warning area
 * and extra info, with an icon and text colour chosen from the status. The row count comes from
 * the station name array, so each other array must be at least that long. Recycled rows reuse a
 * ResDetailTextFieldDataType kept in the view's tag. Every field is rewritten on each bind, so no
 * value from an earlier row stays.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.ResDetailTextFieldDataType;
import tw.gov.melvaren.pro.util.DataUtil;

public class DrainFieldCustomAdapter extends BaseAdapter {
	private String[] staName = null;
	private String[] warnStatus = null;
	private String[] warnArea = null;
	private String[] resInfo = null;
	private Context context = null;
	private LayoutInflater myInflater;

	public DrainFieldCustomAdapter(Context context, String[] staName,
			String[] warnStatus, String[] warnArea, String[] resInfo) {
		myInflater = LayoutInflater.from(context);
		this.staName = staName;
		this.warnStatus = warnStatus;
		this.warnArea = warnArea;
		this.resInfo = resInfo;
		this.context = context;
	}

	public int getCount() {
		// Only staName sets the count; a shorter warnStatus, warnArea or resInfo makes getView
		// throw ArrayIndexOutOfBoundsException for the positions it lacks.
		return staName.length;
	}

	public Object getItem(int position) {
		return staName[position];
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ResDetailTextFieldDataType resDetailTextFieldDataType;
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.warn_res_detail, null);

			resDetailTextFieldDataType = new ResDetailTextFieldDataType(
					(TextView) convertView.findViewById(R.id.StaName),
					(TextView) convertView.findViewById(R.id.WarnStatus),
					(TextView) convertView.findViewById(R.id.WarnArea),
					(TextView) convertView.findViewById(R.id.ResInfo),
					(ImageView) convertView.findViewById(R.id.WarnStatusImg));

			convertView.setTag(resDetailTextFieldDataType);

		} else {
			resDetailTextFieldDataType = (ResDetailTextFieldDataType) convertView
					.getTag();
		}

		resDetailTextFieldDataType.getStaNameItem().setText(staName[position]);

		// The status picks one of three levels by exact match against string resources. Any of the
		// five ResWarn1 strings gives the warn1 colour and level 1 icon, and ResWarn2 gives warn2
		// and level 2. Anything else, including text that differs only slightly, gets the normal
		// colour and level 0. A null status entry throws here.
		if (warnStatus[position].equals(context.getResources().getString(
				R.string.ResWarn1_1))
				|| warnStatus[position].equals(context.getResources()
						.getString(R.string.ResWarn1_2))
				|| warnStatus[position].equals(context.getResources()
						.getString(R.string.ResWarn1_3))
				|| warnStatus[position].equals(context.getResources()
						.getString(R.string.ResWarn1_4))
				|| warnStatus[position].equals(context.getResources()
						.getString(R.string.ResWarn1_5))) {

			// The status text and its colour are both handed to DataUtil.setTextViewFontColor,
			// which writes the warning text view.
			DataUtil.setTextViewFontColor(
					resDetailTextFieldDataType.getWarnItem(),
					warnStatus[position],
					context.getResources().getColor(R.drawable.warn1));

			resDetailTextFieldDataType.getImgItem().setBackgroundResource(
					R.drawable.warring_icon_level_1);

		} else if (warnStatus[position].equals(context.getResources()
				.getString(R.string.ResWarn2))) {

			DataUtil.setTextViewFontColor(
					resDetailTextFieldDataType.getWarnItem(),
					warnStatus[position],
					context.getResources().getColor(R.drawable.warn2));

			resDetailTextFieldDataType.getImgItem().setBackgroundResource(
					R.drawable.warring_icon_level_2);
		} else {

			DataUtil.setTextViewFontColor(
					resDetailTextFieldDataType.getWarnItem(),
					warnStatus[position],
					context.getResources().getColor(R.drawable.normal));

			resDetailTextFieldDataType.getImgItem().setBackgroundResource(
					R.drawable.warring_icon_level_0);
		}

		// An empty area string is replaced by the no_warn_area resource text; a null entry throws
		// here.
		if (warnArea[position].equals("")) {
			resDetailTextFieldDataType.getWarnAreaItem().setText(
					context.getResources().getString(R.string.no_warn_area));
		} else {
			resDetailTextFieldDataType.getWarnAreaItem().setText(
					warnArea[position]);
		}

		// Extra info is copied as is; a recycled row never keeps an older value.
		resDetailTextFieldDataType.getResInfoItem().setText(resInfo[position]);

		return convertView;
	}
}
