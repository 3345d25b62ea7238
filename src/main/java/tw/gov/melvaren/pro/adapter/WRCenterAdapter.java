/*
 * Shows one row per WRCenter item, with the item's toString() text and a warning label that
 * appears only when the item's time is exactly "--". Rows are reused through convertView, so every
 * bind sets both the text and the label's visibility.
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
import tw.gov.melvaren.pro.activity.query.WRCenter;

public class WRCenterAdapter extends BaseAdapter {

  private LayoutInflater myInflater;
  private ArrayList<WRCenter> list;
  private static final String TAG = "WRCenterAdapter";
  private Context context = null;

  public WRCenterAdapter(Context c, ArrayList<WRCenter> list) {
    myInflater = LayoutInflater.from(c);
    this.context = c;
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

  public View getView(int position, View convertView, ViewGroup parent) {

    WRCenter data = list.get(position);

    if (convertView == null) {
      convertView = myInflater.inflate(R.layout.readiness_query_listitem, null);
    }
    TextView tv = (TextView) convertView.findViewById(R.id.ivTextView);
    tv.setText(data.toString());

    TextView warningLabel = (TextView) convertView.findViewById(R.id.ivWarnTV);
    // Both branches set visibility because a recycled row keeps the state of its last item; the
    // test is an exact string match.
    if (data.time.equals("--")) {
      warningLabel.setVisibility(View.VISIBLE);
    }else{
      warningLabel.setVisibility(View.GONE);
    }

    return convertView;
  }
}
