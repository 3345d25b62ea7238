/*
 * Runs a screen inside a parent ActivityGroup, with a layout holding a title, back, left, right
 * and center labels and a content area. The setters look those views up by id, so they work only
 * after onCreate has set the layout. Clicks wired by setListener, and the back key once
 * setBackActivity has stored a target, clear the parent's empty_active_group box and show a newly
 * started activity there under the id "SubBActivity". A broadcast whose msg is "exit" finishes the
 * screen.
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

public class OneTitleContainFourBtn extends ActivityGroup {

	private String sourceFullClassName = "";
	private Bundle  back_bundle = null ;
	
	@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.one_title_contain_four_btn);
    
  }
/**
 * Inflates with a null root, so the layout_* attributes on the resource's root view are ignored,
 * and each call adds another child to ContentLayout rather than replacing what is there.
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
/**
 * Looks the label up again on each call instead of keeping a field, so it returns null if called
 * before onCreate.
 */
public TextView getBackBtn(){
	
	return (TextView) findViewById(R.id.BackBtn);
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
	
	return (TextView) findViewById(R.id.RightBtn);
}

public void setCenterBtnTitle(String Title){
	
	TextView centerBtn = (TextView) findViewById(R.id.CenterBtn);  
	centerBtn.setText(Title);
}
public TextView getCenterBtn(){
	
	return (TextView) findViewById(R.id.CenterBtn);
}
/**
 * The class is resolved only when the label is clicked, so a wrong className surfaces as a logged
 * ClassNotFoundException at click time, not here. The same bundle object is attached on every
 * click.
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
				// Cleared first so the previous page's view does not stay beside the new one in
				// the box.
				activitybox.removeAllViews();
				Intent intent = new Intent(v.getContext(), Class.forName(className));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				intent.putExtras(bundle);
				// Each start uses the same id, so every navigation targets the same entry in the
				// parent's local activity manager.
				Window localActivityWindow = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("SubBActivity",intent);
				View subView = localActivityWindow.getDecorView();
				activitybox.addView(subView);
				// The decor view is widened to fill the box in both directions once it has been
				// added.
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
 * The stored class name starts out empty; until this is called, Class.forName fails on back and
 * the default handling runs.
 */
public void setBackActivity(String fullActivityName , Bundle bundle){
	
	this.sourceFullClassName = fullActivityName;
	this.back_bundle = bundle;
	
	
}
/**
 * On back, loads the saved source activity into the parent group and consumes the key; only when
 * that fails does the default handling run.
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
		// Built from this activity rather than a view, because the key event carries no clicked
		// view.
		Intent intent = new Intent(OneTitleContainFourBtn.this, Class.forName(sourceFullClassName));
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
		// Returning true stops the default back handling from running after the swap.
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
 * Reads the msg extra of each finish broadcast and finishes the screen only on "exit".
 */
private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		String string = intent.getStringExtra("msg");
		if(string.equals("exit"))
		{
			OneTitleContainFourBtn.this.finish();
		}
	}
};

private boolean receiverRegistered = false;

@Override
public void onResume() {
	super.onResume();
	// Stops a second registration of the same receiver when the activity resumes again.
	if (receiverRegistered) return;
	// The receiver is registered at the first resume and unregistered in onDestroy.
	IntentFilter filter = new IntentFilter();
	filter.addAction("tw.gov.melvaren.pro.activity.finish");
	registerReceiver(broadcastReceiver, filter);
	receiverRegistered = true;
}

@Override
protected void onDestroy() {
	// Skipped when onResume never ran, since unregistering an unregistered receiver throws
	// IllegalArgumentException.
	if (receiverRegistered) unregisterReceiver(broadcastReceiver);
	super.onDestroy();
}

}
