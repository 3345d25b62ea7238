/*
 * Builds a titled page inside a parent ActivityGroup. Callers add content with
 * setAbstractContentView and can make any text view open another activity in the parent's
 * empty_active_group container. That swap clears the container, starts className under the id
 * "SubBActivity" with CLEAR_TOP and the given extras, and then stretches the new page to fill the
 * space. The screen finishes when the shared finish broadcast carries msg "exit".
 */
package tw.gov.melvaren.pro.template;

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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;

public class OneTitleTemplate extends ActivityGroup{
	private static final String TAG = OneTitleTemplate.class.getSimpleName();
	private String sourceFullClassName = "";
	private Bundle back_bundle = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout by id directly rather than inflating through the parent. It uses the
		// same survey_project_template layout as SurveyHSProjectTemplate.
		setContentView(R.layout.survey_project_template);
	}
	
	public void setAbstractContentView(int view_id){
		LinearLayout ContentLayout = (LinearLayout)findViewById(R.id.ContentLayout);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(view_id, null);
		ContentLayout.addView(view);
	}
	
	/**
	 * This overloads Activity.setTitle(CharSequence) instead of overriding it. A String argument
	 * reaches this method and sets the Title text view, while a CharSequence-typed argument still
	 * goes to the window title.
	 */
	public void setTitle(String title){
		((TextView)findViewById(R.id.Title)).setText(title);
	}
	
	/**
	 * Any failure, such as an unresolved className, is only logged. If it comes after
	 * removeAllViews, the container stays empty.
	 */
	public void setListener(TextView targetTextView, final String className, final Bundle bundle){

		targetTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
		            LinearLayout childView = (LinearLayout) getParent().getWindow()
		                    .findViewById(R.id.empty_active_group);
		            childView.removeAllViews();
		            Intent intent = new Intent(v.getContext(), Class
		                    .forName(className));
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent.putExtras(bundle);
		            View view = ((ActivityGroup) getParent())
		                    .getLocalActivityManager().startActivity("SubBActivity",
		                            intent).getDecorView();

		            childView.addView(view);
		            
		            // 讓子頁面填滿容器
		            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		            params.width = WindowManager.LayoutParams.MATCH_PARENT;
		            params.height = WindowManager.LayoutParams.MATCH_PARENT;    
		            view.setLayoutParams(params);

		        } catch (Exception ex) {
		        	Log.e("exampleTag", ex.toString());
		        }
				
			}
		});
	}
	
	public void setBackActivity(String sourceFullClassName, Bundle back_bundle) {
		this.sourceFullClassName = sourceFullClassName;
		this.back_bundle = back_bundle;
	}
	
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("msg").equals("exit")) {
				finish();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

	private boolean receiverRegistered = false;

	@Override
	public void onResume(){
		super.onResume();
		if (receiverRegistered) return;
		// Registers at the first resume, until onDestroy, for the finish action that all the
		// templates share. The receiver calls equals on the "msg" extra directly.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("tw.gov.melvaren.pro.activity.finish");
		registerReceiver(broadcastReceiver, intentFilter);
		receiverRegistered = true;
	}

	@Override
	protected void onDestroy() {
		if (receiverRegistered) unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

}
