/*
 * Shows each UnderPrivileged record as an expandable-list group with its name and category, plus
 * one child row with its contact details and two buttons. getChild and getGroup both index the
 * same list by group position, so the list order sets both rows. The shelter-map button reads
 * static state from UnderPrivilegedActivity when clicked. It opens an image in a viewer app when
 * the flag says a map exists, and shows an alert otherwise. The map button opens
 * SurveySampleMapActivity at the record's own coordinates.
 */
package tw.gov.melvaren.pro.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.cctv.UnderPrivilegedActivity;
import tw.gov.melvaren.pro.activity.survey.SurveySampleMapActivity;
import tw.gov.melvaren.pro.datatype.UnderPrivileged;

public class UnderPrivilegedAdapter extends BaseExpandableListAdapter{

  private LayoutInflater myInflater;
  private ArrayList<UnderPrivileged> ivUPList;
  /**
   * Must be an Activity, because it is used for startActivity and its getParent() owns the alert
   * dialog.
   */
  private Activity ivActivity;


  public UnderPrivilegedAdapter(Activity iContext, ArrayList<UnderPrivileged> iUPList){

    ivActivity = iContext;
    myInflater = LayoutInflater.from(iContext);
    ivUPList = iUPList;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {

    // childPosition is ignored because getChildrenCount always returns 1, so a group's only child
    // is the group's own record.
    return ivUPList.get(groupPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {

    // The id is just the position; hasStableIds returns false, so the list does not rely on ids
    // surviving data changes.
    return groupPosition;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                           View convertView, ViewGroup parent) {

    final UnderPrivileged ivCurrentUP= ivUPList.get(groupPosition);

    TextView ivDataTV;

    // A recycled view is reused as is; every field below is set again on each bind, so stale text
    // from another record is overwritten.
    if(convertView == null){
      convertView = myInflater.inflate(R.layout.under_privileged_listitem_sub,null);
    }

    ivDataTV = (TextView) convertView.findViewById(R.id.ivDataTV);
    // Builds six labelled lines joined by newlines; string concatenation turns a null field into
    // the text "null" instead of failing.
    String ivData = "保全對象地址:" + ivCurrentUP.address + "\n聯絡電話:" + ivCurrentUP.tel +
                "\n實際居住於此:" + ivCurrentUP.residence + "\n行動方便與否:" + ivCurrentUP.convenience +
                "\n緊急聯絡人:" + ivCurrentUP.emgContact + "\n緊急聯絡人電話:" + ivCurrentUP.emgTel;
    ivDataTV.setText(ivData);

    //此Button打開對應的避難住宅圖
    Button ivShowWebBtn = (Button) convertView.findViewById(R.id.ivShowWebBtn);


    // The target depends only on UnderPrivilegedActivity's static flag and names, read at click
    // time, not on the bound record, so every row opens the same image.
    ivShowWebBtn.setOnClickListener(new Button.OnClickListener(){

      public void onClick(View v) {
        if(UnderPrivilegedActivity.st_is_shelter){

          // The image path is built from the district name and village name, with a .jpg suffix.
          String str = "http://203.0.113.10/FloodInspect/UnderprivilegedPics/" + UnderPrivilegedActivity.st_district_name + "/" +
                        UnderPrivilegedActivity.st_villege_name + ".jpg";

          // ACTION_VIEW with an http URI lets the system choose an app that can display the image.
          Intent myIntent = new Intent(Intent.ACTION_VIEW);
          myIntent.setData(Uri.parse(str));

          ivActivity.startActivity(myIntent);
        }
        else{
          // The OK button's listener is empty, so pressing it only closes the dialog.
          new AlertDialog.Builder(ivActivity.getParent())
            .setTitle("提醒")
            .setIcon(R.drawable.attention_icon)
            .setMessage("該里尚未提供安全避難地圖!")
            .setPositiveButton(
              "確定",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
              }
            )
            .show();
        }
      }
    });

    // Copied into locals so each row's listener keeps the values of the record bound at that time.
    double lng = ivCurrentUP.lon;
    double lat = ivCurrentUP.lat;
    String name = ivCurrentUP.name;

    Button ivMapBtn = (Button) convertView.findViewById(R.id.ivMapBtn);
    ivMapBtn.setOnClickListener(new Button.OnClickListener() {

      public void onClick(View v) {

        Intent intent = new Intent();
        intent.setClass(ivActivity, SurveySampleMapActivity.class);
        Bundle bundle = new Bundle();
        // The coordinates travel as strings, e.g. 23.5 becomes "23.5", so the receiving activity
        // has to parse them back.
        bundle.putString("lat", "" + lat);
        bundle.putString("lng", "" + lng);
        bundle.putString("type", "保全戶");
        bundle.putString("name", name);
        intent.putExtras(bundle);
        ivActivity.startActivity(intent);
      }
    });

    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {

    return 1;
  }

  @Override
  public Object getGroup(int groupPosition) {

    return ivUPList.get(groupPosition);
  }

  @Override
  public int getGroupCount() {

    return ivUPList.size();
  }

  @Override
  public long getGroupId(int groupPosition) {

    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                           ViewGroup parent) {
    final UnderPrivileged ivCurrentUP= ivUPList.get(groupPosition);

    TextView ivNameTV;
    TextView ivCategoryTV;

    if(convertView == null)
      convertView = myInflater.inflate(R.layout.under_privileged_listitem_main, null);

    ivNameTV = (TextView) convertView.findViewById(R.id.ivNameTV);
    ivCategoryTV = (TextView) convertView.findViewById(R.id.ivCategoryTV);

    ivNameTV.setText(ivCurrentUP.name);
    ivCategoryTV.setText(ivCurrentUP.category);

    return convertView;
  }

  @Override
  public boolean isChildSelectable(int arg0, int arg1) {

    // Children cannot be selected; all interaction goes through the two buttons.
    return false;
  }

  @Override
  public boolean hasStableIds() {

    return false;
  }
}
