/*
 * Fills warn_subway_detail rows from SubwayStatus records. Each row shows a station name, an
 * operation status with a pump icon, the data time, a connection state, a colored status
 * description and up to four status lights. Each call looks the views up again rather than keeping
 * a holder. Every field is rewritten on each call, including visibility, so a recycled row carries
 * nothing over from the item it showed before.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.SubwayStatus;

public class SubwayStatusAdapter extends BaseAdapter {

    private static final String TAG = "SubwayStatusAdapter";
    private ArrayList<SubwayStatus> ivList;

    private Context context = null;
    private LayoutInflater myInflater;

    public SubwayStatusAdapter(Context context, ArrayList<SubwayStatus> ivList) {
        myInflater = LayoutInflater.from(context);
        this.ivList = ivList;
        this.context = context;

    }

    public int getCount() {
        return ivList.size();
    }

    public Object getItem(int position) {
        return ivList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        //透過myInflater將ivlist導入View中
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.warn_subway_detail, null);
        }

        final SubwayStatus item;
        item = ivList.get(position);

        TextView ivStationNameTV = (TextView) convertView.findViewById(R.id.StaName);
        ivStationNameTV.setText(item.getSubwayName());


        TextView ivOperationStatusTV = (TextView) convertView.findViewById(R.id.WarnStatus);
        ImageView pumpImage = (ImageView) convertView.findViewById(R.id.WarnStatusImg);
        // Only the exact text "運轉中" counts as running, which gives red text and the red pump icon.
        // Any other status gets the normal color and the green pump icon.
        if (item.getOpStatus().equals("運轉中")) {
            ivOperationStatusTV.setTextColor(context.getResources().getColor(R.drawable.red));
            pumpImage.setImageResource(R.drawable.subway_pump_r);
        } else {
            ivOperationStatusTV.setTextColor(context.getResources().getColor(R.drawable.normal));
            pumpImage.setImageResource(R.drawable.subway_pump_g);

        }
        ivOperationStatusTV.setText(item.getOpStatus());


        TextView ivDateTimeTV = (TextView) convertView.findViewById(R.id.ivDateTimeTV);
        ivDateTimeTV.setText(item.getDateTime());

        TextView ivConnectionStatusTV = (TextView) convertView.findViewById(R.id.ivConnectionStatusTV);
        // The connection flag is shown as text: true gives "正常" in black, and false gives "故障" in
        // orange.
        if (item.isConnectionStatus()) {
            ivConnectionStatusTV.setTextColor(context.getResources().getColor(R.drawable.black));
            ivConnectionStatusTV.setText("正常");
        } else {
            ivConnectionStatusTV.setTextColor(context.getResources().getColor(R.drawable.orange));
            ivConnectionStatusTV.setText("故障");
        }
        TextView ivStatusDescriptionTV = (TextView) convertView.findViewById(R.id.ivStatusDescriptionTV);
        // If the description matches none of these values, it is shown as given in black.
        // A null description throws.
        if (item.getStatusDescription().equals("正常")) {
            // Each known description picks its own color from the resources, and the matched
            // string is written back as the text. As a result, the displayed text always equals
            // the description.
            ivStatusDescriptionTV.setTextColor(context.getResources().getColor(R.drawable.black));
            ivStatusDescriptionTV.setText("正常");
        } else if (item.getStatusDescription().equals("離線")) {
            ivStatusDescriptionTV.setTextColor(context.getResources().getColor(R.drawable.gray));
            ivStatusDescriptionTV.setText("離線");
        } else if (item.getStatusDescription().equals("已淹水")) {
            ivStatusDescriptionTV.setTextColor(context.getResources().getColor(R.drawable.red));
            ivStatusDescriptionTV.setText("已淹水");
        } else if (item.getStatusDescription().equals("警戒中")) {
            ivStatusDescriptionTV.setTextColor(context.getResources().getColor(R.drawable.orange));
            ivStatusDescriptionTV.setText("警戒中");
        } else if (item.getStatusDescription().equals("已淹水")) {
            ivStatusDescriptionTV.setTextColor(context.getResources().getColor(R.drawable.red));
            ivStatusDescriptionTV.setText("已淹水");
        } else if (item.getStatusDescription().equals("淹水抽水中")) {
            ivStatusDescriptionTV.setTextColor(context.getResources().getColor(R.drawable.red));
            ivStatusDescriptionTV.setText("淹水抽水中");
        } else if (item.getStatusDescription().equals("抽水中")) {
            ivStatusDescriptionTV.setTextColor(context.getResources().getColor(R.drawable.blue));
            ivStatusDescriptionTV.setText("抽水中");
        } else {
            ivStatusDescriptionTV.setTextColor(context.getResources().getColor(R.drawable.black));
            ivStatusDescriptionTV.setText(item.getStatusDescription());
        }

        // There are four light views, so getStatus() must return at most four entries; a fifth
        // entry would index past mStatus in the second loop.
        ImageView[] mStatus = new ImageView[4];
        mStatus[0] = (ImageView) convertView.findViewById(R.id.ivStatus0);
        mStatus[1] = (ImageView) convertView.findViewById(R.id.ivStatus1);
        mStatus[2] = (ImageView) convertView.findViewById(R.id.ivStatus2);
        mStatus[3] = (ImageView) convertView.findViewById(R.id.ivStatus3);

        // The first loop runs over all four views, so lights beyond the item's entry count are
        // hidden even if a recycled row had shown them.
        for (int status_index = 0; status_index < mStatus.length; status_index++) {
            if (status_index < item.getStatus().length) {
                mStatus[status_index].setVisibility(View.VISIBLE);
            } else {
                mStatus[status_index].setVisibility(View.GONE);
            }
        }

        // The second loop colors only the visible lights: "0" gives green and any other value
        // gives red. For status {"0", "1"}, light 0 is green, light 1 is red, and lights 2 and 3
        // are gone.
        for (int status_index = 0; status_index < item.getStatus().length; status_index++) {
            if (item.getStatus()[status_index].equals("0")) {
                mStatus[status_index].setImageResource(R.drawable.green_light);
            } else {
                mStatus[status_index].setImageResource(R.drawable.red_light);
            }
        }


        return convertView;
    }
}
