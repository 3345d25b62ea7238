/*
 * Shows one road flood station per row from an array of RoadFloodWarn, reusing a view holder kept
 * in each row's tag. Each row reduces the station's status to one of two labels with a matching
 * color and icon. It also shows the data time and the warning level, depth and retreat values, and
 * has a map button that records the station name in a static field and opens
 * RoadFloodTainanMapActivity.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.warn.RoadFloodTainanMapActivity;
import tw.gov.melvaren.pro.datatype.ResDetailTextFieldDataType;
import tw.gov.melvaren.pro.datatype.RoadFloodWarn;
import tw.gov.melvaren.pro.util.DataUtil;

public class RoadFloodCustomAdapter extends BaseAdapter{

	private Context context = null;
	
	private LayoutInflater myInflater;
	private RoadFloodWarn[] ivWarns;
	
	public RoadFloodCustomAdapter(Context aContext, RoadFloodWarn[] warns){
		myInflater = LayoutInflater.from(aContext);
		ivWarns = warns;
		context = aContext;
	}
	
	@Override
	public int getCount() {
		return this.ivWarns.length;
	}

	@Override
	public Object getItem(int arg0) {
		return this.ivWarns[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View mView = arg1;
		ResDetailTextFieldDataType holder = null;
	    if ( mView == null )
	    {
	      mView = myInflater.inflate( R.layout.warn_roadflood_detail, null );
	      
	      holder = new ResDetailTextFieldDataType((TextView)mView.findViewById( R.id.StaName ) ,
	      		(TextView)mView.findViewById( R.id.WarnStatus ),(TextView)mView.findViewById( R.id.WarnArea ) ,
	      		(TextView)mView.findViewById( R.id.ResInfo ),(ImageView)mView.findViewById( R.id.WarnStatusImg ));
	      
	      mView.setTag( holder );
	    }
	    else
	      holder = (ResDetailTextFieldDataType)mView.getTag();
	    
	    // The map button is not kept in the holder, so it is looked up on every call.
	    Button theMapBtn = (Button)mView.findViewById(R.id.ivMapBTN);
	    final RoadFloodWarn theRFW = ivWarns[arg0];
	    
	    holder.getStaNameItem().setText(theRFW.StationName);
	 
	    // Only the exact status 未警戒 counts as normal and gets the green icon. Every other value,
	    // including an empty one, is shown as 警戒中 with the red icon, and a null status would throw
	    // here.
	    if(theRFW.WarnStatus.equals("未警戒")){
	    	DataUtil.setTextViewFontColor(holder.getWarnItem(), "未警戒", context.getResources().getColor(R.drawable.normal));
	    	holder.getImgItem().setBackgroundResource(R.drawable.road_flood_green);
	    }else{
	    	DataUtil.setTextViewFontColor(holder.getWarnItem(), "警戒中", context.getResources().getColor(R.drawable.warn1));
	    	holder.getImgItem().setBackgroundResource(R.drawable.road_flood_red);
	    }
	    
	    holder.getWarnAreaItem().setText("資料時間:"+theRFW.InfoTime);
	    String allstr = "警戒值:"+theRFW.WarningLevel+"\n水深:"+theRFW.WaterInner+"\n退水時間:"+theRFW.RetreatTime;
	    holder.getResInfoItem().setText(allstr);
	    
	    // The listener is replaced on every call, so a recycled row's button always opens the map
	    // for the station it shows now.
	    theMapBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name goes into a static field rather than into the Intent, and it is set
				// before the activity is started.
				RoadFloodWarn.stStationName = theRFW.StationName;
				try {
					//建立切換頁面的 Intent
					Intent intent = new Intent();
					//設定切換的 class class名稱為 RoadFloodTainanMapActivity
					intent.setClass(context, RoadFloodTainanMapActivity.class);
					//切換至 RoadFloodTainanMapActivity
					context.startActivity(intent);
				} catch(Exception e) {
					// A failure to start the activity is only logged, and the tap then has no
					// visible effect.
					Log.e("RoadFloodCustomAdapter", e.toString());
				}
				
			}
		});

	    return mView;
	}

}
