/*
 * Shows one text line per entry of mainItem and attaches the matching id entry as that text view's
 * tag, so a click handler can recover the id from the view. mainItem and id are parallel arrays
 * held by reference. The row count follows mainItem, so id must be at least as long.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.OneTextFieldDataType;

/**************************************************************************************
 ** 使用 one_field_listitem.xml 自定型別以及資料綁定cutsom_adapter
 **************************************************************************************/
public class OneFieldCustomAdapter extends BaseAdapter {
	private String[] mainItem = null;
	private String[] id = null;
	private Context context = null;
	private LayoutInflater myInflater;

	public OneFieldCustomAdapter(Context context, String[] mainItem, String[] id) {
		myInflater = LayoutInflater.from(context);
		this.mainItem = mainItem;
		this.id = id;
		this.context = context;
	}

	public int getCount() {
		return mainItem.length;
	}

	public Object getItem(int position) {
		return mainItem[position];
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the id paired with the row at position, the same value getView binds as the tag.
	 */
	public Object getId(int position) {
		return id[position];
	}

	// create a new list row for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		// Create a bean in which to store each views
		OneTextFieldDataType tmpTextField = null;

		// Recycled rows carry their TextView holder as the tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.one_field_listitem, null);
			tmpTextField = new OneTextFieldDataType((TextView) convertView.findViewById(R.id.MainItemName));
			convertView.setTag(tmpTextField);
		} else {
			tmpTextField = (OneTextFieldDataType) convertView.getTag();
		}

		tmpTextField.getMainItem().setText(mainItem[position]);
		tmpTextField.getMainItem().setTag(id[position]);

		return convertView;
	}
}
