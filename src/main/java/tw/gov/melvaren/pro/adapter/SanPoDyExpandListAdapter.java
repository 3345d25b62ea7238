/*
 * Feeds an expandable list whose groups are station records and whose children are lines of text.
 * The two are kept in separate lists indexed by the same group position. Group rows show the
 * station number, name, date and a red water level, using a holder stored in the row's tag; child
 * rows show one string each. change_childrenData_by_groupPosition rebuilds one group's child lines
 * from a list of maps, so the children list must already hold a list at that group's index.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.ObsPumb_list_data_type;
import tw.gov.melvaren.pro.datatype.ObsRstTextFieldDataType;
import tw.gov.melvaren.pro.datatype.SanPoDyProject;

public class SanPoDyExpandListAdapter extends BaseExpandableListAdapter {
    /**
     * children.get(i) holds the lines for groups.get(i), so the two lists must stay the same
     * length for getChildrenCount to work for every group.
     */
    private ArrayList<SanPoDyProject> groups;
    private ArrayList<ArrayList<String>> children;
    private LayoutInflater myInflater;

    private Context context;


    public SanPoDyExpandListAdapter(Context context, ArrayList<SanPoDyProject> groups, ArrayList<ArrayList<String>> children) {

        this.context = context;
        myInflater = LayoutInflater.from(context);

        // ArrayList<SanPoDyProject>
        this.groups = groups;
        // ArrayList<ArrayList<String>>
        this.children = children;
    }


    /**
     * Replaces one group's children with one "key  :  value" line per map in childrenData.
     */
    public void change_childrenData_by_groupPosition(int groupPosition, List childrenData) {
        // The list is cleared in place rather than replaced, so it remains the same object held in
        // children. The view is not notified here; the list refreshes only once
        // notifyDataSetChanged is called.
        children.get(groupPosition).clear();

        for (int i = 0; i < childrenData.size(); i++) {
            Map map = (Map) childrenData.get(i);
            Iterator iterator = map.keySet().iterator();

            // the last key of the map is used as the subject
            String subject = null;
            // The loop walks every key and keeps the last one, so the key that wins depends on the
            // map's iteration order. For a one-entry map with key "level" and value 3.2, the added
            // line is "level  :  3.2".
            while (iterator.hasNext()) {
                subject = (String) iterator.next();
            }
            children.get(groupPosition).add(subject + "  :  " + map.get(subject));

        }

    }

    public int getGroupCount() {
        return groups.size();
    }

    public int getChildrenCount(int groupPosition) {

        return children.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {

        return groups.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {

        return children.get(groupPosition).get(childPosition);
    }

    /**
     * Group and child ids are just their positions.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ObsRstTextFieldDataType myViewStaData = null;

        ObsPumb_list_data_type group = (ObsPumb_list_data_type) getGroup(groupPosition);
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.listitem_pump, null);
            convertView.setBackgroundColor(Color.WHITE);
            myViewStaData = new ObsRstTextFieldDataType(
                    (TextView) convertView.findViewById(R.id.IdItem),
                    (TextView) convertView.findViewById(R.id.MainItem1),
                    (TextView) convertView.findViewById(R.id.MainItem2),
                    (TextView) convertView.findViewById(R.id.SubItem)
            );

            convertView.setTag(myViewStaData);
        } else {
            myViewStaData = (ObsRstTextFieldDataType) convertView.getTag();
        }
        myViewStaData.getIdItem().setText(group.getSt_no());
        myViewStaData.getMainItem1().setText(group.getSt_name());
        // setHeight takes pixels, so both main fields get a fixed height of 50 pixels regardless
        // of screen density.
        myViewStaData.getMainItem1().setHeight(50);
        myViewStaData.getMainItem2().setText(group.getDate());
        myViewStaData.getMainItem2().setHeight(50);
        // The water level is shown with the meters unit suffix and in red.
        myViewStaData.getSubItem().setText(group.getWater_level() + "(公尺)");
        myViewStaData.getSubItem().setTextColor(Color.RED);
        return convertView;
    }

    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String tmp_text = (String) getChild(groupPosition, childPosition);

        // Child rows keep no holder, so the text view is looked up again on every call, whether or
        // not the row is reused.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.child_layout, null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tvChild);

        tv.setText(tmp_text);
        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
