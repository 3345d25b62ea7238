/*
 * Shows a work log for the project in SanPoDySMISInfoListProject.CURRENT_PP_PRJOECT. Each onStart
 * and each refresh tap runs LoadingDataAsyncTaskNEXT, whose getDataNEXT posts the project's
 * MANAGER_ID to a web service on its own thread and reads the reply through
 * convertResponseToString. It then parses the reply on the UI thread. The GPX text goes into
 * txtlog as links, and each IMG entry becomes a SanPoDySMISbyManagerIDProject in ivHSInspProjList.
 * setView binds that list to MainListView through HSInspectProjAdapter, which draws each row's
 * image in a WebView. A separate path, getData plus createView, loads "warns" JSON, keeps entries
 * whose name matches local river keys, and fills the parallel res_* arrays for
 * ResFieldCustomAdapter.
 */
package tw.gov.melvaren.pro.activity.sanpody;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.sanpody.datatype.SanPoDySMISInfoListProject;
import tw.gov.melvaren.pro.activity.sanpody.datatype.SanPoDySMISbyManagerIDProject;
import tw.gov.melvaren.pro.adapter.ResFieldCustomAdapter;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.data.sqldata.RiverInfo;
import tw.gov.melvaren.pro.template.OneBackButtonSanPoDyTemplate;
import tw.gov.melvaren.pro.util.ListUtil;

public class SanPoDyRecordLogActivity extends OneBackButtonSanPoDyTemplate implements BaseActivity {

	private static final String TAG = SanPoDyRecordLogActivity.class.getSimpleName();
 
    private String JsonUrl = "";
    private String activityName = "";
    private String sourceFullClassName = "";
    private String targetFullClassName = "";
	private String[] res_name = null;
	private String[] res_warnarea = null;
	private String[] res_warninfo = null;
	private String[] res_warncontent = null;
	private RiverInfo riverInfo;
	private LinearLayout layoutrender;
	private MenuButton menubutton;
	
	/**
	 * txtlog shows the GPX value with clickable links; txtlogname receives a link to that same
	 * value through addLink.
	 */
	private TextView txtlog,txtlogname;
	/**
	 * Holds the last GPX string read from a reply, and is overwritten on each successful parse.
	 */
	private String GPX="";
	private InputStream inputStream;//convertResponseToString
	/**
	 * Replaced with a new list on every reply, on the UI thread, and read by setView; the adapter
	 * holds this same list object.
	 */
	private ArrayList<SanPoDySMISbyManagerIDProject> ivHSInspProjList;//setView
	HSInspectProjAdapter ivAdapter;//setView
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setAbstractContentView(R.layout.listview_board_sanpodylog);
		// init assigns layoutrender and txtlog, which the refresh click and onStart both use, so
		// it must run before them.
		init();
		initRefreshButton();
	}
	
	private void initRefreshButton() {
		// A tap repeats what onStart does: it starts a new fetch and resets layoutrender to fill
		// its parent.
		getRefreshButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSelectDataNEXT();
				LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				
				layoutrender.setLayoutParams(lp);
				layoutrender.requestLayout();
			}
		});
	}

	@Override
	public void init() {
		// Records this screen under the preference key "which_now_activity".
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", getResources().getString(R.string.SanPoDyRecordLogActivity));
		sourceFullClassName = getResources().getString(R.string.SanPoDyRecordListActivity);
		targetFullClassName = getResources().getString(R.string.SanPoDyRecordLogActivity);
		
		// Without extras activityName stays "", and if the key is missing getString yields null,
		// which then goes to setTitle.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			this.activityName = bundle.getString("activityName");
		}
		setTitle(this.activityName);
		
		//後上一頁使用變數
		getBackBtn().setVisibility(View.GONE);
		// The back target is the record list activity, opened with its own name as the
		// "activityName" extra.
		Hashtable<String, String> bundleData = new Hashtable<String, String>();
		bundleData.put("activityName", getResources().getString(R.string.SanPoDyRecordListActivityName));
		setBackActivity(sourceFullClassName, BundleModal.CreateBundle(bundleData));
		
		txtlog = (TextView) findViewById(R.id.txtlog);
		txtlogname = (TextView) findViewById(R.id.txtlogname);
		// LinkMovementMethod makes the links added by Linkify clickable instead of only styled.
		txtlog.setMovementMethod(LinkMovementMethod.getInstance());
		
		layoutrender = (LinearLayout) findViewById(R.id.layoutrender);		
		
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		layoutrender.setLayoutParams(lp);
		layoutrender.requestLayout();
	}

	/**
	 * 從網路上抓取資料
	 * **/
	@Override
	protected void onStart() {
		super.onStart();	
		// onStart also runs on every return to the foreground, so the log is fetched again each
		// time and the list is rebuilt.
		showSelectDataNEXT();
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		layoutrender.setLayoutParams(lp);
		layoutrender.requestLayout();
	}
	
	@Override
	public void getData(String url) {
		// Each kept warning is stored as one string, "warncontent,warnarea,warninfo,name_c", and
		// split apart again below.
		List<String> list = new ArrayList<String>();		
		List<String> prelist = new ArrayList<String>();	
		
		try {
			// If there is no "warns" array, list stays empty and all four res_* arrays end up with
			// length 0.
			JSONArray jArray = JSONModal.getJSONArrayByName(url, "warns");
			if(jArray!=null){
				String[] riVerType = null;
				riVerType = new String[7];
				riVerType[0] = "洩洪中";
				riVerType[1] = "川流式";
				riVerType[2] = "空庫排砂";
				riVerType[3] = "自由溢流";
				riVerType[4] = "調節性洩洪";
				riVerType[5] = "預計洩洪";
				riVerType[6] = "未洩洪";	
				
				//取得河川資料的 fk_river_key 清單
				riverInfo = new RiverInfo(SanPoDyRecordLogActivity.this, false);
				// Column index 2 of this cursor is read as the river key; the loop counts with
				// getCount instead of checking moveToNext.
				Cursor cursor = riverInfo.getRiverInfoBy_type("rv", "fk_river_key");
				cursor.moveToFirst();
				int countSize = cursor.getCount();
				for (int i=0; i<countSize;i++){
					String fk_key = cursor.getString(2);
					prelist.add(fk_key);
					cursor.moveToNext();					
				}
				cursor.close();
				riverInfo.close();
			
				for (int i = 0; i < jArray.length(); i++) {
					//只保留名稱在清單中的警戒資料
					JSONObject object = jArray.getJSONObject(i);
					
					String name_c = object.getString("name_c");
					
					// Only warnings whose name_c matches an entry of prelist, as decided by
					// ListUtil.is_list_matching_string, are kept.
					if(ListUtil.is_list_matching_string(prelist, name_c)) {
						String warncontent_msg = object.getString("warncontent");
						String warnarea = object.getString("warnarea");
						String warninfo = object.getString("warninfo");
						list.add(warncontent_msg+","+warnarea+","+warninfo+","+name_c);
					}
				}
			}
	
			res_warncontent = new String[list.size()];
			res_warnarea = new String[list.size()];
			res_warninfo = new String[list.size()];
			res_name = new String[list.size()];
			
			// The split depends on none of the four fields containing a comma. For example, a
			// warncontent of "a,b" yields five parts, so res_warnarea[j] becomes "b" and every
			// later column shifts by one.
			for (int j = 0; j < list.size(); j++){
				
				res_warncontent[j] = list.get(j).split(",")[0].toString();
				res_warnarea[j] = list.get(j).split(",")[1].toString();
				res_warninfo[j] = list.get(j).split(",")[2].toString();
				res_name[j] = list.get(j).split(",")[3].toString();
			}
		} catch (Exception e) {
			Log.e("iisi", e.toString());
		}
	}
	
	
	/**
	 * 將抓到的資料在ListView上畫出
	 * **/
	private void createView(String[] mynameArrayRes, String[] mycounty,String[] mywarninfo,
			String[] mywarncontent) {

		// A null or empty name array shows the no-data toast and leaves the ListView as it was.
		if ((null == mynameArrayRes) || (0 == mynameArrayRes.length)) {
			//如果目前取得的資料長度為0
			Toast.makeText(this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
			return;
		} else {
			//關閉目前Activity的所有子Activity
			getLocalActivityManager().removeAllActivities();
			//找出ListView
			ListView view = (ListView) findViewById(R.id.MainListView);
			//設定ListView的Adapter
			view.setAdapter(new ResFieldCustomAdapter(this, mynameArrayRes,mycounty,mywarncontent,mywarninfo));
		}
	}
	
	/**
	 * 使用 AsyncTask 從網路抓取資料
	 * **/
	private void showSelectDataNEXT() {
		// An AsyncTask instance can be executed only once, so every call builds a new one.
		new LoadingDataAsyncTaskNEXT().execute();
	}

	
	/**
	 * AsyncTask的類別實作，加用多執行緒的方式去向網路上抓取資料及顯示近度視窗
	 * **/
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog sd = null;

		@Override
		protected Integer doInBackground(String... params) {

			// params[0] is the URL passed to getData, so execute must be given at least one
			// argument.
			getData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread after getData returns; the dialog is dismissed only after the
			// data has been shown.
			setSpinnerAndShowData();//後執行
			sd.dismiss();

		}

		@Override
		protected void onPreExecute() {

			// The dialog is shown on the hosting parent activity; the last argument makes it
			// cancelable.
			sd = ProgressDialog.show(SanPoDyRecordLogActivity.this.getParent(), "", getResources().getString(R.string.dialog_loading), true, true);

		}
	}

	class LoadingDataAsyncTaskNEXT extends AsyncTask<String, Integer, Integer> {
		ProgressDialog sd = null;

		@Override
		protected Integer doInBackground(String... params) {

			// getDataNEXT only starts a thread and returns, so this task finishes before the reply
			// arrives; its empty callbacks do not mark the data as loaded.
			getDataNEXT();//立即執行
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}

		@Override
		protected void onPreExecute() {
		}
	
	}

	@Override
	public void setSpinnerAndShowData(){
	}

	/**
	 * Every match of the pattern becomes a link to the fixed link value, because transformUrl
	 * ignores the matched text.
	 */
	public static void addLink(TextView mTextView, String pattern, final String link){

		  Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
		      public final String transformUrl(final Matcher match, String url)
		      {
		    	  return link;//網址
		      }
		  };

		  Pattern imageMatcher = Pattern.compile(pattern);

		  Linkify.addLinks(mTextView, imageMatcher, null, null, transformFilter);
		}
	
	
	public void getDataNEXT() {
		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// CURRENT_PP_PRJOECT must already be set before this runs; the pair list is final so the
		// thread can capture it.
		nameValuePairs.add(new BasicNameValuePair("MANAGER_ID",SanPoDySMISInfoListProject.CURRENT_PP_PRJOECT.MANAGER_ID));		
	new Thread(new Runnable() {
		public void run() {
			// A new client is created per request, and its connection manager is shut down in the
			// finally block.
			HttpClient httpclient = new DefaultHttpClient(); // create an
																// HTTP
																// client
			try {
				// The endpoint is the SanPoDyWSURL string resource with "/getSMISByManagerID"
				// appended.
				HttpPost httppost = new HttpPost(getResources().getString(R.string.SanPoDyWSURL)+"/getSMISByManagerID"); // create
																										// the
																										// POST
																										// request
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
		        HttpResponse response = httpclient.execute(httppost); // make //POST
				// The body is read in full here, before the finally block shuts the client down.
				final String the_string_response = convertResponseToString(response);
				// Parsing goes to the UI thread because it writes to views and to
				// ivHSInspProjList.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							
							ivHSInspProjList= new ArrayList<SanPoDySMISbyManagerIDProject>();
							
							// An empty or null reply leaves the old rows on screen, even though
							// the list field has already been replaced.
							if (the_string_response != null && the_string_response.length()>0) {
								JSONObject jo = new JSONObject(the_string_response);
								jo = jo.getJSONObject("CONTAIN");
								
								// The value is discarded, but getString throws if MANAGER_ID is
								// missing, which ends the parse in the error toast.
								jo.getString("MANAGER_ID");	
								GPX = jo.getString("GPX");//準備顯示
								txtlog.setText(GPX);
								Linkify.addLinks(txtlog, Linkify.ALL) ;
								addLink(txtlogname, "",GPX);
								String imgs = jo.getString("IMGS");
								// IMGS holds JSON text, so it is parsed a second time to reach the
								// IMG array.
								JSONObject joimg = new JSONObject(imgs);
								JSONArray img = joimg.getJSONArray("IMG");
		        						if (img != null) {
		        						  for (int z=0 ;z<img.length();z++){
		        						   // Entries whose DT is the literal text "null" are
		        						   // skipped, with one toast each. For example, three
		        						   // entries with one such DT give two rows and one toast.
		        						   if (!img.getJSONObject(z).getString("DT").equals("null")){
					        			  	  SanPoDySMISbyManagerIDProject mSMIS = new SanPoDySMISbyManagerIDProject();//log紀錄
							                  mSMIS.IMGURL = img.getJSONObject(z).getString("IMGURL");
							                  mSMIS.REMARK = img.getJSONObject(z).getString("REMARK");
							                  mSMIS.DT = img.getJSONObject(z).getString("DT");
							                  mSMIS.X = img.getJSONObject(z).getString("X");
							                  mSMIS.Y = img.getJSONObject(z).getString("Y");
							                  ivHSInspProjList.add(mSMIS);
							                  
		        						   }else{
		        						    Toast.makeText(getApplicationContext(), "周遭無設施", Toast.LENGTH_LONG).show();
		        						   }
		        					}    						
		        				}		        				
								
								setView();
								
							}
						}catch (Exception ex) {
							Toast.makeText(getApplicationContext(), "ERROR " + ex.getMessage(),Toast.LENGTH_LONG).show();
						}
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "ERROR " + e.getMessage(),Toast.LENGTH_LONG).show();
					}
				});
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}).start();
}


	/**
	 * The result is the body's lines joined without line breaks, since readLine strips them; for
	 * example "{\n\"A\":1\n}" becomes "{\"A\":1}", which is still valid JSON.
	 */
	public String convertResponseToString(HttpResponse response)
	throws IllegalStateException, IOException {
int size = 0;
String res = "";
StringBuffer buffer = new StringBuffer();
InputStream inputStream = response.getEntity().getContent();
// getContentLength returns -1 when the length is unknown, which selects the else branch below.
int contentLength = (int) response.getEntity().getContentLength(); // getting
																// content
																// length
StringBuilder responseStrBuilder = new StringBuilder();
BufferedReader streamReader = new BufferedReader(new InputStreamReader(
		inputStream, "UTF-8"));
String inputStr;// putting data into string

while ((inputStr = streamReader.readLine()) != null)
	responseStrBuilder.append(inputStr);

runOnUiThread(new Runnable() {

	@Override
	public void run() {
	}
});
if (contentLength >= 0) {
	byte[] data = new byte[contentLength];
	try {
		while (-1 != (size = inputStream.read(data))) {
			buffer.append(new String(data, 0, size));
		}
	} catch (IOException e) {
		e.printStackTrace();
	}
	try {
		inputStream.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
	res = buffer.toString();
	runOnUiThread(new Runnable() {

		@Override
		public void run() {
		}

	});
} else {
	streamReader.close();
}
return responseStrBuilder.toString();

}
	
	private void setView() {

		// Guards against a call made before any reply has been parsed.
		if (null == ivHSInspProjList) return;
		
		ListView view = (ListView) findViewById(R.id.MainListView);
		ivAdapter = new HSInspectProjAdapter(this, ivHSInspProjList);
		view.setAdapter(ivAdapter);
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		layoutrender.setLayoutParams(lp);
		layoutrender.requestLayout();
	}
	
	/**
	 * Backs MainListView with the log entries. The list is held by reference, so getCount follows
	 * whatever list was passed in.
	 */
	private class HSInspectProjAdapter extends BaseAdapter {

		private Activity context;
		private List<SanPoDySMISbyManagerIDProject> ivHSProjList;

		public HSInspectProjAdapter(Activity context, List<SanPoDySMISbyManagerIDProject> ivList) {
			this.context = context;
			this.ivHSProjList = ivList;
		}

		@Override
		public int getCount() {
			return ivHSProjList.size();
		}

		@Override
		public Object getItem(int position) {
			return ivHSProjList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; only the views set below are refreshed.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.sanpody_proj_logitem, null);
			}

			SanPoDySMISbyManagerIDProject ivProj = ivHSProjList.get(position);
			WebView webview = (WebView) convertView.findViewById(R.id.imglog);
		         
		        //設定背景色
		         webview.getSettings().setJavaScriptEnabled(true);
		         webview.setBackgroundColor(Color.parseColor("#f0ece9"));
				// enable zoom
				webview.getSettings().setBuiltInZoomControls(true);
		        // 圖片網址放入HTML屬性前先跳脫特殊字元
		        String encodedImgUrl = TextUtils.htmlEncode(ivProj.IMGURL);
		           // The CSS caps the image at the WebView's width and keeps its aspect ratio.
		           String summary = "<style>img{display:inline;height:auto;max-width:100%}</style><img src='" + encodedImgUrl + "'/>";
		           webview.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
		           
		        // Rows with an image URL get a fixed height of 500; otherwise this method leaves
		        // the height unchanged.
		        if (!ivProj.IMGURL.equals("")){
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webview.getLayoutParams();
					lp.height = 500;//改變高度
					webview.setLayoutParams(lp);
		        }
		        
			TextView projCon = (TextView) convertView.findViewById(R.id.projectCon);
			TextView projCoordinate = (TextView) convertView.findViewById(R.id.projectCoor);
			TextView projTime = (TextView) convertView.findViewById(R.id.projectDT);

			convertView.setBackgroundColor(android.graphics.Color.WHITE);

			projCon.setText(ivProj.REMARK);
			// Shown as "X,Y", for example "120.3,22.6".
			projCoordinate.setText(ivProj.X+","+ivProj.Y);			
			projTime.setText(ivProj.DT);
			return convertView;
		}

	}
}
