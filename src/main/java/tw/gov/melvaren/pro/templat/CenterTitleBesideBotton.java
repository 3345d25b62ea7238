/*
 * Runs a screen inside a parent ActivityGroup. onCreate installs a layout with a title, left and
 * right labels and a content area, and the setters fill those views by id. A click or the back key
 * clears the parent's empty_active_group box, starts an activity class in the parent's local
 * activity manager under the id "SubBActivity", and puts that activity's decor view into the box
 * at full size. The back key needs setBackActivity to have run first, and a broadcast whose msg is
 * "exit" finishes the screen.
 */
package tw.gov.melvaren.pro.templat;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;

public class CenterTitleBesideBotton extends ActivityGroup  {

	private String sourceFullClassName = "";
	private Bundle  back_bundle = null ;
	
	@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.center_title_beside_botton);
    
  }
/**
 * Needs the layout from onCreate, or ContentLayout is not found. Inflating with a null root drops
 * the layout_* attributes of the resource's root view, and each call appends one more child
 * instead of replacing the content.
 */
public void setAbstractContentView(int resId){
	
	
	LinearLayout content = (LinearLayout) findViewById(R.id.ContentLayout);

	LayoutInflater inflater = (LayoutInflater) this.getSystemService
	
	(Context.LAYOUT_INFLATER_SERVICE);
	 
	 View base = inflater.inflate(resId, null);
	 
	content.addView(base);

}
public void setTitle(String Title){
	
	TextView title = (TextView) findViewById(R.id.Title);  
	title.setText(Title);
}

public void setLeftBtnTitle(String Title){
	
	TextView leftBtn = (TextView) findViewById(R.id.LeftBtn);  
	leftBtn.setText(Title);
}

public TextView getLeftBtn(){
	
	return (TextView) findViewById(R.id.LeftBtn);
}

public void setRightBtnTitle(String Title){
	
	TextView rightBtn = (TextView) findViewById(R.id.RightBtn);  
	rightBtn.setText(Title);
}

public TextView getRightBtn(){
	
	return  (TextView) findViewById(R.id.RightBtn);
}

/**
 * className must be a fully qualified name that Class.forName can load, and this activity must be
 * hosted by an ActivityGroup whose window has a LinearLayout with id empty_active_group; any
 * failure is caught and only logged.
 */
public void setListener(TextView target, final String className, final Bundle bundle)
{
		
	target.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{
				
				LinearLayout activitybox;
				activitybox = (LinearLayout)((ActivityGroup) getParent()).getWindow().findViewById(R.id.empty_active_group);
				// Emptied before the new activity starts, so only the incoming page's view stays
				// in the box.
				activitybox.removeAllViews();
				Intent intent = new Intent(v.getContext(), Class.forName(className));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				intent.putExtras(bundle);
				Window localActivityWindow = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("SubBActivity",intent);
				View subView = localActivityWindow.getDecorView();
				activitybox.addView(subView);
				// The cast expects LinearLayout params on the decor view once it is in the box;
				// both sizes are then set so the page fills the box.
				LinearLayout.LayoutParams  params = (LinearLayout.LayoutParams) subView.getLayoutParams();
				params.width = LinearLayout.LayoutParams.FILL_PARENT;
				params.height = LinearLayout.LayoutParams.FILL_PARENT;
				subView.setLayoutParams(params);
			}
			catch (Exception e) 
			{
				Log.e("iisi", e.toString());
			}
			
		}
	});
}
/**
 * Only stores the values for onKeyDown. If it is never called the name stays empty, Class.forName
 * fails there, and back falls through to the default handling.
 */
public void setBackActivity(String fullActivityName , Bundle bundle){
	
	this.sourceFullClassName = fullActivityName;
	this.back_bundle = bundle;
	
	
}

/**
 * Replaces the previous page in the parent group and consumes the key; only when that fails does
 * the default back handling run.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) 
{
	// 攔截按下 【返回鍵】 的動作，使用自訂義的動作
  if(keyCode==KeyEvent.KEYCODE_BACK){
	  	try
		{
			
	  	LinearLayout activitybox;
		activitybox = (LinearLayout)((ActivityGroup) getParent()).getWindow().findViewById(R.id.empty_active_group);
		activitybox.removeAllViews();
		Intent intent = new Intent(CenterTitleBesideBotton.this, Class.forName(sourceFullClassName));
		intent.putExtras(back_bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		//將Activity顯示在Group裡
		Window localActivityWindow = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("SubBActivity",intent);			
		//將Activity顯示在Group裡
		View subView = localActivityWindow.getDecorView();
		activitybox.addView(subView);
		LinearLayout.LayoutParams  params = (LinearLayout.LayoutParams) subView.getLayoutParams();
		params.width = LinearLayout.LayoutParams.FILL_PARENT;
		params.height = LinearLayout.LayoutParams.FILL_PARENT;
		subView.setLayoutParams(params);
		// Consuming the key keeps the default back action from also running after the page swap.
		return true;
	}
	catch (Exception e) 
	{
		Log.e("iisi", e.toString());
	}
   }
  return super.onKeyDown(keyCode, event);
}



/**
 * Finishes only when the msg extra is "exit"; any other value leaves the screen open.
 */
private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		String string = intent.getStringExtra("msg");
		if(string.equals("exit"))
		{
			CenterTitleBesideBotton.this.finish();
		}
	}
};

private boolean receiverRegistered = false;

@Override
public void onResume() {
	super.onResume();
	// onResume runs on each return to the foreground, so this flag keeps the same receiver from
	// being registered again.
	if (receiverRegistered) return;
	// The receiver is registered at the first resume and unregistered in onDestroy.
	IntentFilter filter = new IntentFilter();
	filter.addAction("tw.gov.melvaren.pro.activity.finish");
	registerReceiver(broadcastReceiver, filter);
	receiverRegistered = true;
}

@Override
protected void onDestroy() {
	// Guarded because unregistering a receiver that was never registered throws
	// IllegalArgumentException, which would happen if the activity is destroyed before its first
	// resume.
	if (receiverRegistered) unregisterReceiver(broadcastReceiver);
	super.onDestroy();
}


}
