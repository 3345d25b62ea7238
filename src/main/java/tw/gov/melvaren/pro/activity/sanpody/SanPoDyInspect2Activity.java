/*
 * Lists inspection cases from a web service in an expandable list, filtered by a status chosen in
 * a spinner, and opens a map screen for a case the user taps. Choosing a status (or pressing
 * refresh) runs LoadingDataAsyncTask, whose getData posts a query on a worker thread, then parses
 * the JSON on the UI thread into the parallel group and child lists and rebinds the list through
 * setView. Tapping a row stores that case's number, name and coordinates in fields and runs
 * LoadingDataAsyncTaskNEXT, whose getDataNEXT posts them to a second endpoint. On success the case
 * goes into the static SanPoDyProject.CURRENT_PP_PRJOECT and SanPoDyMapActivity starts; otherwise
 * the server's message appears as a toast through myMessageHandler.
 */
package tw.gov.melvaren.pro.activity.sanpody;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.datatype.SanPoDyProject;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;

public class SanPoDyInspect2Activity extends OneMenuOneSpinnerTemplate{
    private MenuButton menubutton;
    private String activityName = "";

    private static final String TAG =
            SanPoDyInspect2Activity.class.getSimpleName();

    private String sourceFullClassName = "";
    private String targetFullClassName = "";

    /**
     * Group entries and child lists are added in pairs during parsing, so index i in group and in
     * child always refer to the same case; the adapter relies on that alignment.
     */
    private ArrayList<SanPoDyProject> group = new ArrayList<SanPoDyProject>();
    private ArrayList<ArrayList<String>> child = new ArrayList<ArrayList<String>>();
    private ContactsInfoAdapter HSadapter1;
    private ExpandableListView HSlistview;

    private InputStream inputStream;

    /**
     * Current status filter sent to getData; the refresh button and the spinner both reload with
     * this key, and it is restored from shared preferences on start.
     */
    private String Spinner_progress_key = "";
    private String Spinner_progress_name = "";
    /**
     * Case number, name and coordinates of the row the user last tapped; getDataNEXT copies them
     * into locals before its request starts.
     */
    private String SN="";
    private String NAME="";
    private String LON="";
    private String LAT="";
@Override
public void onCreate(Bundle savedInstanceState) {

	// Menu, spinner and refresh button are set up before the content layout is attached, and init
	// runs last so the back target is registered after the screen is built.
	super.onCreate(savedInstanceState);
	setMenuTitle(getResources().getString(R.string.SanPoDyInspect2ActivityName));
	initMenuButton();
	initSpinner();
	initRefreshButton();
	setAbstractContentView(R.layout.sanpody_expandable_listview_board);
	init();
    }

    private void initMenuButton() {
        menubutton = new MenuButton(this, false);
        // Each row supplies id, activity, type and name in columns 0 to 3; the arrays are sized to
        // the row count, so with zero rows the loop never runs and the menu gets empty arrays.
        Cursor c = menubutton.getMenuButtonList_by_type("sanpody");
        String[] button_id = new String[c.getCount()];
        String[] button_activity = new String[c.getCount()];
        String[] button_type = new String[c.getCount()];
        String[] button_name = new String[c.getCount()];
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            button_id[i] = c.getString(0);
            button_activity[i] = c.getString(1);
            button_type[i] = c.getString(2);
            button_name[i] = c.getString(3);
            c.moveToNext();
        }
        // The cursor is closed before the helper that produced it.
        c.close();
        menubutton.close();
        setMenuButton(new MenuButtonCustomAdapter(this,
                        button_id,
                        button_activity,
                        button_type,
                        button_name,
                        getMenuTitle().getText().toString()),
                (int)getResources().getDimension(R.dimen.pop_x),
                (int)getResources().getDimension(R.dimen.pop_y_sanpody));

    }

    private void initRefreshButton() {
	getRefreshButton().setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Reloads with whichever status key is currently selected, without reading the spinner
		// again.
		showSelectData(Spinner_progress_key);
	    }
	});
    }
    
    private void initSpinner() {
    	// Keys and display names are identical, so the key sent to the server is the same text the
    	// user sees.
    	String[] progress_key = new String[]{"未查復",  "未開立處分", "限期改正未完成"};
        String[] progress_name = new String[]{"未查復",  "未開立處分", "限期改正未完成"};
        getOneSpinner().setAdapter(new OneFieldCustomAdapter(this,progress_key,progress_name));

        Spinner_progress_key = SharedPreferencesModal.getSharedPreferences(this,"SanPoDyInspect2_key_spinner");
        Spinner_progress_name = SharedPreferencesModal.getSharedPreferences(this,"SanPoDyInspect2_name_spinner");

        // Restores the saved choice by matching on its display name; if nothing was saved or
        // nothing matches, the spinner stays on its first item.
        for (int i = 0; i < getOneSpinner().getCount(); i++ ){
            if (getOneSpinner().getItemAtPosition(i).equals(Spinner_progress_name)) {
                getOneSpinner().setSelection(i);
                break;
            }
        }

        // Android normally reports the initial selection once the spinner is laid out, so this
        // listener also triggers the first data load.
        getOneSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the tag and text of the view the spinner currently shows; if that view or
                // its tag is missing, the previous key and name are kept and saved again
                // unchanged.
                TextView textView = (TextView)adapterView.findViewById(R.id.MainItemName);
                if(textView!=null) {
                    if(textView.getTag()!=null){    // update two global value
                        Spinner_progress_key = textView.getTag().toString();
                        Spinner_progress_name = textView.getText().toString();
                    }
                }
                SharedPreferencesModal.saveSharedPreferences(SanPoDyInspect2Activity.this,"SanPoDyInspect2_key_spinner", Spinner_progress_key);              // save on cache
                SharedPreferencesModal.saveSharedPreferences(SanPoDyInspect2Activity.this,"SanPoDyInspect2_name_spinner",Spinner_progress_name);                // save on cache

                showSelectData(Spinner_progress_key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    public void init() {

    	// Records this screen as the current one under the "which_now_activity" preference.
    	SharedPreferencesModal.saveSharedPreferences(this,
		"which_now_activity", getResources().getString(R.string.SanPoDyInspect2Activity));

	sourceFullClassName = getResources().getString(R.string.SanPoDyInspect2Activity);
	targetFullClassName = getResources().getString(R.string.SanPoDyInspectLog2Activity);

	Bundle bundle;
	bundle = this.getIntent().getExtras();
	if (bundle != null) {
	    activityName = bundle.getString("activityName");
	}

	// The back target is this activity's own class name, with activityName set to "start" in its
	// bundle.
	Hashtable<String, String> hash = new Hashtable<String, String>();
	hash.put("activityName", "start");
	setBackActivity(sourceFullClassName,
			BundleModal.CreateBundle(hash));
    }

    private void showSelectData(String progress) {
        new LoadingDataAsyncTask().execute(new String[]{progress});
    }
        
    public void getData(final String prog) {
	//添加要往網頁傳送的參數值
	final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	// The query parameters are fixed: a point, a case type "H" and a distance of 50000; only the
	// status filter prog varies, and it is applied on the client after the response arrives.
	nameValuePairs.add(new BasicNameValuePair("Select_x", "120.2301482"));
	nameValuePairs.add(new BasicNameValuePair("Select_y", "22.9166457"));
	nameValuePairs.add(new BasicNameValuePair("CASE_TYPE", "H" ));
	nameValuePairs.add(new BasicNameValuePair("Select_dist", "50000"));
	//到服務器取得回傳訊息	
        new Thread(new Runnable() {
            public void run() {
                //創建http連線
                HttpClient httpclient = new DefaultHttpClient();
                // Network I/O runs on this new thread; every UI change is posted back with
                // runOnUiThread, and the connection manager is shut down in finally whether or not
                // the request succeeded.
                try{
                    //創建post的連線
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.SanPoDyWSURL)+"/GetSMIS");
                    //添加post的參數
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                    httppost.setEntity(urlEncodedFormEntity);
                    //將post連線發送到server
                    HttpResponse response= httpclient.execute(httppost);
                    //取得連線回傳的Json格式之回傳訊息
                    final String the_string_response = convertResponseToString(response);

                    //更新UI
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (the_string_response != null && the_string_response.length() > 0) {
                                    JSONObject jsonResponse = new JSONObject(the_string_response);
                                    // A missing "contain", "TYPE_H" or "CASE" key throws here and
                                    // shows an error toast below; the list is rebuilt from whatever
                                    // group and child already hold.
                                    JSONArray jsonMainNode = jsonResponse.getJSONObject("contain").getJSONObject("TYPE_H").getJSONArray("CASE");
                                    // Both lists are cleared only once a CASE array was found, so
                                    // a failed parse leaves the previous results in place.
                                    if (jsonMainNode != null){
                                        group.clear();
                                        child.clear();
                                        for(int i=0; i<jsonMainNode.length(); i++) {
                                        	// The JSON getString returns the text "null" for a
                                        	// JSON null, so this comparison skips entries without
                                        	// a case number; entries whose CLASS_STATUS differs
                                        	// from prog are skipped too.
                                        	if (!jsonMainNode.getJSONObject(i).getString("CASE_SN").equals("null")) {
                                        		if(jsonMainNode.getJSONObject(i).getString("CLASS_STATUS").equals(prog)){
		    	    	                    		//資料內容	 
			    	    	                    		//group data 
			    		                    		SanPoDyProject groupProject = new SanPoDyProject(); 
			    		                   	    	groupProject.projID = "0";
			    		    	                    groupProject.projName = ""+jsonMainNode.getJSONObject(i).getString("TOWNNAME");
			    		    	                    groupProject.opType = "區公所";
			    		    	                    groupProject.SN = ""+jsonMainNode.getJSONObject(i).getString("CASE_SN");
			    		    	                    groupProject.NAME = ""+jsonMainNode.getJSONObject(i).getString("TOWNNAME");
			    		    	                    groupProject.CASEPROGRESS = ""+jsonMainNode.getJSONObject(i).getString("CLASS_STATUS");	                    
			    		    	                    // DEAD_LINE is copied as is; getGroupView later
			    		    	                    // treats the text "null" as no deadline and "已屆期" as
			    		    	                    // overdue.
			    		    	                    groupProject.DEAD_LINE= jsonMainNode.getJSONObject(i).getString("DEAD_LINE");		    	                    
				    		                    	//若沒有座標資料		    	                   
				    		                    	if(jsonMainNode.getJSONObject(i).getString("LON").equals("null")||jsonMainNode.getJSONObject(i).getString("LON").equals("--"))
				    		                    		groupProject.longitude = "null";
				    		                    	else 
				    		                    		groupProject.longitude = String.format("%.3f", jsonMainNode.getJSONObject(i).getDouble("LON"));		    	                    
				    		                    	//若沒有座標資料		    		                    	
				    		                    	if(jsonMainNode.getJSONObject(i).getString("LAT").equals("null")||jsonMainNode.getJSONObject(i).getString("LAT").equals("--"))
				    		                    	    groupProject.latitude = "null";
				    		                    	else 
				    		                    		groupProject.latitude = String.format("%.3f", jsonMainNode.getJSONObject(i).getDouble("LAT"));
		    	                	    	
			    	    	                    // Coordinates are stored with three decimals, for
			    	    	                    // example 120.2301482 becomes "120.230"; the literal
			    	    	                    // "null" marks a missing value whenever the source
			    	    	                    // held "null" or "--".
			    	    	                    group.add(groupProject);                    
			    	    	                    
			    		                    // child data
			    	    	                    SanPoDyProject childProject = new SanPoDyProject();
		    		    	                    childProject.projID = "0";
		    		    	                    childProject.projName = ""+jsonMainNode.getJSONObject(i).getString("TOWNNAME");
		    		    	                    childProject.opType = "區公所";
		    		    	                    childProject.SN = ""+jsonMainNode.getJSONObject(i).getString("CASE_SN");
		    		    	                    childProject.NAME = ""+jsonMainNode.getJSONObject(i).getString("TOWNNAME");
	
		    	                    		// Each case gets exactly one child, the text
		    	                    		// "SN,NAME", so every group has a child count of 1.
		    	                    		ArrayList<String> childList = new ArrayList<String>();
		    	                    		childList.add(childProject.SN+","+childProject.NAME);
		    	                    		
		    		                    	child.add(childList);
                                        	}
		                    
                                        	}
                                        }	                        
                                    }                                
                                }
                            }
                            catch (Exception e) {
                                // A parse error still falls through to setView, so the list is
                                // rebuilt from whatever group and child hold at that moment.
                                Toast.makeText(getApplicationContext(), "ERROR " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            //設定預設顯示畫面
                            setView();
                        }
                    });
                    
                 }
                    //若中間有出現錯誤的話輸出message
                    catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "ERROR " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    finally {
                        // Runs on the worker thread after the UI update has been posted, not after
                        // it has finished.
                        httpclient.getConnectionManager().shutdown();
                    }
            }
        }).start();
    }
    
    private void setView() {  	
        HSlistview = (ExpandableListView)findViewById(R.id.ExpandManListView);
        // Removes both the expand indicator and the row dividers.
        HSlistview.setGroupIndicator(null);//去除左方georup +號     
        HSlistview.setDivider(null);
        HSadapter1 = new ContactsInfoAdapter();
        HSlistview.setAdapter(HSadapter1);        
    }
    
    @Override
    public boolean checkInternetConnection() {
        // Returns true only when an active network exists and reports itself connected; a null
        // NetworkInfo gives false.
        ConnectivityManager conn =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // 檢查網路是否可用
        if (networkInfo != null && networkInfo.isConnected()) {
                return networkInfo.isConnected();
        } else {
                return false;
        }        
    }  
    
    public String convertResponseToString(HttpResponse response) throws IllegalStateException, IOException{
        String res = "";
        StringBuffer buffer = new StringBuffer();
        
        InputStream inputStream = response.getEntity().getContent();
        StringBuilder sb = new StringBuilder();
        // Lines are joined without their line breaks; that is harmless for JSON because whitespace
        // between tokens carries no meaning.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
        String line = reader.readLine();
        while(line  != null){
        sb.append(line);
        line = reader.readLine();
        }       
        int contentLength = (int) response.getEntity().getContentLength(); //This is the total size of your file 
        
        runOnUiThread(new Runnable() {
            public void run() {
           
            }
        });
        
        if (contentLength >= 0) {
            byte[] data = new byte[contentLength];
            int len = 0;
            try {
                while (-1 != (len = inputStream.read(data))) {
                    buffer.append(new String(data, 0, len));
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
                    public void run() {
                    
                    }
            });
         } 
        } finally {
            reader.close();
        }
        // The result is the line-joined text built in sb.
        return sb.toString();
    }

    
    //at project suborboard show project name click event handler 
    View.OnClickListener myClickHandler1(final String sn, final String name, final String lon, final String lat)
    {
        // Each row gets its own listener capturing that row's values; a click copies them into the
        // activity fields and then starts the follow-up request.
        return new View.OnClickListener() {
            public void onClick(View v) {    	
                SN = sn;
            	NAME = name;
            	LON = lon;
            	LAT = lat;
            	showSelectDataNEXT();
            }    
        };
    }
    private void showSelectDataNEXT() {             
    	    new LoadingDataAsyncTaskNEXT().execute(new String[0]);
    }
        
    public void getDataNEXT() {
	//添加要往網頁傳送的參數值
	final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
	nameValuePairs.add(new BasicNameValuePair("CASE_TYPE", "H" ));
	// The fields are snapshotted here so that the response handler uses the values from this
	// request even if another row is tapped before the server answers.
	final String sn = SN, name = NAME, lon = LON, lat = LAT;
	nameValuePairs.add(new BasicNameValuePair("SN", sn));
	// The user name saved in preferences under "name" is sent as PEOPLE.
	String people= SharedPreferencesModal.getSharedPreferences(this,"name");
	nameValuePairs.add(new BasicNameValuePair("PEOPLE", people));
	//到服務器取得回傳訊息
	new Thread(new Runnable() {
	    public void run() {
		//創建http連線
		HttpClient httpclient = new DefaultHttpClient();		    
		try{
		    //創建post的連線
		    HttpPost httppost = new HttpPost(getResources().getString(R.string.SanPoDyWSURL)+"/NewSMIS");
		    //添加post的參數
		    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                    httppost.setEntity(urlEncodedFormEntity);
		    //將post連線發送到server
		    HttpResponse response= httpclient.execute(httppost);
		    //取得連線回傳的Json格式之回傳訊息
		    final String the_string_response = convertResponseToString(response);
		    
		    //更新UI
		    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (the_string_response != null && the_string_response.length() > 0) {
                                    JSONObject jsonResponse = new JSONObject(the_string_response);
                                    JSONObject jsonMainNode = jsonResponse.getJSONObject("contain");
                                    // A missing status, message or MANAGER_ID key throws and ends
                                    // in the error toast, so none of the three is optional.
                                    int status = jsonMainNode.getInt("status");
                                    String message = jsonMainNode.getString("message");
                                    String MANAGER_ID = jsonMainNode.getString("MANAGER_ID");
			    	                   //判斷是否成功 1是成功
                                    if(status==1) {                       
                                        //資料內容	 
                                    	SanPoDyProject pp = new SanPoDyProject(); 
                                    	pp.opType = "H"; 
                                    	pp.projID = MANAGER_ID;
	        	                    pp.projName = name;
	        	                    pp.SN = sn;
	        	                    pp.longitude = lon;
	        	                    pp.latitude = lat;
	        	                     
	        	                    Intent intent = new Intent(SanPoDyInspect2Activity.this, SanPoDyMapActivity.class);
			            	    // The map screen receives the case through this static field
			            	    // rather than through the intent, so it must be set before
			            	    // startActivity.
			            	    SanPoDyProject.CURRENT_PP_PRJOECT = pp;
			            	    startActivity(intent);	
                                    } else {
                                        // A status other than 1 shows the server's message as a
                                        // short toast through the handler.
                                        myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, message).sendToTarget();
                                    }
                                }
                           }
                           catch (Exception e) {
                               Toast.makeText(getApplicationContext(), "ERROR " + e.getMessage(), Toast.LENGTH_LONG).show();
                           }
                        }
		    });
		    
		 }
		    //若中間有出現錯誤的話輸出message
		    catch (final Exception e) {
			   runOnUiThread(new Runnable() {
			    public void run() {
			    	Toast.makeText(getApplicationContext(), "ERROR " + e.getMessage(), Toast.LENGTH_LONG).show();
			    }});
		    }
		    finally {
			httpclient.getConnectionManager().shutdown();
		    }
	    }
	}).start();
    }

    /**
     * Reads the activity's group and child lists directly, so both must stay aligned and may only
     * be changed on the UI thread while this adapter is attached.
     */
    public class ContactsInfoAdapter extends BaseExpandableListAdapter {
    	// 更新列表
    	 public void updateList() {
    		 this.notifyDataSetChanged();
    	    }    	
        @Override
        public Object getChild(int groupPosition, int childPosition) {            
            // Returns the single "SN,NAME" string stored for that case.
            return child.get(groupPosition).get(childPosition);           
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;// child Position
        }

        @Override
        public int getChildrenCount(int groupPosition) {            
            return child.get(groupPosition).size();            
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new child view is inflated on every call; the recycled view v is ignored and no
            // child data is put into it.
            v = inflater.inflate(R.layout.item, null);
            return v;            
        }

        @Override
        public Object getGroup(int groupPosition) {           
            return group.get(groupPosition);           
        }

        @Override
        public int getGroupCount() {           
            return group.size();   
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;// group Position
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new group view is inflated on every call; the recycled view v is replaced.
            v = inflater.inflate(R.layout.group, null);
            
            LinearLayout linearLayout5 = (LinearLayout)v.findViewById(R.id.linearLayout5);
            TextView tv2 = (TextView)v.findViewById(R.id.textView23);
            LinearLayout linearLayout6 = (LinearLayout)v.findViewById(R.id.linearLayout6);
            String info="";
                       
            // The second section of the row is always hidden.
            linearLayout6.setVisibility(android.view.View.GONE);
            // "無資料" is shown only when both coordinates are the text "null"; if only one is
            // missing, the pair is printed with "null" in its place.
            if(group.get(groupPosition).longitude.equals("null")&&group.get(groupPosition).latitude.equals("null")){
            	info = "案件編號：" + group.get(groupPosition).SN + "\n"
                        + "區域：" + group.get(groupPosition).NAME+ "\n"
                        + "經緯度：" + "無資料"+ "\n"
                        + "狀態：" + group.get(groupPosition).CASEPROGRESS;
            	tv2.setText(info);
            }else{
            	info = "案件編號：" + group.get(groupPosition).SN + "\n"
	                    + "區域：" + group.get(groupPosition).NAME+ "\n"
	                    + "經緯度：" + "("+group.get(groupPosition).longitude +", " + group.get(groupPosition).latitude+")"+ "\n"
	                    + "狀態：" + group.get(groupPosition).CASEPROGRESS;
            	tv2.setText(info);
            }
            // With a deadline present, "_" and the deadline are added after the status, shown in
            // red when it equals "已屆期" and in cyan otherwise; without one, the text color stays as
            // the layout sets it.
            if(group.get(groupPosition).DEAD_LINE != null)
            {
            	if(!group.get(groupPosition).DEAD_LINE.equals("null")){
            		tv2.setText(info+"_"+group.get(groupPosition).DEAD_LINE);
            		if(group.get(groupPosition).DEAD_LINE.equals("已屆期")){
            			tv2.setTextColor(Color.RED);
            		}else{
            			tv2.setTextColor(Color.CYAN);
            		}
                }
            }
            //設定length
            DisplayMetrics dm = new DisplayMetrics();   
            // Sizes the row to fit its wrapped text. Example: a width of 1080 px and a text size
            // of 40 px give 1080/40 − 1 = 26 characters per row; 60 characters then need
            // ceil(60/26) = 3 rows, and the height is ceil((3 + 3.5) × 40) = 260 px. The extra 3.5
            // lines of height are added on top of the counted rows.
            getWindowManager().getDefaultDisplay().getMetrics(dm); 
            int width = dm.widthPixels;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout5.getLayoutParams();
            float textSize = tv2.getTextSize();//計算1個字元幾pixel
            int charCount = tv2.getText().length();
            int RowCount = (int)Math.ceil(charCount/(width/textSize-1.0F));//拆幾行
            layoutParams.height = (int)Math.ceil((RowCount+3.5)*textSize); 
            linearLayout5.setLayoutParams(layoutParams);            
            // The click handler is attached to the outer layout with this row's values, so a tap
            // anywhere on the row starts the follow-up request.
            linearLayout5.setOnClickListener(myClickHandler1(group.get(groupPosition).SN, group.get(groupPosition).NAME, group.get(groupPosition).longitude, group.get(groupPosition).latitude));

              
            return v;
           
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, and the lists are rebuilt on every response, so they are
            // not stable across updates.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
    
    class LoadingDataAsyncTaskNEXT extends AsyncTask<String, Integer, Integer> {
        ProgressDialog pd = null;
    
    	@Override
        protected void onPreExecute() {  
        }   
    //背景作業，這裡是將等動的程式寫在這裡
    @Override
        protected Integer doInBackground(String... params)
        {
       	 	// getDataNEXT starts its own thread and returns right away, so this task finishes
       	 	// before the server has answered.
       	 	getDataNEXT();
    	return null;
        }
    @Override
        protected void onPostExecute(Integer arg0) 
        {
    	    
        }
    }
    
    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
        ProgressDialog pd = null;
    
    	//前置作業，這裡是showdialog on UI
    	@Override
        protected void onPreExecute() {  
    		// The dialog takes the parent activity as its context, which requires this activity to
    		// run inside a parent; its last argument lets the user cancel it.
    		pd = ProgressDialog.show(SanPoDyInspect2Activity.this.getParent(), "", getResources().getString(R.string.dialog_loading), true, true);
        }   
    //背景作業，這裡是將等動的程式寫在這裡
    @Override
        protected Integer doInBackground(String... params)
        {
       	 	// getData only starts a worker thread, so doInBackground returns, and onPostExecute
       	 	// dismisses the dialog, as soon as that thread is started.
       	 	getData(params[0]);
    	return null;
        }
    @Override
        protected void onPostExecute(Integer arg0) 
        {
    		pd.dismiss();    	    
        }
    }
    
  //----------------------Handler---------------------------//
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {            	
                case MAKE_TOAST_TEXT:
                    // Always shows the short toast duration, because isLongDuration is passed as
                    // false.
                    mMakeTextToast(msg.obj.toString(), false);
                    break;    
                default:
                	break;
            }
            super.handleMessage(msg);
        }

     };
     
     /**
      * The only message code this handler acts on; any other what value is ignored.
      */
     private static final int MAKE_TOAST_TEXT = 1;
     public void mMakeTextToast(String str, boolean isLongDuration){
         if(isLongDuration == true){
             Toast.makeText(this, str, Toast.LENGTH_LONG).show();
         }else{
             Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
         }
     }
}
