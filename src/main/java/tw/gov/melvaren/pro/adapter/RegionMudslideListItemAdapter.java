/*
 * Fills a list with one row per mudslide region, showing its name and its red and yellow alert
 * values from the given list.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.RegionMudslideDataType;

public class RegionMudslideListItemAdapter extends BaseAdapter{
	private LayoutInflater myInflater;
	private List<RegionMudslideDataType> ivList;
	
	/**
	 * The list is kept by reference, not copied, so changes to it appear once the adapter is told
	 * to refresh.
	 */
	public RegionMudslideListItemAdapter(Context context, List<RegionMudslideDataType> theList){
		myInflater = LayoutInflater.from(context);
		ivList = theList;
	}

	@Override
	public int getCount() {
		return ivList.size();
	}

	@Override
	public Object getItem(int position) {
		return ivList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and the recycled convertView is ignored, so nothing
		// carries over between rows; each fresh row gets a white background.
		View theView =  myInflater.inflate(R.layout.region_mudslide_listitem, null);
		theView.setBackgroundColor(Color.WHITE);
		TextView textMain = (TextView)theView.findViewById(R.id.MainItemName);
		TextView textSub = (TextView)theView.findViewById(R.id.SubItemName);
		TextView textSub2	 = (TextView)theView.findViewById(R.id.SubItemName2);		
		RegionMudslideDataType obj = ivList.get(position);
		textMain.setText(obj.getName());
		textSub.setText("紅色警戒:" + obj.getRed());
		textSub2.setText("黃色警戒:" + obj.getYellow());
		return theView;
	}
	
}
