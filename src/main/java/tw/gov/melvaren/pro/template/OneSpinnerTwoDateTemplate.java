/*
 * Builds a page inside a parent ActivityGroup with a title, menu and refresh buttons, one spinner,
 * start and end date fields, a search image and a content area. Each getter looks its view up by
 * id in the inflated layout. Callers must wait until onCreate has set the layout before they use
 * the getters or add content through setAbstractContentView. It finishes itself when the shared
 * finish broadcast arrives with msg "exit".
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
import android.widget.EditText;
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

public class OneSpinnerTwoDateTemplate extends ActivityGroup{
	static final int DATE_DIALOG_ID = 999;
	public static final String KEY = "key";
	private static final String TAG = OneSpinnerTwoDateTemplate.class.getSimpleName();
	private String sourceFullClassName = "";
	private Bundle back_bundle = null;

	private boolean isOpenPop = false;
    private PopupWindow window;
    private ListView list;
    private ImageView arrow;
    
	private int window_width = 0, window_height = 0;
	Context mContext;

	private int year;
	private int month;
	private int day;
	
	MenuButtonCustomAdapter menubutton_adapter = null;
	
	ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Uses the parent's context to inflate, so this class only works when started as a child
		// of an ActivityGroup.
		View view = LayoutInflater.from(this.getParent())
        .inflate(R.layout.one_spinner_twodate_template, null);

		setContentView(view);
	}
	
	/**
	 * Appends the inflated layout to ContentLayout. Calling it twice stacks both views, and the
	 * root's layout_ attributes are dropped because the parent is null.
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
	
	public Spinner getOneSpinner(){
		return (Spinner) findViewById(R.id.oneSpinner);
	}
	
	/**
	 * The start and end date fields are plain EditTexts returned as they are. No date format or
	 * ordering between them is enforced here.
	 */
	public EditText getSdate(){
		return (EditText) findViewById(R.id.sdate);
	}

	public EditText getEdate(){
		return (EditText) findViewById(R.id.edate);
	}
	
	public ImageView getSearch(){
		return (ImageView) findViewById(R.id.search);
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
			// Calls equals on the "msg" extra directly, so broadcasts on this action must carry
			// it. Only "exit" finishes the screen.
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
	 * Registers at the first resume, until onDestroy, for the same finish action that the sibling
	 * templates listen to.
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
