/*
 * Lists CCTV entries from three parallel arrays, using the cctvlistitem layout with a holder kept
 * in the row's tag. Only the name is shown. The key and id are stored as tags on the two text
 * views, where code holding the row can read them back with getTag.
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

public class TainanCctvAdapter extends BaseAdapter {

    private String mainItem[] = null;
    private String key[] = null;
    private String id[] = null;

    private Context context = null;
    private LayoutInflater myInflater;

    /**
     * key and id must be at least as long as mainItem, because getCount uses mainItem.length while
     * getView indexes all three arrays with the same position.
     */
    public TainanCctvAdapter(Context context, String[] mainItem, String[] key, String[] id) {

        myInflater = LayoutInflater.from(context);
        this.mainItem = mainItem;
        this.key = key;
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

            convertView = myInflater.inflate(R.layout.cctvlistitem, null);
            convertView.setBackgroundColor(Color.WHITE);
            myViewStaData = new TwoTextFieldDataType((TextView) convertView.findViewById(R.id.MainItemName), (TextView) convertView.findViewById(R.id.SubItemName));
            convertView.setTag(myViewStaData);
        } else {
            myViewStaData = (TwoTextFieldDataType) convertView.getTag();
        }

        myViewStaData.getMainItem().setText(mainItem[position]);

        myViewStaData.getMainItem().setTag(key[position]);
        // The sub field is cleared to empty text on every call, so it carries only the id tag and
        // never shows text left from a reused row.
        myViewStaData.getSubItem().setText("");
        myViewStaData.getSubItem().setTag(id[position]);

        return convertView;
    }
}
