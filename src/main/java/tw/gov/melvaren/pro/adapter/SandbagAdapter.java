/*
 * Shows a list of SandBag records, one readiness_query_listitem row each. Each row holds the
 * record's toString text and a warning label that appears only when the record's time is "--".
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.query.SandBag;

public class SandbagAdapter extends BaseAdapter {

    private static final String TAG = "SandbagAdapter";
    private ArrayList<SandBag> list;

    private Context context = null;
    private LayoutInflater myInflater;


    public SandbagAdapter(Context context, ArrayList<SandBag> list) {
        myInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;

    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        SandBag item = list.get(position);
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.readiness_query_listitem, null);
        }

        // No holder is kept, so both text views are looked up on each call.
        TextView textView = (TextView) convertView.findViewById(R.id.ivTextView);
        textView.setText(item.toString());

        TextView warnTV = (TextView) convertView.findViewById(R.id.ivWarnTV);
        // The label's visibility is set in both branches because a recycled row may still show the
        // previous item's state. A null time would throw at equals.
        if (item.time.equals("--")) {
            warnTV.setVisibility(View.VISIBLE);
        } else {
            warnTV.setVisibility(View.GONE);
        }


        return convertView;
    }
}
