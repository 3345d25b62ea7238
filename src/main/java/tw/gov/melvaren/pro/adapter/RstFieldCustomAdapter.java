/*
 * Binds parallel string arrays, one entry per station, to rows of the warn_rst_detail layout for a
 * list view. Each row shows a station name, a warning area, a data time, a reading and two warning
 * fields. The row's warning status picks both a text color and one of four level icons. Rows are
 * recycled: the first inflation stores a RainDetailTextFieldDataType holder in the view's tag, and
 * later calls reuse that holder instead of searching the layout again.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.RainDetailTextFieldDataType;
import tw.gov.melvaren.pro.util.DataUtil;

public class RstFieldCustomAdapter extends BaseAdapter {

    private String[] staName = null;
    private String[] warnStatus = null;
    private String[] warnArea = null;
    private String[] dataTime = null;
    private String[] rstInfo = null;
    private String[] warn2 = null;
    private String[] warn1 = null;

    private Context context = null;
    private LayoutInflater myInflater;

    /**
     * The argument order differs from the field order: warnArea comes before warnStatus, and warn2
     * comes before warn1. Every array must be at least as long as staName, because getCount reads
     * only staName.length while getView indexes all seven arrays with the same position.
     */
    public RstFieldCustomAdapter(Context context, String[] staName,String[] warnArea, String[] warnStatus, String[] dataTime,String[] rstInfo, String[] warn2,String[] warn1) {

        myInflater = LayoutInflater.from(context);
        this.staName = staName;
        this.warnStatus = warnStatus;
        this.warnArea = warnArea;
        this.dataTime = dataTime;
        this.rstInfo = rstInfo;
        this.warn2= warn2;
        this.warn1 = warn1;
        this.context = context;

    }

    /**
     * The row count comes from staName alone, so any other array is never read past this count.
     */
    public int getCount() {
        return staName.length;
    }

    public Object getItem(int position) {
        return staName[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        RainDetailTextFieldDataType myViewStaData = null;

        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.warn_rst_detail, null);

            myViewStaData = new RainDetailTextFieldDataType(
                    (TextView) convertView.findViewById(R.id.StaName),
                    (TextView) convertView.findViewById(R.id.WarnStatus),
                    (TextView) convertView.findViewById(R.id.WarnArea),
                    (TextView) convertView.findViewById(R.id.DataTime),
                    (TextView) convertView.findViewById(R.id.RstInfo),
                    (TextView) convertView.findViewById(R.id.Warn1),
                    (TextView) convertView.findViewById(R.id.Warn2),
                    (ImageView) convertView.findViewById(R.id.WarnStatusImg));

            convertView.setTag(myViewStaData);

        } else {
            myViewStaData = (RainDetailTextFieldDataType) convertView.getTag();
        }

        // Every text field is set on each call, because a recycled row still carries the previous
        // station's values.
        myViewStaData.getStaNameItem().setText(staName[position]);

        /*----- 將warnArea字串取出, 如果為空字串, 顯示預設的無警戒區域字串 ---*/
        if (warnArea[position].equals("")) {
            // Only an empty entry falls back to the no_warn_area string; a null entry would throw
            // at the equals call.
            myViewStaData.getWarnAreaItem().setText(context.getResources().getString(R.string.no_warn_area));
        } else {
            myViewStaData.getWarnAreaItem().setText(warnArea[position]);
        }

        myViewStaData.getRainTimeItem().setText(dataTime[position]);
        myViewStaData.getRainItem().setText(rstInfo[position]);
        myViewStaData.getWarn1Item().setText(warn1[position]);
        myViewStaData.getWarn2Item().setText(warn2[position]);

        /*-- 依warnStatus字串設定WarnStatus的顏色與警戒圖示 --*/
        if (warnStatus[position].equals(context.getResources().getString(R.string.RstWarn1))) {
            // The status text is compared with the RstWarn1, RstWarn2 and RstWarn3 strings in that
            // order. The match picks the color resource and the matching level icon, and the view,
            // status text and color are handed to DataUtil.setTextViewFontColor. For example, a
            // status equal to RstWarn2 gets the warn2 color and the level 2 icon.
            DataUtil.setTextViewFontColor(myViewStaData.getWarnItem(), warnStatus[position],
                    context.getResources().getColor(R.drawable.warn1));
            myViewStaData.getImgItem().setBackgroundResource(R.drawable.warring_icon_level_1_small);

        } else if (warnStatus[position].equals(context.getResources().getString(R.string.RstWarn2))) {
            DataUtil.setTextViewFontColor(myViewStaData.getWarnItem(), warnStatus[position],
                    context.getResources().getColor(R.drawable.warn2));
            myViewStaData.getImgItem().setBackgroundResource(R.drawable.warring_icon_level_2_small);

        } else if (warnStatus[position].equals(context.getResources().getString(R.string.RstWarn3))) {
            DataUtil.setTextViewFontColor(myViewStaData.getWarnItem(), warnStatus[position],
                    context.getResources().getColor(R.drawable.warn3));
            myViewStaData.getImgItem().setBackgroundResource(R.drawable.warring_icon_level_3_small);

        } else {
            DataUtil.setTextViewFontColor(myViewStaData.getWarnItem(), warnStatus[position],
                    context.getResources().getColor(R.drawable.normal));
            // A status that matches none of the three, including an empty one, gets the normal
            // color and the level 0 icon. This also replaces any warning icon left on a recycled
            // row.
            myViewStaData.getImgItem().setBackgroundResource(R.drawable.warring_icon_level_0_small);
        }
        return convertView;
    }
}
