/*
 * Shows a name and a status in each listitem row, built from three parallel arrays. The status is
 * colored by warning level, and the row id is attached to the name view as its tag. A holder of
 * the two text views is stored in each new row's tag and reused when the list recycles the row.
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
import tw.gov.melvaren.pro.util.DataUtil;

public class TwoFieldCustomAdapter extends BaseAdapter {

    private String[] mainItem = null;
    private String[] subItemName = null;
    private String[] id = null;
    private Context context = null;
    private LayoutInflater myInflater;

    public TwoFieldCustomAdapter(Context context, String[] mainItem, String[] subItemName, String[] id) {
        myInflater = LayoutInflater.from(context);
        this.mainItem = mainItem;
        this.subItemName = subItemName;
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


    public View getView(int position, View convertView, ViewGroup parent) {
        TwoTextFieldDataType myViewStaData = null;

        if (convertView == null) {

            convertView = myInflater.inflate(R.layout.listitem, null);
            convertView.setBackgroundColor(Color.WHITE);
            myViewStaData = new TwoTextFieldDataType(
                    (TextView) convertView.findViewById(R.id.MainItemName),
                    (TextView) convertView.findViewById(R.id.SubItemName));
            convertView.setTag(myViewStaData);
        } else {
            myViewStaData = (TwoTextFieldDataType) convertView.getTag();
        }

        myViewStaData.getMainItem().setText(mainItem[position]);
        // The id is stored as the name view's tag rather than shown. The id array must be at least
        // as long as mainItem, like subItemName.
        myViewStaData.getMainItem().setTag(id[position]);

        if (subItemName[position] == null) {
            // A null status is replaced by the literal "is NULL" with the normal color, so null
            // entries never reach the equals calls below.
            DataUtil.setTextViewFontColor(myViewStaData.getSubItem(), "is NULL", context.getResources().getColor(R.drawable.normal));
        } else if (subItemName[position].equals(context.getResources().getString(R.string.WstWarn1)) || subItemName[position].equals(context.getResources().getString(R.string.RstWarn1))) {
            // Each level matches either its WstWarn or its RstWarn string and picks that level's
            // color. The view, text and color are then handed to DataUtil.setTextViewFontColor.
            // Level 3 is tested only against WstWarn3.
            DataUtil.setTextViewFontColor(myViewStaData.getSubItem(), subItemName[position], context.getResources().getColor(R.drawable.warn1));
        } else if (subItemName[position].equals(context.getResources().getString(R.string.WstWarn2)) || subItemName[position].equals(context.getResources().getString(R.string.RstWarn2))) {
            DataUtil.setTextViewFontColor(myViewStaData.getSubItem(), subItemName[position], context.getResources().getColor(R.drawable.warn2));
        } else if (subItemName[position].equals(context.getResources().getString(R.string.WstWarn3))) {
            DataUtil.setTextViewFontColor(myViewStaData.getSubItem(), subItemName[position], context.getResources().getColor(R.drawable.warn3));
        } else {
            DataUtil.setTextViewFontColor(myViewStaData.getSubItem(), subItemName[position], context.getResources().getColor(R.drawable.normal));
        }

        return convertView;
    }

}
