/*
 * Builds a page inside a parent ActivityGroup with a menu button, refresh button, title, one
 * spinner, a column-name row and a content area. It hands each of those views to callers through a
 * fresh lookup by id. Callers fill the page by passing a layout id to setAbstractContentView once
 * onCreate has set the content view. It finishes itself when the shared finish broadcast carries
 * msg "exit".
 */
package tw.gov.melvaren.pro.template;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;

public class OneSpinnerTemplate extends ActivityGroup{
	public static final String KEY = "key";
	private static final String TAG = OneSpinnerTemplate.class.getSimpleName();
	private String sourceFullClassName = "";
	private Bundle back_bundle = null;

	private boolean isOpenPop = false;
    private PopupWindow window;
    private ListView list;
    private ImageView arrow;
    
	private int window_width = 0, window_height = 0;
	Context mContext;
	
	MenuButtonCustomAdapter menubutton_adapter = null;
	
	ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflates through the parent's context, so getParent() must be non-null and this screen
		// has to run inside an ActivityGroup.
		View view = LayoutInflater.from(this.getParent())
        .inflate(R.layout.one_spinner_template, null);

		setContentView(view);
	}
	

	
	/**
	 * Each call appends another inflated view to ContentLayout rather than replacing one.
	 * Inflating with a null parent drops the root's layout_ attributes.
	 */
	public void setAbstractContentView(int view_id){
		LinearLayout ContentLayout = (LinearLayout)findViewById(R.id.ContentLayout);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(view_id, null);
		ContentLayout.addView(view);
	}
	
	public Button getMenuButton(){
		return (Button)findViewById(R.id.menuButtonSelector);
	}
	
	public Button getRefreshButton(){
		return (Button)findViewById(R.id.refreshButtonSelector);
	}
	
	public TextView getMenuTitle(){
		return (TextView)findViewById(R.id.menuTitle);
	}
	
	public void setMenuTitle(String menutitle){
		((TextView)findViewById(R.id.menuTitle)).setText(menutitle);
	}
	
	/**
	 * Returns null if the layout has no oneSpinner or onCreate has not run yet.
	 */
	public Spinner getOneSpinner(){
		return (Spinner) findViewById(R.id.oneSpinner);
	}
	
	public LinearLayout getColumnNameLayout(){
		return (LinearLayout) findViewById(R.id.ColumnNameLayout);
	}

	public void setBackActivity(String sourceFullClassName, Bundle back_bundle) {
		this.sourceFullClassName = sourceFullClassName;
		this.back_bundle = back_bundle;
	}
	
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Senders must include a "msg" extra, because equals is called on it directly. Any
			// value other than "exit" is ignored.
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

	/**
	 * Registers at the first resume, until onDestroy, for the action shared by the other
	 * templates, so one broadcast can close them together.
	 */
	public void onResume(){
		super.onResume();
		if (receiverRegistered) return;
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
