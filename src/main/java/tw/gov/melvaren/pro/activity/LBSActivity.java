/*
 * Locates the device, turns the coordinates into a city and area name, shows them, and then
 * fetches flood warnings plus district weather and road closures for that area. onCreate binds the
 * views that the later steps write to. onStart, and the Refresh item, post lbsRun to run LBS on
 * the UI thread. LBS calls getLocation and stores the result in the city and area fields, which
 * LBSTask reads in the background and then renders in onPostExecute. The location listeners
 * registered by getLocation and LBS are kept in fields so that removeLocationListeners, called
 * from onStop and before each new lookup, can unregister them.
 */
package tw.gov.melvaren.pro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.CertificateUtil;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.JSONUtil;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.util.AppLocation;
import tw.gov.melvaren.pro.util.DataUtil;
import tw.gov.melvaren.pro.util.MapLocation;
import tw.gov.melvaren.pro.util.PromptMsg;

public class LBSActivity extends Activity {
	/**
	 * Written by LBS with the resolved "city area" text, or with the unknown-location string in
	 * red on failure.
	 */
	private TextView locate;
	private WebView mWebView;// 警訊
	private ImageView img; // 警訊
	private TextView warn_info;
	/**
	 * Rebuilt from the string resource on each LBSTask run, so a previous run's substitutions
	 * never carry over.
	 */
	private String JsonUrl = "";
	private TextView ivWeatherTV, ivTempTV, ivRoadCloseTitleTV, ivRoadCloseTV;
	private static final String TAG = LBSActivity.class.getSimpleName();

	/**
	 * Set by LBS before LBSTask is started and read by its background thread to build both query
	 * URLs.
	 */
	private String city = "", area = "";
	/**
	 * Obtained from the activity context and used only for the fallback listener; locMan, from the
	 * application context, serves getLocation.
	 */
	private LocationManager locationManager;
	/**
	 * Posted onto img's message queue, so LBS runs on the UI thread after the current callback
	 * returns and the views set in setUI already exist.
	 */
	private Runnable lbsRun = new Runnable() {
		public void run() {
			// 執行動作
			Log.i(TAG, "run LBS");
			LBS();

		}
	};

	private LocationManager locMan = null;
	private AppLocation gpsListener = null, netListener = null, fallbackListener = null;
	/**
	 * Menu item ids; onCreateOptionsMenu adds them as About, Refresh, Quit, Logout, and
	 * onOptionsItemSelected switches on them.
	 */
	public static final int MENU_ABOUT =1;
	public static final int MENU_QUIT =2;
	public static final int MENU_FREASH =3;
	public static final int MENU_LOUOUT =4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbs);
		((TextView)findViewById(R.id.remark)).setVisibility(View.INVISIBLE);
		setUI();
	}

	private void setUI() {
		mWebView = (WebView)findViewById(R.id.warn_note);// 警訊;
		locate = (TextView)findViewById(R.id.locate);
		img = (ImageView)findViewById(R.id.WarnStatusImg);// 警訊;
		warn_info=(TextView)findViewById(R.id.warn_info);
	}

	public boolean checkInternetConnection() {
		ConnectivityManager conMan = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		// Returns true only when an active network exists and reports itself connected; with no
		// active network the result is false.
		if (netInfo != null && netInfo.isConnected()) {
			return netInfo.isConnected();
		} else
			return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Because it is posted in onStart, every return to the foreground reruns the whole lookup,
		// pairing with onStop's listener removal.
		img.postDelayed(lbsRun, 1);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, getResources().getString(R.string.menu_about)).setIcon(android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, MENU_FREASH, Menu.NONE, getResources().getString(R.string.menu_refreash)).setIcon(android.R.drawable.ic_menu_rotate);
		menu.add(Menu.NONE, MENU_QUIT, Menu.NONE, getResources().getString(R.string.menu_quit)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(Menu.NONE, MENU_LOUOUT, Menu.NONE, getResources().getString(R.string.menu_logout)).setIcon(android.R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
			case MENU_ABOUT:
				openOptiondialog();
				break;
			case MENU_FREASH:
				// Refresh reruns the same lookup, so it registers the location listeners again and
				// starts another task.
				img.postDelayed(lbsRun, 1);
				break;
			case MENU_QUIT:
				finish();
				break;
			case MENU_LOUOUT:
				// Logout blanks the four stored account keys, opens LoginActivity and finishes
				// this screen, then falls through to the default break.
				SharedPreferencesModal.saveSharedPreferences(LBSActivity.this, "account", "");
				SharedPreferencesModal.saveSharedPreferences(LBSActivity.this, "name", "");
				SharedPreferencesModal.saveSharedPreferences(LBSActivity.this, "type", "");
				SharedPreferencesModal.saveSharedPreferences(LBSActivity.this, "department", "");
				intent.setClass(LBSActivity.this, LoginActivity.class);
				startActivity(intent);
				LBSActivity.this.finish();

                default:
                    break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops all location updates while the screen is not visible; onStart registers them again
		// through the next LBS run.
		removeLocationListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void removeLocationListeners() {
		// Each listener is removed from the manager it was registered with.
		if (gpsListener != null) locMan.removeUpdates(gpsListener);
		if (netListener != null) locMan.removeUpdates(netListener);
		if (fallbackListener != null) locationManager.removeUpdates(fallbackListener);
		// Clearing the fields keeps a second call from removing the same listeners twice and lets
		// getLocation know none are active.
		gpsListener = null;
		netListener = null;
		fallbackListener = null;
	}

	/**
	 * Returns the newer of the last known GPS and network fixes, or null when neither provider is
	 * enabled or neither has a cached fix.
	 */
	private Location getLocation() {
		if (locMan == null) {
			locMan = (LocationManager) this
					.getApplicationContext().getSystemService(
							Context.LOCATION_SERVICE);
		}
		Location network_location = null;
		Location gps_location = null;
		// Removing first means repeated refreshes never leave more than one listener per provider
		// registered.
		removeLocationListeners();
		try {
			if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Each call registers a new listener with a 3000 ms minimum interval and no
				// minimum distance; the listeners of the previous call are removed first.
				gpsListener = new AppLocation(this);
				locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						3000, 0, gpsListener);
				gps_location = locMan
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				netListener = new AppLocation(this);
				locMan.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 3000, 0,
						netListener);
				network_location = locMan
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (IllegalArgumentException e) {
			Log.e("error", e.toString());
		}

		if (gps_location != null || network_location != null) {
			if (gps_location == null) {
				return network_location;
			} else if (network_location == null) {
				return gps_location;
			} else {
				// Ties go to GPS; for example, a GPS time of 1000 against a network time of 2000
				// returns the network fix, while 2000 against 2000 returns GPS.
				if (gps_location.getTime() >= network_location.getTime()) {
					return gps_location;
				} else {
					return network_location;
				}
			}
		} else
			return null;
	}

	/**
	 * Runs entirely on the UI thread; any exception, including a malformed place name, ends in the
	 * catch below, which shows the error text in a message.
	 */
	@SuppressLint("MissingPermission") private void LBS() {
		try {
			Toast.makeText(LBSActivity.this, "定位中，請稍候...", Toast.LENGTH_SHORT).show();
			mWebView.loadUrl("file:///android_asset/warn_readme.html");
			Location location = getLocation();

			boolean canreach = checkInternetConnection();
			if (canreach) {
				/*---------for LBS 定位訊息START --------*/
				String longitude = null, latitude = null;
				// Without a cached fix, a network listener is registered and the coordinates fall
				// back to the Longitude and Latitude preference values.
				if (location == null) {
					// 使用網路定位
					locationManager = (LocationManager) this
							.getSystemService(Context.LOCATION_SERVICE);
					AppLocation locationListener = new AppLocation(
							LBSActivity.this);
					fallbackListener = locationListener;
					if (locationManager
							.isProviderEnabled(locationManager.NETWORK_PROVIDER)) {
						locationManager.requestLocationUpdates(
								locationManager.NETWORK_PROVIDER, 3000, 0,
								locationListener);
					}

					longitude = SharedPreferencesModal.getSharedPreferences(
							this, "Longitude");
					latitude = SharedPreferencesModal.getSharedPreferences(
							this, "Latitude");

					Log.i(TAG,
							"SharedPreferencesModal >> longitude="
									+ SharedPreferencesModal
									.getSharedPreferences(this,
											"Longitude")
									+ ",latitude"
									+ SharedPreferencesModal
									.getSharedPreferences(this,
											"Latitude"));

				} else {
					longitude = location.getLongitude() + "";
					latitude = location.getLatitude() + "";
					Log.i(TAG,
							"location >> longitude=" + location.getLongitude()
									+ ",latitude" + location.getLatitude());
				}

				/*---------for LBS 定位訊息END --------*/
				if (latitude != null && longitude != null
						&& latitude.length() > 0 && longitude.length() > 0
						&& !longitude.equals("0") && !latitude.equals("0")) {
					// This branch needs both coordinates present, non-empty and not the exact text
					// "0"; anything else shows the unknown-location text and a retry toast.
					String cityname = MapLocation.getLocationName(
							LBSActivity.this, Double.parseDouble(latitude),
							Double.parseDouble(longitude));

					if (cityname != null && !cityname.equals("")) {
						// The place name must have the form "city;area"; a name without a second
						// part makes index 1 throw, and the outer catch reports the error.
						city = cityname.split(";")[0];
						area = cityname.split(";")[1];

						// The raw parts are saved before the checks below, so a stored value can
						// still be the text "null" while the displayed one is blanked.
						SharedPreferencesModal.saveSharedPreferences(
								LBSActivity.this, "city", city);
						SharedPreferencesModal.saveSharedPreferences(
								LBSActivity.this, "area", area);
						Log.i(TAG, "city=" + city + ",area" + area);
						// 顯示解析後文字
						if (city == null || city.equals("null")
								|| city.equals("")) {
							city = "";
						}
						if (area == null || area.equals("null")
								|| area.equals("")) {
							area = "";
						}

						DataUtil.setTextViewFontColor(locate, city+" "+area,
								getResources().getColor(android.R.color.holo_blue_dark));

						// A new task is started on every successful lookup; its results overwrite
						// whatever an earlier task displayed.
						LBSTask lbsTask = new LBSTask();
						lbsTask.execute();

					} else {
						DataUtil.setTextViewFontColor(locate,getResources().getString(R.string.lbs_unknow),
								getResources().getColor(android.R.color.holo_red_light));
						Toast.makeText(LBSActivity.this,"解析座標失敗！請重新定位！",Toast.LENGTH_SHORT).show();
					}
				} else {
					DataUtil.setTextViewFontColor(locate,getResources().getString(R.string.lbs_unknow),
							getResources().getColor(android.R.color.holo_red_light));
					Toast.makeText(LBSActivity.this, "定位失敗！請重新定位！", Toast.LENGTH_SHORT).show();
				}
			} else {
				PromptMsg.show_error_msg(
						LBSActivity.this,
						getResources().getString(R.string.toast_network_error),
						false, true, true);
			}
		} catch (Exception e) {

			PromptMsg.show_error_msg(LBSActivity.this, TAG + "錯誤訊息:"
					+ e.toString(), false, true, true);
			Log.e(TAG, " LBS error >> " + e.toString());
		}

	}

	private void openOptiondialog() {
		new AlertDialog.Builder(LBSActivity.this)
				.setIcon(R.drawable.icon)
				.setTitle(getResources().getString(R.string.dialog_about))
				.setMessage(R.string.about)
				.setPositiveButton(getResources().getString(R.string.btn_website),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								Uri uri = Uri.parse(getResources().getString(R.string.website));
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							}
						}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// 重大訊息
	class LBSTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs on the UI thread
		 * after the background step returns.
		 */
		JSONArray lbs = null;
		JSONObject tnlbs=null;
		/**
		 * Reflects only the warning query; the district query's result is judged by tnlbs being
		 * null.
		 */
		boolean failed = false;

		@Override
		protected Void doInBackground(Void... voids) {

			try {
				// 以縣市名(cname)與鄉鎮區名(tname)帶入查詢網址
				JsonUrl = getResources().getString(R.string.LbsJson);
				// The resource holds "&amp;" escapes, which become plain "&" before the cname and
				// tname placeholders are replaced with the URL-encoded city and area.
				JsonUrl = DataUtil.ConvertString(JsonUrl, "&amp;" ,"&");
				JsonUrl = DataUtil.ConvertString(JsonUrl, "cname", URLEncoder.encode(city));
				JsonUrl = DataUtil.ConvertString(JsonUrl, "tname", URLEncoder.encode(area));
				Log.i(TAG,JsonUrl);
				JSONObject json = JSONUtil.getJSONObject(JsonUrl,CertificateUtil.FHY_CERTIFICATE);

				// The second request is keyed by the area alone, passed as the district query
				// parameter.
				tnlbs=JSONModal.getJsonObject(getResources().getString(R.string.TNLBSJson) + "?district=" + URLEncoder.encode(area));

				// A request that fails or gives no JSON object returns null, a failed read too.
				if (json == null) {
					failed = true;
				} else {
					// A response without an "lbs" array throws JSONException, which also sets
					// failed.
					lbs=json.getJSONArray("lbs");
				}


			} catch (JSONException e) {
				failed = true;
				Log.e(TAG, e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			try {
				// 顯示重大訊息
				if (lbs != null) {
					// level keeps the highest alert seen; for entries at level 2 and then level 1,
					// the second check 2 <= 1 fails, so the lamp stays at level 2 while both texts
					// are listed.
					int level = 0;// 數字為1、2、3，可預設為0 警戒等級
					String status = "";// 警戒色
					String lbs_warn = "";// 百葉窗文字描述
					// An area with no flood entry shows the level-0 lamp and no warning text.
					img.setBackgroundResource(R.drawable.warring_icon_level_0);
					warn_info.setText("");
					for (int i = 0; i < lbs.length(); i++) {
						JSONObject data = lbs.getJSONObject(i);
						// A missing field reads as "...", so an entry with no type is skipped and
						// an entry with no level takes the normal branch.
						String category = data.isNull("type") ? "..." : data.getString("type");// 警戒類型
						String alert = data.isNull("level") ? "..." :data.getString("level");// 警戒等級
						String info = data.isNull("warn") ? "..." :data.getString("warn");// 警戒描述
						if (!category.equals("淹水")) {
							continue;
						}

						if (alert.equals("1")) {
							status = getResources().getString(R.string.lbs_warn1);
							lbs_warn += "<Font Color='" + status + "'>" + info
									+ "</Font><BR>";
							if (level <= 1) {
								level = 1;
							}
						} else if (alert.equals("2")) {
							status = getResources().getString(R.string.lbs_warn2);
							// Level-2 text is the only kind wrapped in parentheses inside its
							// coloured span.
							lbs_warn += "<Font Color='" + status + "'>(" + info
									+ ")</Font><BR>";
							if (level <= 2) {
								level = 2;
							}
						} else if (alert.equals("3")) {
							status = getResources().getString(R.string.lbs_warn3);
							lbs_warn += "<Font Color='" + status + "'>" + info
									+ "</Font><BR>";
							if (level <= 3) {
								level = 3;
							}
						} else {
							// Any other level value gets the normal colour and leaves the current
							// level as it was.
							status = getResources().getString(R.string.lbs_normal);
							lbs_warn += "<Font Color='" + status + "'>" + info
									+ "</Font><BR>";
							if (level == 0) {
								level = 0;
							}
						}
						// 設定通知燈號
						if (level == 1) {
							img.setBackgroundResource(R.drawable.warring_icon_level_1);
						} else if (level == 2) {
							img.setBackgroundResource(R.drawable.warring_icon_level_2);
						} else if (level == 3) {
							img.setBackgroundResource(R.drawable.warring_icon_level_3);
						} else if (level == 0) {
							img.setBackgroundResource(R.drawable.warring_icon_level_0);
						}

						Log.i(TAG, "lbs_warn=" + lbs_warn);
						// The lamp and text are reset on every flood entry, so the final state
						// reflects all entries seen up to the last one.
						warn_info.setText(Html.fromHtml(lbs_warn));
					}
				} else {
					Log.d(TAG, "LBS  is null");
				}

				//天氣與道路封閉
				ivWeatherTV = findViewById(R.id.ivWeatherTV);
				ivTempTV = findViewById(R.id.ivTempTV);
				ivRoadCloseTitleTV = findViewById(R.id.ivRoadCloseTitleTV);
				ivRoadCloseTV = findViewById(R.id.ivRoadCloseTV);

				// Both road-closure views start hidden and appear only when the district data has
				// a non-empty road_closed array.
				ivRoadCloseTitleTV.setVisibility(View.GONE);
				ivRoadCloseTV.setVisibility(View.GONE);

				// Weather and temperature are cleared too, for an area that has none.
				ivWeatherTV.setText("");
				ivTempTV.setText("");
				if(tnlbs!=null){

					if(tnlbs.has("weather")){
						DataUtil.setTextViewFontColor(ivWeatherTV,tnlbs.getString("weather"),getResources().getColor(R.drawable.blue));
					}

					if(tnlbs.has("temp")){
						// The temperature text is shown with a unit suffix appended.
						DataUtil.setTextViewFontColor(ivTempTV,tnlbs.getString("temp")+"度",getResources().getColor(R.drawable.blue));
					}
					if(tnlbs.has("road_closed") && tnlbs.getJSONArray("road_closed").length()!=0){

						ivRoadCloseTitleTV.setVisibility(View.VISIBLE);
						ivRoadCloseTV.setVisibility(View.VISIBLE);

						JSONArray jsonArray=tnlbs.getJSONArray("road_closed");
						String roadStr="";
						// Entries are joined with line breaks and no trailing break; for example,
						// ["A","B","C"] becomes "A\nB\nC".
						for(int k=0;k<jsonArray.length();k++){
							roadStr+=jsonArray.get(k).toString();
							if(k<jsonArray.length()-1){
								roadStr+="\n";
							}

						}
						DataUtil.setTextViewFontColor(ivRoadCloseTV,roadStr,getResources().getColor(R.drawable.blue));

					}

				}


				// The failure toast means the warning query gave no readable "lbs" array.
				if (failed) {
					Toast.makeText(LBSActivity.this, "資料讀取失敗！請重新定位！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LBSActivity.this, "定位完成！", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A JSONException here stops rendering partway and skips both completion toasts,
				// leaving only this log entry.
				Log.e(TAG, e.toString());
			}
		}
	}

}
