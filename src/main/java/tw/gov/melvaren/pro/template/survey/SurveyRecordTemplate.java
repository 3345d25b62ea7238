/*
 * Base screen for survey record lists: it loads a shared frame layout and looks up the title, the
 * uploaded/not-uploaded filter buttons and the delete, upload and select-all buttons. A subclass
 * supplies its list body through setAbstractContentView and sets the header through setTitle. The
 * class also offers a connectivity check and a logout menu entry that clears the stored login
 * fields and returns to LoginActivity.
 */
package tw.gov.melvaren.pro.template.survey;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.LoginActivity;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;

public class SurveyRecordTemplate extends FragmentActivity {
	public Context mCtx;
	public ListView mainListView;
	public TextView title_textView;
	public Button yesUploadBtn,noUploadBtn,deleteBtn,uploadBtn,selectAllBtn;
	public TextView yesUploadBtnText,noUploadBtnText;
	private String sourceFullClassName = "";
	private Bundle back_bundle = null;
	private boolean bitmap_recycle = false;
	
	private static final String TAG = SurveyRecordTemplate.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		mCtx = this;
		setContentView(R.layout.survey_record_template);
		// Must follow setContentView, because every lookup in setUI depends on the frame layout.
		setUI();
	}
	
	private void setUI() {
		title_textView = (TextView)findViewById(R.id.title);
		yesUploadBtn = (Button) findViewById(R.id.yesUploadBtn);
		yesUploadBtnText = (TextView) findViewById(R.id.yesUploadBtnText);
		noUploadBtn = (Button) findViewById(R.id.noUploadBtn);
		noUploadBtnText = (TextView) findViewById(R.id.noUploadBtnText);
		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		uploadBtn = (Button) findViewById(R.id.uploadBtn);
		selectAllBtn = (Button) findViewById(R.id.selectAllBtn);
	}

	/**
	 * Inflates the given layout and appends it to ContentLayout. mainListView is null unless that
	 * layout contains MainListView.
	 */
	public void setAbstractContentView(int id) {
	
		//get the ContentViewLayout in the main_list.xml
		LinearLayout container = (LinearLayout) findViewById(R.id.ContentLayout);
		//get the list
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container.addView(inflater.inflate(id, null));
		mainListView= (ListView) findViewById(R.id.MainListView);
	}

	/**
	 * An overload taking a String. It needs setUI from onCreate to have run first, or
	 * title_textView is null.
	 */
	public void setTitle(String title) {
		title_textView.setText(title);

	}
	
	public boolean checkInternetConnection() {
		boolean isConnected = false;
		NetworkInfo mInfo;
		ConnectivityManager mConnection;
		mConnection = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 這行程式須配合 access_network_state 這 Permission
		mInfo = mConnection.getActiveNetworkInfo();

		// No active network gives false. Otherwise the result is true only when that network
		// reports it is connected.
		if (mInfo == null)
			isConnected = false;
		else {
			// 確定手機已與網路連接
			if (mInfo.isConnected() == true)
				isConnected = mInfo.isConnected();
		} // end else
		return isConnected;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is only logged, and the default handling below still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "按了 KEYCODE_BACK");		
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			Log.i(TAG, "↑ 橫排");
		}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			Log.i(TAG, "↑ 直排");
		}else {
			Log.i(TAG, "↑ 雜排");
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 4 is the id that onOptionsItemSelected treats as logout.
		menu.add(0, 4, 0, getResources().getString(R.string.menu_logout)).setIcon(android.R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();				
		// Logout overwrites account, name, type and department with empty strings before opening
		// LoginActivity.
		switch (item.getItemId()) {
			//開啟登出
			case 4:
						//清空紀錄
						SharedPreferencesModal.saveSharedPreferences(this, "account", "");	
						SharedPreferencesModal.saveSharedPreferences(this, "name", "");
						SharedPreferencesModal.saveSharedPreferences(this, "type", "");
						SharedPreferencesModal.saveSharedPreferences(this, "department", "");
						
						intent = new Intent();
						intent.setClass(this, LoginActivity.class);
						startActivity(intent);
						// Finishing removes this screen, so Back from the login screen cannot
						// return here.
						this.finish();
						break;
			}
		return super.onOptionsItemSelected(item);			
	}
}
