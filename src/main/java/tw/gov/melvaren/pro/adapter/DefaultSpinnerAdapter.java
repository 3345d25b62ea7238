/*
 * Shows each element of a list as one text row labelled by the element's toString, for any element
 * type.
 */
package tw.gov.melvaren.pro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.gov.melvaren.pro.R;

public class DefaultSpinnerAdapter<T> extends BaseAdapter {
	private ArrayList<T> ivAL = new ArrayList<T>();
	private LayoutInflater myInflater;

	public DefaultSpinnerAdapter(Activity activity, ArrayList<T> alList) {
		myInflater = LayoutInflater.from(activity);
		this.ivAL = alList;
	}

	public int getCount() {
		return ivAL.size();
	}

	public Object getItem(int position) {
		return ivAL.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Only new rows are inflated; no holder is kept in the tag, so the text view is looked up
		// on every call.
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.default_spinner_textview, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.ivNameTV);
		// A null element throws a NullPointerException here.
		tv.setText(ivAL.get(position).toString());

		return convertView;
	}

}
