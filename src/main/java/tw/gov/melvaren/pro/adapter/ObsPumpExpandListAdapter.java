/*
 * Backs an expandable list of pump stations. Each group is an ObsPumb_list_data_type shown in the
 * pump row layout with station number, name, date and water level. Each group's children are plain
 * strings kept in a parallel list of lists. The adapter keeps the caller's lists rather than
 * copies, and reads the children list with group positions, so it needs one inner list per group.
 * change_childrenData_by_groupPosition rewrites one group's inner list in place from a list of
 * maps.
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

/**
 * This class for provide the adapter to the ExpandListActivity in the Observation pump part.
 */
public class ObsPumpExpandListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater myInflater;
    /**
     * Group rows, indexed by group position; the same list object the caller passed in.
     */
    private ArrayList<ObsPumb_list_data_type> groups;
    /**
     * One inner list of display strings per group, at the same index as its group.
     */
    private ArrayList<ArrayList<String >> children;

    public ObsPumpExpandListAdapter(Context context, ArrayList<ObsPumb_list_data_type> gdataList,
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
    public void change_childrenData_by_groupPosition(int position, List newChildrenData){
        //Delete the original data under the parent
        children.get(position).clear();
        //Add the new data
        for(int i=0;i<newChildrenData.size();i++){
            // The list is raw, so each element is cast to a Map of key to value; a non-map element
            // throws ClassCastException.
            Map<String, String> tmpHash = (Map) newChildrenData.get(i);

            // Only the last key the iterator yields survives the loop, so a map with several
            // entries adds just one child, and which one depends on the map's iteration order.
            Iterator it = tmpHash.keySet().iterator();
            String key = null;
            while (it.hasNext()) {
                key = (String) it.next();
            }
            // String.valueOf turns any value type into text, e.g. {"水位"=1.25} becomes the child
            // "水位  :  1.25"; with an empty map the key stays null and the lookup uses null.
            String value = String.valueOf(tmpHash.get(key));
            children.get(position).add(key+"  :  "+ value);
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
        // Ids are just the positions, so a row's id follows its position, not its data.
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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
        ObsPumb_list_data_type group = (ObsPumb_list_data_type) getGroup(groupPosition);

        ObsRstTextFieldDataType item_holder = null;

        // A new row is inflated only when the list has no recycled view; the holder goes in the
        // tag so recycled rows skip the findViewById calls.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.listitem_pump, null);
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

        item_holder.getIdItem().setText(group.getSt_no());
        item_holder.getMainItem1().setText(group.getSt_name());
        // setHeight takes pixels, so both main text fields are fixed at 50 px tall.
        item_holder.getMainItem1().setHeight(50);
        item_holder.getMainItem2().setText(group.getDate());
        item_holder.getMainItem2().setHeight(50);
        item_holder.getSubItem().setTextColor(Color.RED);
        // The water level is shown in red with a metres unit suffix.
        item_holder.getSubItem().setText(group.getWater_level()+"(公尺)");

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String string = (String) getChild(groupPosition, childPosition);
        View v = convertView;

        // Children are inflated only when not recycled, and have no holder, so the text view is
        // looked up on every bind.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.child_layout, null);
        }

        TextView tv = (TextView) v.findViewById(R.id.tvChild);
        tv.setText(string);

        return v;
    }

}
