/*
 * Lists stations with two texts per row, a name and its detail string, taken at the same index
 * from two parallel arrays. Rows use the obs_detail layout, and a holder kept in each row's tag
 * lets recycled rows skip the view lookups.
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

/**
 * Use this adapter to show station name and detail of rain fall
 */
public class ObsTwoFieldCustomAdapter extends BaseAdapter {

    // Declare the data for showing on the listview
    private String[] staName = null;
    private String[] info = null;

    private Context context = null;
    private LayoutInflater myInflater;

    public ObsTwoFieldCustomAdapter(Context c, String[] str1, String[] str2) {
        myInflater = LayoutInflater.from(c);
        this.staName = str1;
        this.info = str2;
        this.context = c;
    }

    @Override
    public int getCount() {
        // The count comes from staName only, so info needs at least as many entries or binding
        // throws.
        return staName.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the station name; the detail text is not returned here.
        return staName[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TwoTextFieldDataType item_holder = null;
        // A new row is inflated only when none is recycled; otherwise the holder comes from the
        // tag.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.obs_detail, null);

            item_holder = new TwoTextFieldDataType(
                    (TextView) convertView.findViewById(R.id.StaName),
                    (TextView) convertView.findViewById(R.id.Info)
            );
            convertView.setTag(item_holder);
        } else
            item_holder = (TwoTextFieldDataType) convertView.getTag();

        item_holder.getMainItem().setText(staName[position]);
        item_holder.getSubItem().setText(info[position]);

        return convertView;
    }

}
