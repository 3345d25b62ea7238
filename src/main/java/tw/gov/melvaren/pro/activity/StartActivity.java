/*
 * Serves as the main menu screen. On creation it shows the installed version and shows or hides
 * menu buttons and rows based on permission flags in shared preferences. It then either rebuilds
 * only the menu table or wipes and reseeds all local SQLite tables from string-array resources,
 * depending on whether this is the first run and whether the version code changed. It registers
 * for Firebase push when the "isFCMPush" preference is empty, stores the current version code for
 * the next start, clears saved screen-selection preferences, shows news, and checks a server for a
 * newer version when a network is available. Button clicks are routed by view tag to feature
 * activities, and two AsyncTasks do the network work off the UI thread, each holding a progress
 * dialog from onPreExecute until onPostExecute.
 */
package tw.gov.melvaren.pro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.TNFirebaseMessagingService;
import tw.gov.melvaren.pro.activity.floodinspect.FloodInspectActivity;
import tw.gov.melvaren.pro.activity.hsinspect.HSInspectByYearActivity;
import tw.gov.melvaren.pro.activity.ppinspect.PPInspectActivity;
import tw.gov.melvaren.pro.activity.query.InDisasterQueryActivity;
import tw.gov.melvaren.pro.activity.rcm.RCMInspectActivity;
import tw.gov.melvaren.pro.activity.sanpody.SanPoDyMainActivity;
import tw.gov.melvaren.pro.activity.survey.SurveyProjectActivity;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.Administrative;
import tw.gov.melvaren.pro.data.sqldata.AdministrativeInfo;
import tw.gov.melvaren.pro.data.sqldata.DuringTime;
import tw.gov.melvaren.pro.data.sqldata.HSDetentionpondInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSEmbankmentInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSFloodfacilitiesInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSGabionRevetmentInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSHybridDrainageInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSSplashWallInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSWaterGateInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.data.sqldata.News;
import tw.gov.melvaren.pro.data.sqldata.PPInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.PumpInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.RCMInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.River;
import tw.gov.melvaren.pro.data.sqldata.RiverInfo;
import tw.gov.melvaren.pro.data.sqldata.SanPoDyMDInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.SanPoDySWCBInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.SanPoDyoutlawInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.SurveyProjRecord;
import tw.gov.melvaren.pro.datatype.HSInspectProject;
import tw.gov.melvaren.pro.datatype.SanPoDyProject;
import tw.gov.melvaren.pro.util.AppLocation;

/**
 * 選單頁
 * 
 */
public class StartActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "StartActivity";
	/**
	 * Item ids for the options menu, counted up from Menu.FIRST so they stay distinct;
	 * onCreateOptionsMenu adds them and onOptionsItemSelected switches on them.
	 */
	public static final int MENU_ABOUT = Menu.FIRST;
	public static final int MENU_QUIT = Menu.FIRST+1;
	public static final int MENU_FREASH = Menu.FIRST+2;
	public static final int MENU_LOUOUT = Menu.FIRST+3;

	// 版本號碼
	private int versionCode = 0;
	// 定位class
	private LocationManager locMan=null;
	/**
	 * Feature buttons are looked up in setUI, which registers this activity as their click
	 * listener; onClick tells them apart by view tag, not by these fields.
	 */
	private Button ivSurveyBtn	;
	private Button ivInDisasterQueryBtn;
	private Button ivFloodInspectBtn;
	private Button ivTNWaterBtn;
	private Button ivPPInspectBtn;
	private Button ivLBSBtn;
	private Button ivRemoteEnginneringBtn;
	private Button ivHSInspectBtn;
	private Button ivSanPoDyInspectBtn;
	/**
	 * Row for the periodic inspection feature, removed from the layout when "isPeriodicInspect" is
	 * not "true".
	 */
	private LinearLayout hslayout;
	/**
	 * Removed from the layout when "isUnderPrivileged" is not "true".
	 */
	private LinearLayout linearLayout;
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, since setUI and the version
		// label both look up its views.
		setContentView(R.layout.main_menu);


		// The label shows versionName, the human-readable version, while the update check further
		// down compares the integer versionCode.
		TextView versionTV = findViewById(R.id.ivVersionTV);
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionTV.setText("版本資訊:" + version);
		} catch (PackageManager.NameNotFoundException e) {
			// If package info cannot be read, only a log entry is made and the label keeps
			// whatever text the layout gave it.
			Log.e(TAG,e.toString());
		}
		// Tapping the version label starts another version check, but only while a network
		// connection is up.
		versionTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(checkInternetConnection())
				{
					new CheckVersionAsyncTask().execute();
				}
			}
		});
		// Buttons are hidden by permission flags before any database work, so the menu reflects
		// the stored account rights from the start.
		setUI();
		//若非第一次使用，則載入資料庫則更新Menu Button快捷列即可。
		String isFirstUse = SharedPreferencesModal.getSharedPreferences(this, "isFirstUse");

		//先取得現在的版本號碼
		try {
			// If this lookup fails, versionCode stays 0, which makes the stored comparison below
			// mismatch and forces a full reset.
			versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			Log.i(TAG,"versionCode="+versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A non-empty "isFirstUse" means a previous start finished initSQLite(true). Example:
		// stored "versionCode" is "12" and the installed code is 12, so only updateSQLite runs; if
		// the installed code is 13, initSQLite(true) wipes and reloads every table.
		if( isFirstUse!=null && !isFirstUse.equals("")){
			Log.i(TAG, "非第一次使用,isFirstUse="+isFirstUse);
			String oldVersionCode = SharedPreferencesModal.getSharedPreferences(StartActivity.this, "versionCode");
			Log.i(TAG, "Old version code:"+oldVersionCode);

			//版本號碼與舊的相同時只更新選單，否則全部重新初始化
			if(oldVersionCode!=null && !oldVersionCode.equals("") && versionCode == Integer.parseInt(oldVersionCode)){
				// Same version: only the menu-button table is rebuilt, so inspection records kept
				// in the other tables survive.
				updateSQLite();
			}else{
				initSQLite(true);
			}
		}else{
			//初始化資料庫
			Log.i(TAG, "是第一次使用,isFirstUse="+isFirstUse);
			// First run: every table is created and seeded, and initSQLite sets "isFirstUse" so
			// the next start takes the branch above.
			initSQLite(true);
		}

		// Push registration runs only when this preference is empty.
		String isFCMPush = SharedPreferencesModal.getSharedPreferences(this, "isFCMPush");
		if(isFCMPush.equals("")) {
			registerPush();



		}


		//紀錄現在版本，當下次開桌時觀察有沒有新版本。
		SharedPreferencesModal.saveSharedPreferences(this, "versionCode", versionCode+"");

        //to  chang reception
		SharedPreferencesModal.saveSharedPreferences(this, "city", "");
		// These selection keys are emptied on every start so later screens open with no remembered
		// city, area or spinner position.
		SharedPreferencesModal.saveSharedPreferences(this, "area", "");
		SharedPreferencesModal.saveSharedPreferences(this, "region_area_spinner_position", "");
		SharedPreferencesModal.saveSharedPreferences(this, "valley_spinner_position", "");
		SharedPreferencesModal.saveSharedPreferences(this, "wst_basin_spinner_position", "");
		SharedPreferencesModal.saveSharedPreferences(this, "drain_spinner_position", "");
		//to  chang news
		SharedPreferencesModal.saveSharedPreferences(this, "news_spinner_position", "");
		//to  chang is_enter_tab_group yes ,no
		SharedPreferencesModal.saveSharedPreferences(this, "is_enter_tab_group", "");
		// Navigation markers are also reset here; onClick sets "is_enter_tab_group" again when a
		// feature is opened.
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", "");


		// The news popup is shown on every start, after the database work above has run.
		new ShowNews(this).show_about_news();

		if(checkInternetConnection())
		{
			// Version check on start; skipped without a network, and the label tap above can run
			// it later.
			new CheckVersionAsyncTask().execute();
		}
	}

	private void setUI()
	{
		// Each button id must exist in main_menu, or setOnClickListener below would fail on a null
		// view.
		ivSurveyBtn	=  findViewById(R.id.ivSurveyBtn) ;
		ivFloodInspectBtn =  findViewById(R.id.ivFloodInspectBtn);
		ivTNWaterBtn = findViewById(R.id.ivTNWaterBtn);
		ivInDisasterQueryBtn =  findViewById(R.id.ivInDisasterQueryBtn);
		ivPPInspectBtn = findViewById(R.id.ivPPInspectBtn);
		ivLBSBtn = findViewById(R.id.ivLBSBtn);
		ivRemoteEnginneringBtn = findViewById(R.id.ivRemoteEngineeringBtn);
		ivHSInspectBtn = findViewById(R.id.ivHSInspectBtn);
		ivSanPoDyInspectBtn = findViewById(R.id.ivSanPoDyBtn);
		hslayout = (LinearLayout)findViewById(R.id.hslayout);
		linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		ivSurveyBtn.setOnClickListener(this);
		ivFloodInspectBtn.setOnClickListener(this);
		ivTNWaterBtn.setOnClickListener(this);
		ivInDisasterQueryBtn.setOnClickListener(this);
		ivLBSBtn.setOnClickListener(this);
		ivPPInspectBtn.setOnClickListener(this);
		ivRemoteEnginneringBtn.setOnClickListener(this);
		ivHSInspectBtn.setOnClickListener(this);
		ivSanPoDyInspectBtn.setOnClickListener(this);
		// Each flag must be exactly "true" to keep its feature visible; an empty or other value
		// hides it. Buttons use INVISIBLE, so their space is kept, while whole rows use GONE and
		// give up their space.
		if(!SharedPreferencesModal.getSharedPreferences(StartActivity.this, "isWater").equals("true"))
		{
			ivTNWaterBtn.setVisibility(Button.INVISIBLE);
		}
		if(!SharedPreferencesModal.getSharedPreferences(StartActivity.this, "isInspect").equals("true"))
		{
			ivSurveyBtn.setVisibility(Button.INVISIBLE);
		}
		// The second row is removed only when none of its three features is allowed. If any one is
		// allowed, the row stays and the disallowed buttons are just made invisible below.
		if(!SharedPreferencesModal.getSharedPreferences(StartActivity.this, "isInDisasterInspect").equals("true") &&
		   !SharedPreferencesModal.getSharedPreferences(StartActivity.this, "isQueryInDisister").equals("true") &&
		   !SharedPreferencesModal.getSharedPreferences(StartActivity.this, "isPortablePumpMaintain").equals("true"))
		{
			findViewById(R.id.ivLinearLayout2).setVisibility(LinearLayout.GONE);
		}
		if(!SharedPreferencesModal.getSharedPreferences(StartActivity.this, "isInDisasterInspect").equals("true"))
		{
			ivFloodInspectBtn.setVisibility(Button.INVISIBLE);
		}
		if(!SharedPreferencesModal.getSharedPreferences(StartActivity.this, "isQueryInDisister").equals("true"))
		{
			ivInDisasterQueryBtn.setVisibility(Button.INVISIBLE);
		}
		if(!SharedPreferencesModal.getSharedPreferences(StartActivity.this, "isPortablePumpMaintain").equals("true"))
		{
			ivPPInspectBtn.setVisibility(Button.INVISIBLE);
		}
		// The remote engineering flag controls both the third row and its button, so the row is
		// gone whenever that button would be hidden.
		if(!SharedPreferencesModal.getSharedPreferences(StartActivity.this, "isRemoteEngineering").equals("true"))
		{
			findViewById(R.id.ivLinearLayout3).setVisibility(LinearLayout.GONE);
		}
		if(!SharedPreferencesModal.getSharedPreferences(StartActivity.this, "isRemoteEngineering").equals("true"))
		{
			ivRemoteEnginneringBtn.setVisibility(Button.INVISIBLE);
		}
		if(!SharedPreferencesModal.getSharedPreferences(StartActivity.this, "isPeriodicInspect").equals("true"))
		{
			hslayout.setVisibility(LinearLayout.GONE);
		}
		if(!SharedPreferencesModal.getSharedPreferences(StartActivity.this, "isUnderPrivileged").equals("true"))
		{
			linearLayout.setVisibility(LinearLayout.GONE);
		}
	}
	/**
	 * Returns true only when an active network exists and reports itself connected; no active
	 * network gives false.
	 */
	public boolean checkInternetConnection(){
		boolean isConnect =false;
		ConnectivityManager con = (ConnectivityManager)this.getSystemService(
				Activity.CONNECTIVITY_SERVICE);
		NetworkInfo net = con.getActiveNetworkInfo();
		if(net!=null && net.isConnected())
		{
			isConnect = net.isConnected();
		}
		return isConnect;
	}

	/**更新資料庫
	 * 
	 */
	private void updateSQLite(){
		//選單
		MenuButton menuBtnSql = new MenuButton(this, false);
		// Clears the menu table and reinserts every entry of R.array.MenuButton, using the array
		// index as the id. Each entry must hold at least three comma-separated fields; for example
		// entry 0 "a,b,c" becomes insertMenuButton("0", "a", "b", "c").
		menuBtnSql.deleteAllMenuButton();
		String [] menuTemp = getResources().getStringArray(R.array.MenuButton);
		for(int i = 0 ; i < menuTemp.length ; i++){
			menuBtnSql.insertMenuButton(String.valueOf(i), menuTemp[i].split(",")[0], 
					menuTemp[i].split(",")[1], 
					menuTemp[i].split(",")[2]);
		}
		// Each helper is closed right after use, so no database handle outlives this method.
		menuBtnSql.close();
	}

	/**初始化資料庫
	 * 
	 */
	private void initSQLite(boolean isCreate){
		// Each inspection record table is opened with isCreate, emptied and closed in turn, so any
		// locally saved record is dropped whenever this runs (first use or a version change).
		SurveyProjRecord surveyProjectRecord = new SurveyProjRecord(this,isCreate);
		surveyProjectRecord.deleteAllData();
		surveyProjectRecord.close();

		PPInspectRecord ppRecord = new PPInspectRecord(this,isCreate);
		ppRecord.deleteAllData();
		ppRecord.close();
		
		RCMInspectRecord rcmRecord = new RCMInspectRecord(this,isCreate);
		rcmRecord.deleteAllData();
		rcmRecord.close();
		
		// Image location rows are cleared along with the inspection records.
		ImageLocationRecord idRecord = new ImageLocationRecord(this,isCreate);
		idRecord.deleteAllData();
		idRecord.close();

		HSWaterGateInspectRecord hswaterGateInspectRecord = new HSWaterGateInspectRecord(this,isCreate);
		hswaterGateInspectRecord.deleteAllData();
		hswaterGateInspectRecord.close();		
		
		PumpInspectRecord pumpInspectRecord = new PumpInspectRecord(this,isCreate);
		pumpInspectRecord.deleteAllData();
		pumpInspectRecord.close();

		HSEmbankmentInspectRecord hsEmbankmentInspectRecord = new HSEmbankmentInspectRecord(this,isCreate);
		hsEmbankmentInspectRecord.deleteAllData();
		hsEmbankmentInspectRecord.close();

		HSFloodfacilitiesInspectRecord hsFloodfacilitiesInspectRecord = new HSFloodfacilitiesInspectRecord(this,isCreate);
		hsFloodfacilitiesInspectRecord.deleteAllData();
		hsFloodfacilitiesInspectRecord.close();

		HSGabionRevetmentInspectRecord hsGabionRevetmentInspectRecord = new HSGabionRevetmentInspectRecord(this,isCreate);
		hsGabionRevetmentInspectRecord.deleteAllData();
		hsGabionRevetmentInspectRecord.close();
		HSHybridDrainageInspectRecord hsHybridDrainageInspectRecord = new HSHybridDrainageInspectRecord(this,isCreate);
		hsHybridDrainageInspectRecord.deleteAllData();
		hsHybridDrainageInspectRecord.close();

		HSSplashWallInspectRecord hsSplashWallInspectRecord = new HSSplashWallInspectRecord(this,isCreate);
		hsSplashWallInspectRecord.deleteAllData();
		hsSplashWallInspectRecord.close();

		HSDetentionpondInspectRecord hsDetentionpondInspectRecord = new HSDetentionpondInspectRecord(this,isCreate);
		hsDetentionpondInspectRecord.deleteAllData();
		hsDetentionpondInspectRecord.close();

		SanPoDySWCBInspectRecord sanPoDySWCBInspectRecord = new SanPoDySWCBInspectRecord(this,isCreate);
		sanPoDySWCBInspectRecord.deleteAllData();
		sanPoDySWCBInspectRecord.close();
 	
		SanPoDyoutlawInspectRecord sanPoDyoutlawInspectRecord = new SanPoDyoutlawInspectRecord(this,isCreate);
		sanPoDyoutlawInspectRecord.deleteAllData();
		sanPoDyoutlawInspectRecord.close();

		SanPoDyMDInspectRecord sanPoDyMDInspectRecord = new SanPoDyMDInspectRecord(this,isCreate);
		sanPoDyMDInspectRecord.deleteAllData();
		sanPoDyMDInspectRecord.close();
		
		//選單
		MenuButton menuBtnSql = new MenuButton(this, isCreate);
		// Rebuilt the same way as in updateSQLite: index as id, three comma-separated fields per
		// entry.
		menuBtnSql.deleteAllMenuButton();
		String [] menuTemp = getResources().getStringArray(R.array.MenuButton);
		for(int i = 0 ; i < menuTemp.length ; i++){
			menuBtnSql.insertMenuButton(String.valueOf(i), menuTemp[i].split(",")[0], 
					menuTemp[i].split(",")[1], 
					menuTemp[i].split(",")[2]);
		}
		menuBtnSql.close();
		
		//直轄市或省
		Administrative administrativeSql = new Administrative(this, isCreate);
		administrativeSql.deleteAllAdministrative();
		// Each Administrative entry needs at least two comma-separated fields; the array index is
		// stored as its id.
		String []administrativeTemp = getResources().getStringArray(R.array.Administrative);
		for(int i = 0 ; i < administrativeTemp.length ; i++){
			administrativeSql.insertAdministrative(i, 
					administrativeTemp[i].split(",")[0], 
					administrativeTemp[i].split(",")[1]);
		}
		administrativeSql.close();
		
		//區域資料
		AdministrativeInfo infoSql = new AdministrativeInfo(this, isCreate);
		infoSql.deleteAllAdministrativeInfo();
		// Each administrative_info entry must split into at least seven fields, or indexing up to
		// [6] throws ArrayIndexOutOfBoundsException.
		String []infoTemp = getResources().getStringArray(R.array.administrative_info);
		for(int i = 0 ; i < infoTemp.length ; i++){
			infoSql.insertAdministrativeInfo(i, 
					infoTemp[i].split(",")[0], 
					infoTemp[i].split(",")[1],
					infoTemp[i].split(",")[2],
					infoTemp[i].split(",")[3],
					infoTemp[i].split(",")[4],
					infoTemp[i].split(",")[5],
					infoTemp[i].split(",")[6]);
		}
		infoSql.close();

		//水系
		River riverSql = new River(this, isCreate);
		riverSql.deleteAllRiver();
		String []riverTemp = getResources().getStringArray(R.array.River);
		for(int i = 0 ; i < riverTemp.length ; i++){
			// Field order is rearranged here. For an entry "v,a,b,c" the call becomes
			// insertRiver(i, "a", "b", "v", "c"), with field 0 passed fourth.
			String valley = riverTemp[i].split(",")[0];
			riverSql.insertRiver(i, 
					riverTemp[i].split(",")[1], 
					riverTemp[i].split(",")[2], 
					valley, 
					riverTemp[i].split(",")[3]);
		}
		riverSql.close();

		//區域資料
		RiverInfo riverInfoSql = new RiverInfo(this, isCreate);
		riverInfoSql.deleteAllRiverInfo();
		// Each river_info entry must split into at least six fields, indexed 0 to 5.
		String []riverInfoTemp = getResources().getStringArray(R.array.river_info);
		for(int i = 0 ; i < riverInfoTemp.length ; i++){
			riverInfoSql.insertRiverInfo(i, 
					riverInfoTemp[i].split(",")[0], 
					riverInfoTemp[i].split(",")[1],
					riverInfoTemp[i].split(",")[2],
					riverInfoTemp[i].split(",")[3],
					riverInfoTemp[i].split(",")[4],
					riverInfoTemp[i].split(",")[5]);
		}
		riverInfoSql.close();
		
		//時段
		DuringTime duringTimeSql = new DuringTime(this, isCreate);
		duringTimeSql.deleteAllDuringTime();
		// Time-slot entries carry two fields and, unlike the other tables, get no index argument.
		String []duringTimeTemp = getResources().getStringArray(R.array.Timeduring);
		for(int i = 0 ; i < duringTimeTemp.length ; i++){
			duringTimeSql.insertDuringTime(duringTimeTemp[i].split(",")[0], 
					duringTimeTemp[i].split(",")[1]);
		}
		duringTimeSql.close();

		// Only on creation: the News helper is opened with true and closed at once, and
		// "isFirstUse" is set to "1" so the next onCreate treats the app as already set up.
		if(isCreate){
			//最新消息
			News sql = new News(this, true);
			sql.close();
			
			SharedPreferencesModal.saveSharedPreferences(this, "isFirstUse", "1");
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	protected void onStart() {
		super.onStart();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu( Menu menu ) {  
		//menuItem 新增的順序,群組ID,新增的項目編號(唯一),排序的順序,顯示的文字
		String str_about = this.getResources().getString(R.string.menu_about);
		// All four items share group 0 and order 0; their ids are the constants above, which
		// onOptionsItemSelected matches.
		menu.add( 0 , MENU_ABOUT , 0 , str_about).setIcon(android.R.drawable.ic_menu_help);
		String str_freash = this.getResources().getString(R.string.menu_refreash);
		menu.add( 0 , MENU_FREASH , 0 , str_freash).setIcon(android.R.drawable.ic_menu_rotate);
		String str_quit = this.getResources().getString(R.string.menu_quit);
		menu.add( 0 , MENU_QUIT , 0 , str_quit).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		String str_login_out = this.getResources().getString(R.string.menu_logout);
		menu.add( 0 , MENU_LOUOUT , 0 , str_login_out).setIcon(android.R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);  
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	public void onResume() {
		super.onResume();
		
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch ( item.getItemId() ){  
		case MENU_ABOUT:
			openOptiondialog();
			break;
		case MENU_FREASH :
			break;
		case MENU_QUIT:
			this.finish();
			break;
		case MENU_LOUOUT:
			// Logout blanks the stored account, name, type and department, then opens
			// LoginActivity.
			SharedPreferencesModal.saveSharedPreferences(this, "account", "");
			SharedPreferencesModal.saveSharedPreferences(this, "name", "");
			SharedPreferencesModal.saveSharedPreferences(this, "type", "");
			SharedPreferencesModal.saveSharedPreferences(this, "department", "");
			//未登入前
			intent = new Intent();
			intent.setClass(StartActivity.this, LoginActivity.class);
			startActivity(intent);
			// Finishing here removes the menu from the back stack, so Back from the login screen
			// does not return to it.
			finish();
			break;
		}
		// Every branch falls through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * 定位
	 * @return
	 */
	@SuppressLint("MissingPermission")
	private Location getLocation() 
	{
		Location location_gps = null;
		Location location_network = null;
		// The LocationManager is fetched once and cached in locMan for later calls.
		if(locMan == null)
			locMan = (LocationManager) this.getApplicationContext().getSystemService(this.getBaseContext().LOCATION_SERVICE);
		try
		{
			if(locMan.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				// Each enabled provider gets an AppLocation listener (3000 ms minimum interval, 0
				// m minimum distance) before its last known fix is read.
				locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, new AppLocation(this));
				location_gps = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}	

			if(locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,3000, 0, new AppLocation(this));
				location_network = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		catch(IllegalArgumentException e)
		{
			// An unknown provider is only logged; whichever fixes were already read are still
			// compared below.
			Log.e("error", e.toString());
		}
		if(location_gps != null || location_network != null)
		{

			if(location_gps == null)
				return location_network;
			else if(location_network == null)
				return location_gps;
			else if(location_gps != null && location_network != null)
			{
				// The newer fix wins, and on equal times GPS is chosen. Example: a GPS time of
				// 1000 and a network time of 2000 returns the network fix.
				if(location_gps.getTime() >= location_network.getTime())
					return location_gps;
				else
					return location_network;
			}
		}
		// Reached only when neither provider yielded a fix.
		return null;
	}
	/**
	 * 開啟about 頁面
	 */
	private void openOptiondialog(){ 
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setTitle(this.getResources().getString(R.string.dialog_about))
		.setMessage(R.string.about)
		.setPositiveButton(this.getResources().getString(R.string.btn_website), 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				// The website address comes from the R.string.website resource and is opened with
				// ACTION_VIEW, so any app that handles the URI can open it.
				Uri uri = Uri.parse(getResources().getString(R.string.website));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		})
		.show();
	}	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown 來自StartActivity onKeypDown");
		// Back is caught so the user must confirm leaving; returning true stops the default Back
		// handling from closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(this)
			.setTitle("關於本程式")
			.setIcon(R.drawable.icon_small)
			.setMessage("是否要離開"+this.getResources().getString(R.string.app_name))
			.setPositiveButton("離開", 
					new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{			        	
					// Only the confirm button finishes the activity; the negative button just lets
					// the dialog close.
					finish();
				}
			})
			.setNegativeButton("否", 
					new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
				}
			})
			.show();
			return true;
		}
		// Keys other than Back keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 執行register firebase push
	 */
	private void registerPush(){
		// "district" is set to "0" before the token is requested, so it is stored even if the
		// token never arrives.
		SharedPreferencesModal.saveSharedPreferences(StartActivity.this, "district", "0");
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						Log.i(TAG, "onSuccess(InstanceIdResult instanceIdResult)");
						String deviceToken = instanceIdResult.getToken();
						Log.i(TAG, "deviceToken received");
						// The server registration starts only from this success callback, with the
						// token as its single argument.
						new RegisterPushAsyncTask().execute(deviceToken);
					}
				});
	}
	/**************************
	 * Register push notification
	 *
	 **************************/
	class RegisterPushAsyncTask extends AsyncTask<String,Integer,Boolean> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		ProgressDialog sd = null;

		@Override
		protected void onPreExecute(){
			// Indeterminate and cancelable (the two true arguments), so the user can dismiss it
			// while registration runs.
			sd = ProgressDialog.show(StartActivity.this, "", getResources().getString(R.string.dialog_loading), true, true);
		}
		@Override
		protected Boolean doInBackground(String... strings) {
			// The Boolean result only reaches onPostExecute, which dismisses the dialog whatever
			// its value.
			return TNFirebaseMessagingService.registerPush(StartActivity.this,strings[0]);
		}

		@Override
		protected void onPostExecute(Boolean done){
			sd.dismiss();
		}
	}

	/*
	 *OnClick事件
	 *
	 */
	public void onClick(View view)
	{
		// Dispatch relies on tag strings set in the layout; each button's tag must match one of
		// these literals or the click does nothing.
		if(view.getTag().equals("LBS"))
		{
			startActivity(new Intent(StartActivity.this, LBSActivity.class));
		}
		else if(view.getTag().equals("TNWater"))
		{
			// The water information screen needs a network; without one a toast is shown and
			// nothing is opened.
			if(checkInternetConnection())
			{
				Intent intent = new Intent(StartActivity.this, MainFrameActivity.class);
				SharedPreferencesModal.saveSharedPreferences(StartActivity.this, "is_enter_tab_group", "yes");
				startActivity(intent);
			}
			else
			{
				Toast.makeText(StartActivity.this, this.getResources().getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
			}
		}
		else if(view.getTag().equals("Survey"))
		{

			Intent intent = new Intent(StartActivity.this, SurveyProjectActivity.class);
			// "is_enter_tab_group" is set to "no" here but to "yes" for the water screen, telling
			// later screens which path was taken.
			SharedPreferencesModal.saveSharedPreferences(StartActivity.this, "is_enter_tab_group", "no");
			intent.putExtra("loadNewData", true);
			startActivity(intent);
		}
		else if(view.getTag().equals("FloodInspect"))
		{
			Intent intent = new Intent(StartActivity.this, FloodInspectActivity.class);
			intent.putExtra("loadNewData", true);
			startActivity(intent);
		}
		else if(view.getTag().equals("InDisasterQuery"))
		{
			Intent intent = new Intent(StartActivity.this, InDisasterQueryActivity.class);
			startActivity(intent);
		}
		else if(view.getTag().equals("PPInspect"))
		{
			Intent intent = new Intent(StartActivity.this, PPInspectActivity.class);
			startActivity(intent);
		}
		else if(view.getTag().equals("RemoteEngineering"))
		{
			Intent intent = new Intent(StartActivity.this, RCMInspectActivity.class);
			startActivity(intent);
		}
		else if(view.getTag().equals("HSInspect"))
		{
			// A fixed project with id "0" and district "0000" is put in the static
			// CURRENT_PP_PRJOECT before the activity starts, so the target reads it from there
			// rather than from the intent.
			HSInspectProject pp = new HSInspectProject();
			pp.projID = "0";
			pp.projName = "區公所人員維護操作";
			pp.opType = "區公所";
			pp.districtID = "0000";
			Intent intent = new Intent(StartActivity.this, HSInspectByYearActivity.class);
			HSInspectProject.CURRENT_PP_PRJOECT = pp;
			startActivity(intent);
		}
		else if(view.getTag().equals("SanPoDy"))
		{
			// Same pattern as above: a fixed project is placed in the static field that
			// SanPoDyMainActivity reads.
			SanPoDyProject pp = new SanPoDyProject();
			pp.projID = "0";
			pp.projName = "水土保持";
			pp.opType = "A";
			pp.districtID = "0000";
			Intent intent = new Intent(StartActivity.this, SanPoDyMainActivity.class);
			SanPoDyProject.CURRENT_PP_PRJOECT = pp;
			startActivity(intent);
		}
	}
	/*******************************************
	 * 
	 * check version
	 * 
	 *******************************************/
	protected class CheckVersionAsyncTask extends AsyncTask<String, Integer,Integer> {
		ProgressDialog sd = null;
		/**
		 * Stays -1 unless the server reply parses, so any failure leaves versionCode < -1 false
		 * and no update dialog appears.
		 */
		int newestVersionCode = -1;
		@Override
		protected void onPreExecute()
		{
			// Cancelable progress dialog shown for the length of the check.
			sd = ProgressDialog.show(StartActivity.this, "", "版本檢查中", true,true);
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			try 
			{
				// The check URL comes from the R.string.GetAndroidVersion resource.
				String uri = getResources().getString(R.string.GetAndroidVersion);
				try
				{  
					HttpURLConnection connection = (HttpURLConnection)(new URL(uri)).openConnection();
					BufferedReader reader = null;
					try
					{
					connection.connect();
					InputStream inputStream = connection.getInputStream();              
					reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
					StringBuffer buffer = new StringBuffer();
					// Only the first line is read and must be a bare integer. Example: a reply of
					// "13" with versionCode 12 leads to the update prompt; a non-numeric line
					// throws and is logged below.
					String line = reader.readLine();
					Log.i(TAG,"data="+line);
					newestVersionCode = Integer.parseInt(line);
					Log.i(TAG,"newestVersionCode="+newestVersionCode);
					}
					finally
					{
						// The reader is closed and the connection released whether or not reading
						// or parsing failed.
						if(reader != null) try { reader.close(); } catch (Exception e) { Log.e(TAG, e.toString()); }
						connection.disconnect();
					}
				}    
				catch (Exception e)
				{  
					// Network and parse errors are only logged, leaving newestVersionCode at -1.
					Log.e(TAG, e.toString());
				} 
			} 
			catch (Resources.NotFoundException e)
			{
				Log.e(TAG, e.toString());;
			}
			// The result travels through the newestVersionCode field, not the return value;
			// onPostExecute reads the field on the UI thread.
			return null;
		}
		@Override
		protected void onPostExecute(Integer done)
		{
			sd.dismiss();
			// The prompt appears only when the server reports a strictly higher code than the
			// installed one.
			if(versionCode < newestVersionCode)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
				builder.setTitle("有更新的版本");
				builder.setIcon(R.drawable.attention_icon);
				builder.setMessage("請下載最新版本!");
				builder.setPositiveButton("更新", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the app's store listing with ACTION_VIEW; the user still has to
						// install the update.
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=tw.gov.melvaren.pro")));
					}
				});
				// A null listener means the cancel button just closes the dialog.
				builder.setNegativeButton("取消",null);
				builder.show();
			}
		}
	}
}
