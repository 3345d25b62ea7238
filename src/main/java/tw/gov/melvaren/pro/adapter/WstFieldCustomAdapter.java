/*
 * Binds five parallel string arrays (station name, warning area, warning status, info text,
 * station number) into list rows, one per index. The row count comes from the name array alone, so
 * the other arrays must be at least as long. Each row shows the name, the info and the area (a
 * resource fallback when empty). It colours the status text and picks an icon by matching the
 * status against three level strings. Its button opens the map activity whose class name is stored
 * in a string resource.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.WaterLevelDetailTextFieldDataType;
import tw.gov.melvaren.pro.util.DataUtil;

public  class  WstFieldCustomAdapter  extends BaseAdapter {

  private String[]  StaName = null;
  private String[]  WarnStatus = null;
  private String[]  WarnArea = null;
  private String[]  WstInfo = null;
  private String[]  Stno = null;
  private LayoutInflater myInflater;
  private static final String TAG = "WstFieldCustomAdapter";
  private Context context = null;


  /**
   * The argument order is name, area, status, info, number, which differs from the order the
   * fields are assigned in.
   */
  public WstFieldCustomAdapter(Context c
                               ,
                               String[] StaNameArray,
                               String[] WarnAreaArray,
                               String[] WarnStatusArray,
                               String[] WstInfoArray,
                               String[] StnoArray) {
    myInflater = LayoutInflater.from(c);
    StaName = StaNameArray;
    WarnStatus = WarnStatusArray;
    WarnArea = WarnAreaArray;
    WstInfo = WstInfoArray;
    this.context = c;
    this.Stno = StnoArray;
  }

  public int getCount() {
    return StaName.length;
  }

  public Object getItem(int position) {
    return StaName[position];
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(final int pos, View convertView, ViewGroup parent) {

    WaterLevelDetailTextFieldDataType myType;

    // View-holder pattern: the looked-up views are stored as the row's tag, so reused rows skip
    // findViewById.
    if (convertView == null) {
      convertView = myInflater.inflate(R.layout.warn_wst_detail, null);
      myType = new WaterLevelDetailTextFieldDataType(
        (TextView) convertView.findViewById(R.id.StaName),
        (TextView) convertView.findViewById(R.id.WarnStatus),
        (TextView) convertView.findViewById(R.id.WarnArea),
        (TextView) convertView.findViewById(R.id.WstInfo),
        (ImageView) convertView.findViewById(R.id.WarnStatusImg),
        (Button) convertView.findViewById(R.id.webButtonSelector),
        (TextView) convertView.findViewById(R.id.WarnCheck)
      );
      convertView.setTag(myType);
    } else {
      myType = (WaterLevelDetailTextFieldDataType) convertView.getTag();
    }
    myType.getStaNameItem().setText(StaName[pos]);
    myType.getWaterLevelItem().setText(WstInfo[pos]);
    // Name and station number travel in the button tag joined by ';' and are split again on click,
    // e.g. "A;12" gives name "A" and st_no "12"; a name that contains ';' would shift the split.
    myType.getButton().setTag(StaName[pos]+";"+Stno[pos]);
    myType.getButton().setOnClickListener(new View.OnClickListener() {
      public void onClick(View vi) {
        // The activity class is resolved by reflection at click time; if it cannot be found, the
        // error is only logged and nothing opens.
        String activity_name = context.getResources().getString(R.string.NewMapV2Activity);
        try {
          @SuppressWarnings("rawtypes")
          Class c = Class.forName(activity_name);
          Intent myIntent = new Intent();
          myIntent.setClass(context, c);
          myIntent.putExtra("name", vi.getTag().toString().split(";")[0]);
          myIntent.putExtra("st_no", vi.getTag().toString().split(";")[1]);
          // pos is final, so the listener reads the status of the row bound at that time, not the
          // current view position.
          myIntent.putExtra("level", WarnStatus[pos]);
          myIntent.putExtra("kind", "warn_basin");
          myIntent.putExtra("title", "河川水位警戒");
          context.startActivity(myIntent);
        } catch (ClassNotFoundException e) {
          Log.e(TAG, e.toString());
        }
      }
    });
    // An empty area string is replaced by the no_warn_area resource text.
    if(WarnArea[pos].equals("")){
      myType.getWarnAreaItem().setText(context.getResources().getString(R.string.no_warn_area));
    }else{
      myType.getWarnAreaItem().setText(WarnArea[pos]);
    }

    String level1 = context.getResources().getString(R.string.WstWarn1);
    String level2 = context.getResources().getString(R.string.WstWarn2);
    String level3 = context.getResources().getString(R.string.WstWarn3);
    // Checked in the order level 1, 2, 3; any other status, including an unmatched one, gets the
    // normal colour and the level-0 icon.
    if (WarnStatus[pos].equals(level1)) {
      DataUtil.setTextViewFontColor(myType.getWarnItem(), WarnStatus[pos], context.getResources().getColor(R.drawable.warn1));
      myType.getImgItem().setBackgroundResource(R.drawable.warring_icon_level_1_small);
    } else if (WarnStatus[pos].equals(level2)) {
      DataUtil.setTextViewFontColor(myType.getWarnItem(), WarnStatus[pos], context.getResources().getColor(R.drawable.warn2));
      myType.getImgItem().setBackgroundResource(R.drawable.warring_icon_level_2_small);
    } else if (WarnStatus[pos].equals(level3)) {
      DataUtil.setTextViewFontColor(myType.getWarnItem(), WarnStatus[pos], context.getResources().getColor(R.drawable.warn3));
      myType.getImgItem().setBackgroundResource(R.drawable.warring_icon_level_3_small);
    } else {
      DataUtil.setTextViewFontColor(myType.getWarnItem(), WarnStatus[pos], context.getResources().getColor(R.drawable.normal));
      myType.getImgItem().setBackgroundResource(R.drawable.warring_icon_level_0_small);
    }
    // The WarnCheck view is hidden on every bind in this adapter.
    myType.getWarnCheckItem().setVisibility(View.GONE);
    return convertView;
  }
}
