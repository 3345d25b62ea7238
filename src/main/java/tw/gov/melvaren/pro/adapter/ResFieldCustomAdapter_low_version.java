/*
 * Binds four parallel string arrays to rows in the same way as ResFieldCustomAdapter, but inflates
 * the warn_res_detail_low_version layout, which must hold the same view ids. Each row keeps a view
 * holder in its tag. The status text gets a color and an icon from four ordered checks, where a
 * later match overwrites an earlier one, and the warning area text has two special cases.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.ResDetailTextFieldDataType;
import tw.gov.melvaren.pro.util.DataUtil;
import tw.gov.melvaren.pro.util.ListUtil;

/**
 * Variant of ResFieldCustomAdapter that uses the low version row layout.
 */
public class ResFieldCustomAdapter_low_version extends BaseAdapter {

    /**
     * All four arrays share one index per station. staName decides the row count, so the other
     * arrays must be at least as long, and warnArea entries must not be null because equals is
     * called on them.
     */
    private String[] staName = null;
    private String[] warnStatus = null;
    private String[] warnArea = null;
    private String[] resInfo = null;
    private Context context = null;

    private LayoutInflater myInflater;

    public ResFieldCustomAdapter_low_version(Context aContext, String[] staName,
                                String[] warnStatus, String[] warnArea, String[] resInfo) {
        myInflater = LayoutInflater.from(aContext);
        this.staName = staName;
        this.warnStatus = warnStatus;
        this.warnArea = warnArea;
        this.resInfo = resInfo;
        context = aContext;
    }

    public int getCount() {
        return this.staName.length;
    }

    public Object getItem(int arg0) {
        return this.staName[arg0];
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    public View getView(int arg0, View arg1, ViewGroup arg2) {
        View mView = arg1;
        ResDetailTextFieldDataType holder = null;
        // The holder is built once per new row and kept as its tag; a recycled row reads it back,
        // which assumes the row came from this method.
        if (mView == null) {
            mView = myInflater.inflate(R.layout.warn_res_detail_low_version, null);

            holder = new ResDetailTextFieldDataType(
                    (TextView) mView.findViewById(R.id.StaName),
                    (TextView) mView.findViewById(R.id.WarnStatus),
                    (TextView) mView.findViewById(R.id.WarnArea),
                    (TextView) mView.findViewById(R.id.ResInfo),
                    (ImageView) mView.findViewById(R.id.WarnStatusImg));

            mView.setTag(holder);
        } else {
            holder = (ResDetailTextFieldDataType) mView.getTag();
        }

        holder.getStaNameItem().setText(this.staName[arg0]);

        List<String> exceptionWARN = Arrays.asList(new String[]{"預計", "未",
                "無資料"});
        // A status that ListUtil does not match against any of the three exception words gets the
        // first warning color and the level-1 icon; the later checks can replace both.
        if (ListUtil.is_list_not_matching_string(exceptionWARN, warnStatus[arg0])) {
            DataUtil.setTextViewFontColor(holder.getWarnItem(),
                    this.warnStatus[arg0],
                    context.getResources().getColor(R.drawable.warn1));
            holder.getImgItem().setBackgroundResource(
                    R.drawable.warring_icon_level_1_small);
        }

        // A status that ListUtil matches against 預計 gets the second warning color and the level-2
        // icon.
        List<String> predictWARN = Arrays.asList(new String[]{"預計"});
        if (ListUtil.is_list_matching_string(predictWARN, warnStatus[arg0])) {
            DataUtil.setTextViewFontColor(holder.getWarnItem(),
                    this.warnStatus[arg0],
                    context.getResources().getColor(R.drawable.warn2));
            holder.getImgItem().setBackgroundResource(
                    R.drawable.warring_icon_level_2_small);
        }

        List<String> normalWARN = Arrays.asList(new String[]{"未"});
        // 未 and 無資料 both lead to the normal color and the level-0 icon.
        if (ListUtil.is_list_matching_string(normalWARN, warnStatus[arg0])) {
            DataUtil.setTextViewFontColor(holder.getWarnItem(),
                    this.warnStatus[arg0],
                    context.getResources().getColor(R.drawable.normal));
            holder.getImgItem().setBackgroundResource(
                    R.drawable.warring_icon_level_0_small);
        }

        List<String> nodataWARN = Arrays.asList(new String[]{"無資料"});
        if (ListUtil.is_list_matching_string(nodataWARN, warnStatus[arg0])) {
            DataUtil.setTextViewFontColor(holder.getWarnItem(),
                    this.warnStatus[arg0],
                    context.getResources().getColor(R.drawable.normal));
            holder.getImgItem().setBackgroundResource(
                    R.drawable.warring_icon_level_0_small);
        }

        // 無資料 shows an empty area, an empty string shows the no_warn_area text, and anything else
        // is shown unchanged.
        if (this.warnArea[arg0].equals("無資料")) {
            holder.getWarnAreaItem().setText("");
        } else if (this.warnArea[arg0].equals("")) {
            holder.getWarnAreaItem().setText(
                    this.context.getResources().getString(R.string.no_warn_area));
        } else {
            holder.getWarnAreaItem().setText(this.warnArea[arg0]);
        }

        holder.getResInfoItem().setText(this.resInfo[arg0]);
        return mView;
    }

}
