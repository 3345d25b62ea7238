/*
 * Shows a string array as a list with one text per row, reusing recycled rows through a
 * TwoTextFieldDataType holder kept in the view's tag.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.TwoTextFieldDataType;

public class EmptyCustomAdapter extends BaseAdapter{
	private String[] mainItem = null;
	private String[] subItemName = null;
	private String[] id = null;
	private Context context = null;
	private LayoutInflater myInflater;
	
	public EmptyCustomAdapter(Context context,String[] arg) {
		myInflater = LayoutInflater.from(context);
		// All three fields point to the same array, so each row's tag equals its own text; for
		// example, arg {"a","b"} gives the row at position 1 the text "b" and the tag "b".
		this.mainItem = arg;
		this.subItemName = arg;
		this.id = arg;
		this.context = context;
	}

	public int getCount() {
		// A null array makes this throw; an empty array gives zero rows.
		return mainItem.length;
	}

	public Object getItem(int position) {
		return mainItem[position];
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		TwoTextFieldDataType twoTextFieldDataType;
		if (convertView == null) {	
			convertView = myInflater.inflate(R.layout.empty_listitem, null);
				convertView.setBackgroundColor(Color.WHITE);

			
			twoTextFieldDataType = new TwoTextFieldDataType(
					(TextView) convertView.findViewById(R.id.MainItemName),
					(TextView) convertView.findViewById(R.id.SubItemName));

			convertView.setTag(twoTextFieldDataType);
				
		} else {
			twoTextFieldDataType = (TwoTextFieldDataType) convertView.getTag();
		}
		
		// Only the main text is written; the sub text view is never set here, so it shows what the
		// layout defines.
		twoTextFieldDataType.getMainItem().setText(mainItem[position]);
		twoTextFieldDataType.getMainItem().setTag(id[position]);

		return convertView;
	}
}
