/*
 * Binds a list of movable-pump status records to rows inflated from warn_movable_pump_detail. No
 * holder is kept, so each call looks up every child view again with findViewById. Coded fields are
 * mapped to text and colour. The warning status "運轉中" is shown red, and the connection flag picks
 * "正常" or "故障". Alarm, remote, auto and pump-open map "0" and "1". Up to eight status entries are
 * shown as green or red lights. Each row's web button starts the activity whose class name is held
 * in a string resource, passing the station name as an extra.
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

import java.util.ArrayList;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.MovablePumpStatus;

public class MovablePumpStatusAdapter extends BaseAdapter {
	private LayoutInflater myInflater;
	/**
	 * Held by reference as passed in; getCount uses its size and getView reads it by position.
	 */
	private ArrayList<MovablePumpStatus> ivList = null;
	private Context context = null;
	private final static String TAG = MovablePumpStatusAdapter.class.getSimpleName(); 
	
	
	public MovablePumpStatusAdapter(Context context, ArrayList<MovablePumpStatus> ivlist) {
		myInflater = LayoutInflater.from(context);
		this.ivList = ivlist;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row is reused as is, so every field below is set again on each call to
		// overwrite the previous position's values.
		if (convertView == null) {          
			convertView = myInflater.inflate(R.layout.warn_movable_pump_detail, null);            

		} 
		
		MovablePumpStatus movable_pump = ivList.get(position);
		
		TextView staNameTV = (TextView) convertView.findViewById(R.id.StaName);
	    staNameTV.setText(movable_pump.getPumpStationName());
		
	    
		TextView ivStatusTV = (TextView) convertView.findViewById(R.id.WarnStatus);		
		ImageView ivStatusIMG = (ImageView) convertView.findViewById(R.id.WarnStatusImg);
		
		// 運轉中為紅色, 其餘為正常色
		String staDetailStr = movable_pump.getWarnStatus();
		// Only an exact "運轉中" gets the red text and moving_pump_r; any other status uses the
		// normal colour and moving_pump_g.
		if(staDetailStr.equals("運轉中")) { 
			ivStatusTV.setTextColor(context.getResources().getColor(R.drawable.red));
			ivStatusIMG.setImageResource(R.drawable.moving_pump_r);		
		} else {
			ivStatusTV.setTextColor(context.getResources().getColor(R.drawable.normal));
			ivStatusIMG.setImageResource(R.drawable.moving_pump_g);
		}
		ivStatusTV.setText(movable_pump.getWarnStatus());
		
        // 行政區
		TextView ivDistrictTV = (TextView) convertView.findViewById(R.id.ivDistrictTV);
		ivDistrictTV.setText(movable_pump.getDistrictName());
		
		// 時間
		TextView ivDateTimeTV = (TextView) convertView.findViewById(R.id.ivDateTimeTV);
		ivDateTimeTV.setText(movable_pump.getDateTime());
		
		// 通訊狀態 true為正常通訊(黑)  false為故障(橘)  
		TextView connectionStatusTV = (TextView) convertView.findViewById(R.id.ivConnectionStatusTV);
		// A boolean flag, so there is no third case: true gives black "正常", false gives orange
		// "故障".
		if(movable_pump.isConnectionStatus()) {
			connectionStatusTV.setTextColor(context.getResources().getColor(R.drawable.black));
			connectionStatusTV.setText("正常");
		} else {
			connectionStatusTV.setTextColor(context.getResources().getColor(R.drawable.orange));
			connectionStatusTV.setText("故障");
		}	
		
		// 警報 0為正常(黑)  1為警戒(紅)
		TextView alarmTV = (TextView) convertView.findViewById(R.id.ivAlarmTV);
		// Alarm, remote, auto and pump-open fields handle only "0" and "1". Any other value is
		// shown as given in black.
		if(movable_pump.getAlarm().equals("0")) {
			alarmTV.setTextColor(context.getResources().getColor(R.drawable.black));
			alarmTV.setText("正常");
		} else if(movable_pump.getAlarm().equals("1")) {
			alarmTV.setTextColor(context.getResources().getColor(R.drawable.red));
			alarmTV.setText("警戒");
		} else {
			alarmTV.setTextColor(context.getResources().getColor(R.drawable.black));
			alarmTV.setText(movable_pump.getAlarm());
		}
		
		// 池內高程
		TextView waterInnerHeightTV = (TextView) convertView.findViewById(R.id.ivWaterInnerHeightTV);
		// Shown as the raw string, with no formatting or unit added.
		waterInnerHeightTV.setText(movable_pump.getWaterInnerHeight());
		
		// status狀態  0為綠燈  其餘為紅燈
		ImageView statusImage[] = new ImageView[8];
	    statusImage[0] = (ImageView) convertView.findViewById(R.id.ivStatus0);
	    statusImage[1] = (ImageView) convertView.findViewById(R.id.ivStatus1);
	    statusImage[2] = (ImageView) convertView.findViewById(R.id.ivStatus2);
	    statusImage[3] = (ImageView) convertView.findViewById(R.id.ivStatus3);
	    statusImage[4] = (ImageView) convertView.findViewById(R.id.ivStatus4);
	    statusImage[5] = (ImageView) convertView.findViewById(R.id.ivStatus5);
	    statusImage[6] = (ImageView) convertView.findViewById(R.id.ivStatus6);
	    statusImage[7] = (ImageView) convertView.findViewById(R.id.ivStatus7);
	    
	    // Shows one light slot per status entry and hides the rest with GONE so they take no
	    // space. Example: 3 entries leave slots 0 to 2 visible and 3 to 7 gone. This also clears
	    // extra lights left over on a recycled row.
	    for(int i = 0; i < statusImage.length; i++) {
	    	if(i < movable_pump.getStatus().length) {
	    		statusImage[i].setVisibility(View.VISIBLE);
	    	} else {
	    		statusImage[i].setVisibility(View.GONE);
	    	}
	    }
	    
		// Status entries index statusImage directly, so the status array must have at most eight
		// entries.
		for(int i = 0; i < movable_pump.getStatus().length; i++) {
			// Only "0" gives green_light; any other value, including an empty string, gives
			// red_light.
			if(movable_pump.getStatus()[i].equals("0")) {
				statusImage[i].setImageResource(R.drawable.green_light);			
			} else {
				statusImage[i].setImageResource(R.drawable.red_light);	
			}
		}	
		
		
		// 開關現場或遠端
		TextView remoteStatusTV = (TextView) convertView.findViewById(R.id.ivRemoteStatusTV);
		if(movable_pump.getRemoteStatus().equals("0")) {
			remoteStatusTV.setTextColor(context.getResources().getColor(R.drawable.black));
			remoteStatusTV.setText("現場");
		} else if(movable_pump.getRemoteStatus().equals("1")) {
			remoteStatusTV.setTextColor(context.getResources().getColor(R.drawable.red));
			remoteStatusTV.setText("遠端");
		} else {
			remoteStatusTV.setTextColor(context.getResources().getColor(R.drawable.black));
			remoteStatusTV.setText(movable_pump.getRemoteStatus());
		}
		 
		// 開關自動或手動
		TextView autoStatusTV = (TextView) convertView.findViewById(R.id.ivAutoStatusTV);
		if(movable_pump.getAutoStatus().equals("0")) {
			autoStatusTV.setTextColor(context.getResources().getColor(R.drawable.black));
			autoStatusTV.setText("自動");
		} else if(movable_pump.getAutoStatus().equals("1")) {
			autoStatusTV.setTextColor(context.getResources().getColor(R.drawable.red));
			autoStatusTV.setText("手動");
		} else {
			autoStatusTV.setTextColor(context.getResources().getColor(R.drawable.black));
			autoStatusTV.setText(movable_pump.getAutoStatus());
		}
		
		// 運轉狀態
		TextView pumpOpenTV = (TextView) convertView.findViewById(R.id.ivPumpOpenTV);
		if(movable_pump.getPumpOpen().equals("0")) {
			pumpOpenTV.setTextColor(context.getResources().getColor(R.drawable.black));
			pumpOpenTV.setText("停止");
		} else if(movable_pump.getPumpOpen().equals("1")) {
			pumpOpenTV.setTextColor(context.getResources().getColor(R.drawable.red));
			pumpOpenTV.setText("啟動");
		} else {
			pumpOpenTV.setTextColor(context.getResources().getColor(R.drawable.black));
			pumpOpenTV.setText(movable_pump.getPumpOpen());
		}
		
		// =================站名=========是要給webButton的param用的======================
		final String stName = movable_pump.getPumpStationName();
		Log.i(TAG, "stName="+stName);		
		// web Button
	    Button webControlButton = (Button) convertView.findViewById(R.id.webButtonSelector);
	    webControlButton.setOnClickListener(new Button.OnClickListener() {
		    public void onClick(View v) {		
		    	// The resource holds a class name resolved with Class.forName at click time. If no
		    	// such class exists, the error is logged and nothing is started.
		    	String  target =  context.getResources().getString(R.string.MapForMovablePumpActivity) ;
				try {
					Intent intent = new Intent();
					intent.setClass(context, Class.forName(target));
					
					// The receiving activity reads the station under the key "click_st_name".
					intent.putExtra("click_st_name", stName);
					
					// Started from the context given to the adapter.
					context.startActivity(intent);			
				} catch (ClassNotFoundException e) {
					Log.e(TAG, e.toString());
				}
		    }
		});
	    
				
		return convertView;
	}

}
