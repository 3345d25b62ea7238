/*
 * Shows one text per row from mainItem, with the id and tag arrays read at the same index. Each
 * row's text view is tagged with the combined string "id,tag". Rows reuse a holder kept in the
 * view's tag.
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

public class ObsWstAdapter extends BaseAdapter {
    private String[] mainItem = null;
    private String[] id = null;
    private String[] tag = null;
    private Context context = null;

    private LayoutInflater myInflater;

    public ObsWstAdapter(Context context, String[] mainItem, String[] id, String[] tag) {
        myInflater = LayoutInflater.from(context);
        this.mainItem = mainItem;
        this.id = id;
        this.context = context;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        // The count follows mainItem, so id and tag need at least as many entries or binding
        // throws.
        return mainItem.length;
    }

    @Override
    public Object getItem(int position) {
        return mainItem[position];
    }

    /**
     * Returns the raw id at a position, which the combined view tag also begins with.
     */
    public Object getId(int position) {
        return id[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OneTextFieldDataType item_holder = null;
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.one_field_listitem, null);
            item_holder = new OneTextFieldDataType(
                    (TextView) convertView.findViewById(R.id.MainItemName)
            );
            convertView.setTag(item_holder);
        } else
            item_holder = (OneTextFieldDataType) convertView.getTag();

        item_holder.getMainItem().setText(mainItem[position]);
        // E.g. id "A1" and tag "x" give "A1,x".
        String tmpStr = id[position] + "," + tag[position];
        item_holder.getMainItem().setTag(id[position]);
        // This second setTag replaces the first, so the tag left on the view is the combined
        // string.
        item_holder.getMainItem().setTag(tmpStr);

        return convertView;
    }

    class MyBean{
        public int id;
        public String myStub;
    }

}
