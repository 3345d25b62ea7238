/*
 * Backs an expandable list of rain stations. Each group row shows id, address, station name and
 * rain, with all four texts colored by the station's 24-hour rain band. Each child row shows its
 * string plus a rain chart for the group's station. A button opens the chart page for today in
 * another app, and an embedded WebView loads the same chart. A long press on the WebView shows a
 * layout with a date picker, and tapping the image there reloads the chart for the picked date and
 * hides that layout again. Children are strings in a parallel list of lists per group.
 */
package tw.gov.melvaren.pro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.ObsRstTextFieldDataType;
import tw.gov.melvaren.pro.datatype.ObsRst_expand_list_data_type;

/**
 * This class for provide the adapter to the ExpandListActivity in the Observation field part.
 */
public class ObsRstExpandListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = ObsRstExpandListAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater myInflater;
    private ArrayList<ObsRst_expand_list_data_type> groups;
    private ArrayList<ArrayList<String >> children;

    public ObsRstExpandListAdapter(Context context, ArrayList<ObsRst_expand_list_data_type> gdataList,
                                    ArrayList<ArrayList<String >> cdataList) {
        this.context = context;
        myInflater = LayoutInflater.from(context);
        this.groups = gdataList;
        this.children = cdataList;
    }

    /**
     * This method replace the children item under the parent.
     * @param position
     * @param newChildrenData
     */
    public void change_childrenData_by_groupPosition(int position, ArrayList<ArrayList<String>> newChildrenData){
        //Delete the original data under the parent
        children.get(position).clear();
        //Add the new data
        for(int i=0;i<newChildrenData.size();i++){
            // The first string of each inner list becomes one child, so the group ends up with
            // newChildrenData.size() children.
            children.get(position).add(String.valueOf(newChildrenData.get(i).get(0)));
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Accepts whatever Double.parseDouble accepts, so "1e3", " 12.5 " and "NaN" count as numeric.
     */
    public boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
        ObsRst_expand_list_data_type group = (ObsRst_expand_list_data_type) getGroup(groupPosition);

        ObsRstTextFieldDataType item_holder = null;

        if (convertView == null) {
            // Inflated only when there is no recycled view; the holder in the tag lets recycled
            // rows reuse their TextViews.
            convertView = myInflater.inflate(R.layout.listitem_obs_rst, null);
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

        item_holder.getIdItem().setText(group.getId());
        // The station number rides along as the id view's tag, separate from the id text shown.
        item_holder.getIdItem().setTag(group.getSt_no());
        item_holder.getMainItem1().setText(group.getAddr());
        item_holder.getMainItem2().setText(group.getSt_name());
        // When the station name is exactly "--", the rain text is shown without the "(mm)" suffix.
        if (group.getSt_name().equals("--")){
            item_holder.getSubItem().setText(group.getRain());
        }else{
            item_holder.getSubItem().setText(group.getRain()+"(mm)");
        }



        // change color by 24h rain value => ([0,80): #5e5e5e ; [80,200): #009300 ; [200,350): #f16200 ; [350,500): #840204 ; [500,~): #8b028b
        float rain24TMP = 0;
        // A non-numeric 24-hour value leaves 0 and so falls in the lowest band; e.g. "215.5"
        // parses to 215.5 and takes the [200,350) branch, color 0xfff16200.
        if(isNumeric(group.getRain24())) rain24TMP = Float.valueOf(group.getRain24());

        // Each band has an exclusive upper bound and sets all four texts, so a recycled row always
        // has its colors reset.
        if (rain24TMP< 80) {
            item_holder.getIdItem().setTextColor(0xff5e5e5e);
            item_holder.getMainItem1().setTextColor(0xff5e5e5e);
            item_holder.getMainItem2().setTextColor(0xff5e5e5e);
            item_holder.getSubItem().setTextColor(0xff5e5e5e);
        }else if (rain24TMP >= 80 && rain24TMP < 200){
            item_holder.getIdItem().setTextColor(0xff009300);
            item_holder.getMainItem1().setTextColor(0xff009300);
            item_holder.getMainItem2().setTextColor(0xff009300);
            item_holder.getSubItem().setTextColor(0xff009300);

        }else if (rain24TMP>=200 && rain24TMP < 350){
            item_holder.getIdItem().setTextColor(0xfff16200);
            item_holder.getMainItem1().setTextColor(0xfff16200);
            item_holder.getMainItem2().setTextColor(0xfff16200);
            item_holder.getSubItem().setTextColor(0xfff16200);

        }else if (rain24TMP>=350 && rain24TMP < 500){
            item_holder.getIdItem().setTextColor(0xff840204);
            item_holder.getMainItem1().setTextColor(0xff840204);
            item_holder.getMainItem2().setTextColor(0xff840204);
            item_holder.getSubItem().setTextColor(0xff840204);

        }else if (rain24TMP>= 500){
            item_holder.getIdItem().setTextColor(0xff8b028b);
            item_holder.getMainItem1().setTextColor(0xff8b028b);
            item_holder.getMainItem2().setTextColor(0xff8b028b);
            item_holder.getSubItem().setTextColor(0xff8b028b);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    // Here to assign the children data to ExpandableList.getChildView
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Final so the click listeners below can capture it.
        final String string = (String) getChild(groupPosition, childPosition);
        final View v;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The child layout holds the text, button, date picker, chart layout, image and
            // WebView looked up below.
            v = inflater.inflate(R.layout.child_layout_with_web_button, null);
        }else{
            v = convertView;
        }

        TextView tv = (TextView) v.findViewById(R.id.tvChild);
        tv.setText(string);

        Button webButton = (Button)v.findViewById(R.id.webButtonSelector);
        final DatePicker datePicker = (DatePicker)v.findViewById(R.id.datePicker);
        final LinearLayout chartlayout = (LinearLayout)v.findViewById(R.id.chartlayout);
        final ImageView imageView = (ImageView)v.findViewById(R.id.imageView);


        // Get the parent and it's text
        ObsRst_expand_list_data_type group = (ObsRst_expand_list_data_type) getGroup(groupPosition);
        // Station name and number come from the parent group and are captured for the listeners
        // and chart URLs.
        final String name = group.getSt_name();
        final String no = group.getSt_no();

        // A new listener is set on every bind, replacing the one from the row this view last
        // showed.
        webButton.setOnClickListener(new View.OnClickListener() {
            public void onClick( View view) {
                Calendar c = Calendar.getInstance();
                // Date's year counts from 1900 and its month from 0, hence +1900 and +1; e.g.
                // March 5 gives Month=03&Day=05.
                String shortURL="https://water.tainan.gov.tw/TainanHydWeb/Charts/DrowRainChart.aspx?StnName="+name+"&StnNumber="+no+"&Year=" + String.valueOf(c.getTime().getYear()+1900) + "&Month=" + get2DigitString(c.getTime().getMonth()+1) +"&Day=" + get2DigitString(c.getTime().getDate());
                Uri webpage = Uri.parse(shortURL);
                // ACTION_VIEW hands the URL to whatever app handles web links.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                context.startActivity(webIntent);
            }
        });


        // Today's date for the chart that loads when the row is bound.
        Calendar c = Calendar.getInstance();

        String name_encoded = "";
        try {
            // This re-decodes the name's default-charset bytes as UTF-8; it does not
            // percent-encode the text for the URL.
            name_encoded = new String(name.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String shortURL="https://water.tainan.gov.tw/TainanHydWeb/Charts/DrowRainChart.aspx?StnName="+name_encoded+"&StnNumber="+no+"&Year=" + String.valueOf(c.getTime().getYear()+1900) + "&Month=" + get2DigitString(c.getTime().getMonth()+1) +"&Day=" + get2DigitString(c.getTime().getDate());

        WebView webimage = (WebView)v.findViewById(R.id.webView);
        // JavaScript and built-in zoom are turned on for the chart page.
        webimage.getSettings().setJavaScriptEnabled(true);
        webimage.getSettings().setBuiltInZoomControls(true);
        webimage.setLongClickable(true);

        webimage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chartlayout.setVisibility(View.VISIBLE);
                    }
                });
                // Returning true consumes the long press so no further long-click handling runs.
                return true;
            }
        });

        // The chart reloads for today each time the child row is bound, including when a recycled
        // view is reused.
        webimage.loadUrl(shortURL);

        // A final copy so the anonymous listener below can read the name.
        final String finalName_encoded = name_encoded;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months start at 0 as well, hence +1 before padding.
                String URL = "https://water.tainan.gov.tw/TainanHydWeb/Charts/DrowRainChart.aspx?StnName="+ finalName_encoded +"&StnNumber="+no+"&Year=" + String.valueOf(datePicker.getYear()) + "&Month=" + get2DigitString(datePicker.getMonth()+1) +"&Day=" + get2DigitString(datePicker.getDayOfMonth());
                webimage.loadUrl(URL);
                // The picker layout hides once the chart for the chosen date starts loading.
                chartlayout.setVisibility(View.GONE);

            }
        });



        return v;
    }

    /**
     * Pads 0–9 with a leading zero and returns larger numbers as they are: 7 gives "07", 12 gives
     * "12".
     */
    public static String get2DigitString(int number){
        return number>9?""+number:"0"+number;
    }

}
