/*
 * Shows a list of CCTVHotSpot entries, one row per list element in list order. getView inflates a
 * row only when no recycled view is offered, and keeps the row's two text views in a
 * TwoTextFieldDataType stored as the view's tag, so later binds skip the lookups.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.cctv.CCTVHotSpot;
import tw.gov.melvaren.pro.datatype.TwoTextFieldDataType;

public class CCTVHotSpotAdapter extends BaseAdapter{
	/**
	 * This is the caller's list itself, not a copy; getCount, getItem and getView all read it
	 * directly, and a null list makes getCount throw.
	 */
	private ArrayList<CCTVHotSpot> ivCCTVList = null;
	private LayoutInflater myInflater;
	private Context context = null;
	
	public CCTVHotSpotAdapter(Context appContext, ArrayList<CCTVHotSpot> alCCTVList) {
		myInflater = LayoutInflater.from(appContext);
		this.ivCCTVList = alCCTVList;
		this.context = appContext;
	}

	@Override
	public int getCount() {
		return this.ivCCTVList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.ivCCTVList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CCTVHotSpot cctvHotSpot = ivCCTVList.get(position);
		TwoTextFieldDataType twoTextFieldDataType;
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.cctvlistitem, null);
			// The white background is set only on first inflation; recycled rows already carry it.
			convertView.setBackgroundColor(Color.WHITE);

			twoTextFieldDataType = new TwoTextFieldDataType(
					(TextView) convertView.findViewById(R.id.MainItemName),
					(TextView) convertView.findViewById(R.id.SubItemName));

			convertView.setTag(twoTextFieldDataType);
		} else {
			twoTextFieldDataType = (TwoTextFieldDataType) convertView.getTag();
		}

		// The main text is type and name joined by an underscore, so type "T" and name "N" give
		// "T_N"; the sub text is cleared so a recycled row shows nothing left from an earlier
		// item.
		twoTextFieldDataType.getMainItem().setText(cctvHotSpot.type+"_"+cctvHotSpot.name);
		// Both text views carry the hotspot object itself as tag, so it can be read back from
		// either view.
		twoTextFieldDataType.getMainItem().setTag(cctvHotSpot);
		twoTextFieldDataType.getSubItem().setText("");
		twoTextFieldDataType.getSubItem().setTag(cctvHotSpot);

		return convertView;
	}
}
