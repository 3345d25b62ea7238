/*
 * Supplies the rows of an inspection record list from the static HSST_totalData list on
 * HSInspectRecordActivity, where each item is a HashMap of string keys. getView fills a row with
 * the record id, a summary text and a photo count, then binds the buttons and the checkbox to that
 * row. The photo and map buttons start other activities with bundles built from the row's map. The
 * checkbox writes its state back into the row map under check as the string true or false, so a
 * selection outlives view recycling.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.SurveySampleMapActivity;
import tw.gov.melvaren.pro.activity.survey.ViewPagerActivity;

public class HSInspectRecordAdapter extends BaseAdapter {
    private static final String TAG = HSInspectRecordAdapter.class.getSimpleName();
    private Context context=null;
    /**
     * Action codes passed to setBtnListener; each selects one branch of the click switch.
     */
    private final int UPLOAD=0,PHOTO=1,MAP=2,DELETE=3,EDIT=4;

    private LayoutInflater myInflater;
    public HSInspectRecordAdapter(Context context){
        this.context = context;
        //get inflater
        myInflater = LayoutInflater.from(context);
    }


    public int getCount() {
        // The count and the items come straight from the shared static list, so any change to it
        // shows up on the list's next layout pass.
        return HSInspectRecordActivity.HSST_totalData.size();
    }


    public Object getItem(int position) {
        return HSInspectRecordActivity.HSST_totalData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A missing key or a null value gives "", and anything else goes through toString; for
     * example, a Double lat of 25.03 gives "25.03". A position outside the list throws from get.
     */
    public String getValue(int position,String key){
        if(((HashMap<String,Object>)getItem(position)).get(key)==null) {
            return "";
        }else{
            return ((HashMap<String, Object>) getItem(position)).get(key).toString();
        }
    }
    /**
     * Writes into the shared row map itself, so the change is visible to every holder of that
     * list.
     */
    public void setValue(int position,String key,Object value){
        ((HashMap<String,Object>)getItem(position)).put(key,value);
    }

    public View getView(final int position,  View convertView,  ViewGroup parent) {
        // Recycled views are reused as they are. Every text, label and listener below is set again
        // for this position, so nothing from a previous row remains.
        if (convertView == null){
            convertView = myInflater.inflate(R.layout.hsinspect_record_listitem,null);
        }
        TextView recordIdTV = (TextView)convertView.findViewById(R.id.recordId);
        TextView resultTV = (TextView)convertView.findViewById(R.id.ivResultTV);

        Button uploadBtn=(Button)convertView.findViewById(R.id.uploadBtn);
        Button photoBtn=(Button)convertView.findViewById(R.id.photoBtn);
        Button mapBtn=(Button)convertView.findViewById(R.id.mapBtn);
        Button deleteBtn=(Button)convertView.findViewById(R.id.deleteBtn);

        CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
        TextView checkBoxText = (TextView)convertView.findViewById(R.id.checkboxText);

        String tempMsg="";
        // Missing fields print as an empty value after their label, never as null.
        tempMsg="流水編:"+getValue(position,"id")+"";
        recordIdTV.setText(tempMsg);


        tempMsg="使用者:"+getValue(position,"userName")+"\n";
        tempMsg+="紀錄時間:"+getValue(position,"inspectDateTime")+"\n";
        tempMsg+="座標:("+getValue(position,"lat")+","+getValue(position,"lng")+")\n";
        tempMsg+="照片1說明:"+getValue(position,"msg1")+"\n";
        tempMsg+="照片2說明:"+getValue(position,"msg2")+"\n";
        tempMsg+="照片3說明:"+getValue(position,"msg3")+"\n";
        tempMsg+="照片4說明:"+getValue(position,"msg4")+"\n";
        tempMsg+="照片5說明:"+getValue(position,"msg5")+"\n";
        tempMsg+="照片6說明:"+getValue(position,"msg6");

        resultTV.setText(tempMsg);
        // photoUrl is expected to be a JSON array string. A missing value becomes "", which fails
        // to parse, so the button falls back to the plain label.
        try{
            // For example, ["a","b"] has length 2 and gives 照片2張, while [] falls to the plain
            // label.
            JSONArray jArr = new JSONArray(getValue(position ,"photoUrl"));
            if(jArr.length() >0 ){
                photoBtn.setText("照片"+jArr.length() +"張");
            }else{
                photoBtn.setText("照片");
            }
        }catch (JSONException e){
            e.printStackTrace();
            photoBtn.setText("照片");
        }

        // Rebound on each call because a recycled view still holds listeners that captured the
        // previous row's item.
        setBtnListener(uploadBtn,UPLOAD ,getItem(position) );
        setBtnListener(photoBtn,PHOTO ,getItem(position) );
        setBtnListener(mapBtn,MAP ,getItem(position) );
        setBtnListener(deleteBtn,DELETE ,getItem(position) );
        // The listener is set before setChecked because setChecked fires the current listener when
        // the state changes. On a recycled view, the old listener would write this row's state
        // into the previous row, while the new one writes the unchanged value into this position.
        setCheckListener(checkBox ,position);
        // Only the exact string false unchecks the box. A missing value reads as "" and shows
        // checked, and if the box changes state the listener then stores true for this row.
        if(getValue(position, "check").equals("false")){
            checkBox.setChecked(false);
        }else{
            checkBox.setChecked(true);
        }

        return convertView;
    }

    private void setCheckListener(CheckBox checkBox, final int position){
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e(TAG,"position="+position);
                if(isChecked){
                    Log.e(TAG,"check=true");
                    setValue(position, "check","true" );
                }else{
                    Log.e(TAG,"check=false");
                    setValue(position, "check","false" );
                }

            }
        });
    }

    private void setBtnListener(Button btn,final int Item,final Object object){
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the row object captured when the view was bound, not a fresh lookup by
                // position.
                final HashMap colTable = (HashMap) object;
                switch (Item){
                    case UPLOAD:
                        //上傳
                        break;
                    case PHOTO:
                        //照片
                        Intent intent = new Intent();
                        intent.setClass( context, ViewPagerActivity.class );
                        Bundle bundle = new Bundle();
                        // photoUrl is added only when present; otherwise ViewPagerActivity gets an
                        // empty bundle.
                        if( colTable.get("photoUrl") != null ){
                            bundle.putString("photoUrl",  colTable.get("photoUrl").toString() ) ;
                        }
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    case MAP:
                        //地圖
                        Intent intent1 = new Intent();
                        intent1.setClass( context, SurveySampleMapActivity. class );
                        Bundle bundle1 = new Bundle();
                        // Both lat and lng must be in the row; if either is missing, toString
                        // throws NullPointerException before the activity starts.
                        bundle1.putString("lat", colTable.get("lat").toString());
                        bundle1.putString("lng", colTable.get("lng").toString());
                        intent1.putExtras(bundle1);
                        context.startActivity(intent1);
                        break;
                    case DELETE:
                        //刪除

                        break;
                    case EDIT:

                        break;
                    default:break;
                }

            }
        });
    }

}
