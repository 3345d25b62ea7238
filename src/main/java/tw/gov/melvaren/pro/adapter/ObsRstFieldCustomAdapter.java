/*
 * Shows rain stations as a flat list, one row per index across five parallel arrays: id, address,
 * station number, name and rain. The row count comes from the id array, so the other arrays need
 * at least as many entries. Binding uses a view holder kept in each row's tag. Any exception while
 * binding is logged and the row is returned as it stands.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.ObsRstTextFieldDataType;

public class ObsRstFieldCustomAdapter extends BaseAdapter {
    private static final String TAG = ObsRstFieldCustomAdapter.class.getSimpleName();

    // Declare the data for showing on the listview
    // The order of the infomation is [Order of list (NOT the st_no), 位址, Station No., 測站名稱, 測站雨量]
    private String[] id = null;
    private String[] addr = null;
    private String[] st_no = null;
    private String[] st_name = null;
    private String[] rain = null;

    private Context context = null;
    private LayoutInflater myInflater;

    public ObsRstFieldCustomAdapter(Context c, String[] id, String[] addr, String[] st_no, String[] st_name, String[] rain) {
        myInflater = LayoutInflater.from(c);
        this.id = id;
        this.addr = addr;
        this.st_no = st_no;
        this.st_name = st_name;
        this.rain = rain;
        this.context = c;
    }

    @Override
    public int getCount() {
        // Only id's length sets the count; a shorter addr, st_no, st_name or rain array makes
        // binding throw.
        return id.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the display id, not the station number.
        return id[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ObsRstTextFieldDataType item_holder = null;

        // Any error, such as an index past a shorter array or a null name, skips the rest of the
        // binding, so a recycled row can keep text from its earlier position.
        try {
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.listitem_type2, null);
                convertView.setBackgroundColor(Color.WHITE);

                item_holder = new ObsRstTextFieldDataType(
                        (TextView) convertView.findViewById(R.id.IdItem),
                        (TextView) convertView.findViewById(R.id.MainItem1),
                        (TextView) convertView.findViewById(R.id.MainItem2),
                        (TextView) convertView.findViewById(R.id.SubItem)
                );
                convertView.setTag(item_holder);
            } else
                item_holder = (ObsRstTextFieldDataType) convertView.getTag();

            item_holder.getIdItem().setText(id[position]);
            // The station number is kept as the id view's tag, apart from the displayed id.
            item_holder.getIdItem().setTag(st_no[position]);
            item_holder.getMainItem1().setText(addr[position]);
            item_holder.getMainItem2().setText(st_name[position]);
            // A name of exactly "--" shows the rain text without the "(mm)" unit.
            if (st_name[position].equals("--")){
                item_holder.getSubItem().setText(rain[position]);
            }else{
                item_holder.getSubItem().setText(rain[position]+"(mm)");
            }

        }catch (Exception e){
            Log.e(TAG,e.toString());
        }

        return convertView;
    }

}
