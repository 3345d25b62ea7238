/*
 * Runs a screen inside a parent ActivityGroup, with a layout holding a title, one back label and a
 * content area that the setters fill by id after onCreate. Clicks wired by setListener clear the
 * parent's empty_active_group box and show a newly started activity there under the id
 * "SubBActivity". The first back key-down is swallowed, and a broadcast whose msg is "exit"
 * finishes the screen.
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

public class OneTitleContainOneBtn extends ActivityGroup {

	private String sourceFullClassName = "";
	private Bundle  back_bundle = null ;
	
	@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.one_title_contain_one_btn);
    
  }
/**
 * Inflating with a null root ignores the layout_* attributes of the resource's root view, and each
 * call appends one more child to ContentLayout.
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
public void setBackBtnTitle(String Title){
	
	TextView backBtn = (TextView) findViewById(R.id.BackBtn);  
	backBtn.setText(Title);
}
public TextView getBackBtn(){
	
	return (TextView) findViewById(R.id.BackBtn);
}
/**
 * The parent must be an ActivityGroup whose window has a LinearLayout with id empty_active_group;
 * a failed cast, lookup or class load is caught and only logged.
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
				activitybox.removeAllViews();
				Intent intent = new Intent(v.getContext(), Class.forName(className));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				intent.putExtras(bundle);
				Window localActivityWindow = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("SubBActivity",intent);
				View subView = localActivityWindow.getDecorView();
				activitybox.addView(subView);
				// Resized after addView so the new page fills the box in both directions.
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
public void setBackActivity(String fullActivityName , Bundle bundle){
	
	this.sourceFullClassName = fullActivityName;
	this.back_bundle = bundle;
	
	
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) 
{
	// 攔截第一次按下【返回鍵】的動作，不做任何處理
  if(keyCode==KeyEvent.KEYCODE_BACK){
	  	try
		{
			// A held key sends repeated key-down events: the first has repeat count 0 and is
			// swallowed here, while later ones with counts 1, 2 and so on reach the default
			// handling.
			if (event.getRepeatCount() == 0)
			{
				// Returning true marks the event as handled, so the default back handling does not
				// run for it.
				return true;
			}
		}
		catch (Exception e) 
		{
			Log.e("iisi", e.toString());
		}
    
   }
  // Keys other than back, and repeated back events, are handled by the default implementation.
  return super.onKeyDown(keyCode, event);
}

private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		String string = intent.getStringExtra("msg");
		// Any msg other than "exit" leaves the screen open.
		if(string.equals("exit"))
		{
			OneTitleContainOneBtn.this.finish();
		}
	}
};

private boolean receiverRegistered = false;

@Override
public void onResume() {
	super.onResume();
	// Without this flag, each later resume would register the same receiver again.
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
	// IllegalArgumentException.
	if (receiverRegistered) unregisterReceiver(broadcastReceiver);
	super.onDestroy();
}

}
