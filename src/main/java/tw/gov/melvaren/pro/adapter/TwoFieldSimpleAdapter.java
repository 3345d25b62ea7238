/*
 * Shows two plain texts per two_field_listitem row from two parallel arrays, with no coloring,
 * background or tags. A holder of the two text views goes into each new row's tag and is fetched
 * back when the list recycles the row.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.TwoTextFieldDataType;

public class TwoFieldSimpleAdapter extends BaseAdapter {

    private String[] mainItem = null;
    private String[] subItemName = null;
    private Context context = null;
    private LayoutInflater myInflater;

    public TwoFieldSimpleAdapter(Context context, String[] mainItem, String[] subItemName) {
        myInflater = LayoutInflater.from(context);
        this.mainItem = mainItem;
        this.subItemName = subItemName;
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
     * subItemName must be at least as long as mainItem, because getCount uses mainItem.length
     * while both arrays are indexed by the same position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        TwoTextFieldDataType myViewStaData = null;

        if (convertView == null) {

            convertView = myInflater.inflate(R.layout.two_field_listitem, null);
            myViewStaData = new TwoTextFieldDataType(
                    (TextView) convertView.findViewById(R.id.MainItemName),
                    (TextView) convertView.findViewById(R.id.SubItemName));
            convertView.setTag(myViewStaData);

        } else {
            myViewStaData = (TwoTextFieldDataType) convertView.getTag();
        }

        myViewStaData.getMainItem().setText(mainItem[position]);
        // Both texts are set on every call, so a recycled row shows nothing of its earlier item.
        myViewStaData.getSubItem().setText(subItemName[position]);


        return convertView;
    }

}
