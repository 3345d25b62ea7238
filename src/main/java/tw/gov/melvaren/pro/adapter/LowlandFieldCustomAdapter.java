/*
 * Binds an array of lowland flood-warning records to list rows inflated from warn_res_detail. A
 * holder of the row's child views is stored as the row's tag, so a recycled row skips the child
 * lookups. For each row it sets the name, then picks the label, colour and icon from the pair of
 * warning status and flood status. It also writes the data time and a three-line summary. The
 * array and context are kept from construction, and every method indexes the array directly, so
 * the array must be non-null.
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
import tw.gov.melvaren.pro.datatype.LowlandWarn;
import tw.gov.melvaren.pro.datatype.ResDetailTextFieldDataType;
import tw.gov.melvaren.pro.util.DataUtil;

public class LowlandFieldCustomAdapter extends BaseAdapter {
	private LayoutInflater myInflater;
	/**
	 * Held by reference as passed in; getCount, getItem and getView all index this same array.
	 */
	private LowlandWarn[] ivWarns = null;   // 低窪地積淹水監測
	private Context context = null;
	
	public LowlandFieldCustomAdapter(Context c, LowlandWarn[] warns) {
		myInflater = LayoutInflater.from(c);
		this.ivWarns = warns;
		this.context = c;
	}
    
	public int getCount() {
		return ivWarns.length;
	}

	public Object getItem(int position) {
		return ivWarns[position];
	}

	public long getItemId(int position) {
		// The row id is simply the position, so ids are stable only while the array order is.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ResDetailTextFieldDataType holder;

		// Inflate and look up the children only for a new row; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.warn_res_detail, null);
			holder = new ResDetailTextFieldDataType(
					(TextView) convertView.findViewById(R.id.StaName),
					(TextView) convertView.findViewById(R.id.WarnStatus),
					(TextView) convertView.findViewById(R.id.WarnArea),
					(TextView) convertView.findViewById(R.id.ResInfo),
					(ImageView) convertView.findViewById(R.id.WarnStatusImg));
			convertView.setTag(holder);
		} else {
			holder = (ResDetailTextFieldDataType) convertView.getTag();
		}
		
		LowlandWarn warn = ivWarns[position];

		String staNameStr = warn.getName();
	    holder.getStaNameItem().setText(staNameStr);

	    String warnStatusStr = warn.getWarnStatus();
	    
	    // Only an exact "正常" warning status counts as unwarned, and any other string counts as
	    // warned. Unwarned rows show "未警戒" in the normal colour, with icon flood_g if the flood
	    // status is also "正常" and flood_b if not. Warned rows show "已警戒" with warn2 and flood_y
	    // when the flood status is "正常", otherwise "已淹水" with warn1 and flood_r. Example: warning
	    // "x" with flood "正常" gives "已警戒" and flood_y. Both statuses must be non-null for equals.
	    if(warnStatusStr.equals("正常")) {
	    	String floodStatus = warn.getFloodStatus(); 
	    	if(floodStatus.equals("正常")) {
	    		DataUtil.setTextViewFontColor(holder.getWarnItem(), "未警戒",
	    			    this.context.getResources().getColor(R.drawable.normal));
	    		holder.getImgItem().setBackgroundResource(R.drawable.flood_g);
	    	}else {
	    		DataUtil.setTextViewFontColor(holder.getWarnItem(), "未警戒",
	    			    this.context.getResources().getColor(R.drawable.normal));
	    		holder.getImgItem().setBackgroundResource(R.drawable.flood_b);
	    	}
	    }else {
	    	String floodStatus = warn.getFloodStatus();
	    	if(floodStatus.equals("正常")) {
	    		DataUtil.setTextViewFontColor(holder.getWarnItem(), "已警戒",
	    			    this.context.getResources().getColor(R.drawable.warn2));
	    		holder.getImgItem().setBackgroundResource(R.drawable.flood_y);
	    	}else {
	    		DataUtil.setTextViewFontColor(holder.getWarnItem(), "已淹水",
	    			    this.context.getResources().getColor(R.drawable.warn1));
	    		holder.getImgItem().setBackgroundResource(R.drawable.flood_r);
	    	}
	    }
	    
	    String timeStr = "資料時間:" + warn.getTime();	    
	    holder.getWarnAreaItem().setText(timeStr);
	    
	    // The summary repeats the raw status strings, not the mapped labels.
	    String ResInfo =  "行政區:" + warn.getDistrict() + "\n" + "警戒狀態:" + warn.getWarnStatus() + "\n淹水狀態:" + warn.getFloodStatus();
	    holder.getResInfoItem().setText(ResInfo);
		
		return convertView;
	}
}
