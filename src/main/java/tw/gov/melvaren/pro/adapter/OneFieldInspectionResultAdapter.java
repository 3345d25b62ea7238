/*
 * Lists inspection results as one text line each, using the parallel arrays mainItem, subItem and
 * id, held by reference. Only mainItem is displayed. All three values for the row are bundled into
 * a map tagged on the text view, so a click handler can read the hidden subItem and id from the
 * view alone. The row count follows mainItem, so the other two arrays must be at least as long.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.OneTextFieldDataType;

/**************************************************************************************
 ** 使用 one_field_listitem.xml 自定型別以及資料綁定cutsom_adapter
 **************************************************************************************/
public class OneFieldInspectionResultAdapter extends BaseAdapter {
	private String[] id = null;
	private String[] mainItem = null;
	private String[] subItem = null;
	private Context context = null;
	private LayoutInflater myInflater;

	public OneFieldInspectionResultAdapter(Context context, String[] mainItem,
			String[] subItem, String[] id) {
		myInflater = LayoutInflater.from(context);
		this.mainItem = mainItem;
		this.subItem = subItem;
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

	// create a new list row for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		// Create a bean in which to store each views
		OneTextFieldDataType tmpTextField = null;

		// Reuses the TextView holder stored in a recycled row's tag instead of searching the
		// layout again.
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.one_field_listitem, null);
			tmpTextField = new OneTextFieldDataType(
					(TextView) convertView.findViewById(R.id.MainItemName));
			convertView.setTag(tmpTextField);
		} else {
			tmpTextField = (OneTextFieldDataType) convertView.getTag();
		}

		tmpTextField.getMainItem().setText(mainItem[position]);

		// A new map is built on every bind and replaces the previous tag. Its keys are "id",
		// "mainItem" and "subItem", and readers of the tag must use these exact strings.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id[position]);
		map.put("mainItem", mainItem[position]);
		map.put("subItem", subItem[position]);

		tmpTextField.getMainItem().setTag(map);

		return convertView;
	}
}
