/*
 * Shows cases near a fixed point as an expandable list, filtered by the progress state chosen in
 * the spinner, and lets the user open one case. Choosing a spinner entry or pressing refresh runs
 * showSelectData, whose task calls getData; getData posts to GetSMIS on its own thread, then on
 * the UI thread fills the parallel group and child lists and rebuilds the adapter with setView.
 * Tapping a row stores that case in the SN, NAME, LON and LAT fields and runs getDataNEXT, which
 * posts to NewSMIS and, on status 1, publishes the case in SanPoDyProject.CURRENT_PP_PRJOECT and
 * opens SanPoDyMapActivity. The spinner choice persists in shared preferences.
 */
package tw.gov.melvaren.pro.activity.sanpody;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

public class SanPoDyInspect1Activity extends OneMenuOneSpinnerTemplate {		
	
	private static final String TAG = "SanPoDyInspect1Activity";

	private MenuButton menubutton;	
	private String activityName = "";
	
	private String sourceFullClassName ="", targetFullClassName="";

	/**
	 * Parallel lists: entry i of child belongs to group i, and getData adds to both in the same
	 * pass, so the adapter can index child by group position.
	 */
	private ArrayList<SanPoDyProject> group = new ArrayList<SanPoDyProject>( );
	private ArrayList<ArrayList<String>> child = new ArrayList<ArrayList<String>>();
	
	//spinner
	private String Spinner_progress_key = "";
	/**
	 * The key is sent to getData as the CASEPROGRESS filter; the name is matched against spinner
	 * items to restore the selection on the next launch.
	 */
	private String Spinner_progress_name = "";
		
	private ExpandableListView HSlistview;
	private ContactsInfoAdapter HSadapter1;
	
	
	
    /**
     * The template parts are set up before setAbstractContentView and init runs last; no data is
     * requested directly here, only through the spinner listener or the refresh button.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMenuTitle(getResources().getString(R.string.SanPoDyInspect1ActivityName));
		initMenuButton();
		initSpinner();
		initRefreshButton();
		setAbstractContentView(R.layout.sanpody_expandable_listview_board);
		
		init();
	}
		
	
	/**
	 * Copies every row of the sanpody menu cursor into four arrays of the same length, closing the
	 * cursor and the MenuButton before the adapter receives the arrays.
	 */
	private void initMenuButton(){
		menubutton = new MenuButton(this, false);
		// Columns are read by position: 0 id, 1 activity, 2 type, 3 name.
		Cursor menubuttonList = menubutton.getMenuButtonList_by_type("sanpody");			
		
		String[] id_list = new String[menubuttonList.getCount()];
		String[] activity_list = new String[menubuttonList.getCount()];
		String[] type_list = new String[menubuttonList.getCount()];
		String[] name_list = new String[menubuttonList.getCount()];
		
		// moveToFirst returns false on an empty cursor, but the loop then runs zero times, so an
		// empty menu gives four empty arrays.
		menubuttonList.moveToFirst();
		for(int i=0;i<menubuttonList.getCount();i++)
		{
			id_list[i] = menubuttonList.getString(0);
			activity_list[i] = menubuttonList.getString(1);
			type_list[i] = menubuttonList.getString(2);
			name_list[i] = menubuttonList.getString(3);
			menubuttonList.moveToNext();
		}
		menubuttonList.close();
		menubutton.close();				
		
		//init menu button
		setMenuButton(
			new MenuButtonCustomAdapter(this, id_list, activity_list, type_list,name_list, getMenuTitle().getText().toString()),
			(int)getResources().getDimension(R.dimen.pop_x),
			(int)getResources().getDimension(R.dimen.pop_y_sanpody)
		);
	}

	/**
	 * Refresh reloads with the current key without touching the spinner or the stored preferences.
	 */
	private void initRefreshButton(){		
		getRefreshButton().setOnClickListener(new View.OnClickListener()
	  	{
    		public void onClick(View v) 
    		{			    			
    			showSelectData(Spinner_progress_key);
    		}
	  	});
	}
	
	/**
	 * The shown names and the values are the same strings, position for position.
	 */
	final static String[] progress_name_List = {"尚未開工", "施工中" };
	final static String[] progress_value_List = { "尚未開工", "施工中" };
	private void initSpinner(){		
		getOneSpinner().setAdapter(new OneFieldCustomAdapter(this, progress_name_List, progress_value_List));		
		// Both values come back from shared preferences; if the stored name matches no item, the
		// loop selects nothing and the spinner keeps its default position.
		Spinner_progress_key = SharedPreferencesModal.getSharedPreferences(this, "SanPoDyInspect1_key_spinner");
		Spinner_progress_name = SharedPreferencesModal.getSharedPreferences(this, "SanPoDyInspect1_name_spinner");
		
		//set spinner select		
		for(int i=0; i<getOneSpinner().getCount(); i++)		
		{			
			if(getOneSpinner().getItemAtPosition(i).equals(Spinner_progress_name))
			{
				getOneSpinner().setSelection(i);
				break;
			}
		}
		
		getOneSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	        {
				// The key comes from the tag on the MainItemName view inside the spinner; when
				// that view or its tag is missing, the previous key and name are kept, yet they
				// are still saved and the list still reloads.
				TextView MainItemName = (TextView) parent.findViewById(R.id.MainItemName);
				if(MainItemName!=null && MainItemName.getTag()!=null)
	        	{				
					Spinner_progress_key = MainItemName.getTag().toString();
					Spinner_progress_name = MainItemName.getText().toString();
	        	}
							
				SharedPreferencesModal.saveSharedPreferences(SanPoDyInspect1Activity.this, "SanPoDyInspect1_key_spinner", Spinner_progress_key);
				SharedPreferencesModal.saveSharedPreferences(SanPoDyInspect1Activity.this, "SanPoDyInspect1_name_spinner", Spinner_progress_name);
				showSelectData(Spinner_progress_key);
			}
            @Override
            public void onNothingSelected(AdapterView<?> parent) 
            {
			}
        });
	}
	
		
	/**
	 * Records this screen under which_now_activity and points the back target at this same class,
	 * with activityName set to start in the bundle.
	 */
	public void init(){		
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", getResources().getString(R.string.SanPoDyInspect1Activity));
		sourceFullClassName = getResources().getString(R.string.SanPoDyInspect1Activity);
		targetFullClassName = getResources().getString(R.string.SanPoDyInspectLog1Activity);
		if(this.getIntent().getExtras()!=null)
		{
			activityName = this.getIntent().getExtras().getString("activityName");
		}
		
		///back
		Hashtable<String, String> bundle = new Hashtable<String, String>();
		bundle.put("activityName","start");
				
		setBackActivity(sourceFullClassName, BundleModal.CreateBundle(bundle));
	}
	
    /**
     * A new task is created on every call, since an AsyncTask instance can be executed only once.
     */
    private void showSelectData(String progSelection)
    {
        new LoadingDataAsyncTask().execute(progSelection);
    }
    
    /**
     * Builds a form of fixed Select_x, Select_y, Select_dist and CASE_TYPE values, posts it to
     * SanPoDyWSURL plus /GetSMIS on a new thread and returns at once. The reply is parsed on the
     * UI thread, the only thread that changes group and child, so the adapter never reads lists
     * that are being filled.
     */
    public void getData(final String prog) 
	{
    	final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("Select_x", "120.2301482"));
    	nameValuePairs.add(new BasicNameValuePair("Select_y", "22.9166457"));
    	
    	nameValuePairs.add(new BasicNameValuePair("CASE_TYPE", "A"));  
		nameValuePairs.add(new BasicNameValuePair("Select_dist", "50000"));  
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
				    HttpPost httpPost = new HttpPost(getResources().getString(R.string.SanPoDyWSURL)+"/GetSMIS");	    		    	
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				    HttpResponse response = httpClient.execute(httpPost);
				    // The body is read on the worker thread; only the finished string crosses to
				    // the UI thread.
				    final String the_string_response = convertResponseToString(response); 
				    runOnUiThread(new Runnable() {
				    	@Override
						public void run() {
				    		//{"contain":{"TYPE_A":{"CASE":{
				    		try
				    		{
					    		// A null or empty body skips parsing but still reaches setView,
					    		// which redraws the previous lists.
					    		if(the_string_response!=null && the_string_response.length()>0)
					    		{
					    			// Expects {"contain":{"TYPE_A":{"CASE":[...]}}}; any other
					    			// shape throws, an error toast is shown and setView still
					    			// rebuilds the list from whatever group holds.
					    			JSONArray caseArray = new JSONObject(the_string_response).getJSONObject("contain").getJSONObject("TYPE_A").getJSONArray("CASE");
					    			if(caseArray!=null)
									{
										// Clearing happens only once the CASE array has been
										// found, so a body that fails to parse before this point
										// leaves the previous results in place.
										group.clear();
										child.clear();
										 
										// org.json's getString turns a JSON null into the text
										// null, which is why SN, LON and LAT are compared against
										// that string.
										for(int i=0;i< caseArray.length();i++)
										{
											// keep only cases with a serial number in the selected progress state
											if( caseArray.getJSONObject(i).getString("SN").equals("null") || !caseArray.getJSONObject(i).getString("CASEPROGRESS").equals(prog) )
												continue;
																						
											// projID is 0 for listed cases; getDataNEXT sets it
											// from MANAGER_ID when a case is opened.
											SanPoDyProject pp = new SanPoDyProject();
											pp.projID = "0";
											pp.projName = ""+caseArray.getJSONObject(i).getString("NAME");
											pp.opType = "區公所";
											pp.SN = ""+caseArray.getJSONObject(i).getString("SN");
											pp.NAME = ""+caseArray.getJSONObject(i).getString("NAME");
											pp.CASEPROGRESS = ""+caseArray.getJSONObject(i).getString("CASEPROGRESS");
					                        
											// A numeric LON is rounded to three decimals with the
											// default locale, e.g. 121.56789 becomes 121.568; a
											// null or -- value is stored as the text null, which
											// the row then shows as it is.
											if(!caseArray.getJSONObject(i).getString("LON").equals("null") && !caseArray.getJSONObject(i).getString("LON").equals("--"))
					                			pp.longitude = String.format("%.3f", caseArray.getJSONObject(i).getDouble("LON"));
					                		else
					                			pp.longitude = "null";
											
											if(!caseArray.getJSONObject(i).getString("LAT").equals("null")&& !caseArray.getJSONObject(i).getString("LAT").equals("--"))
												pp.latitude = String.format("%.3f", caseArray.getJSONObject(i).getDouble("LAT"));
											else
												pp.latitude = "null";
											group.add(pp);
																					
											// Each case gets exactly one child entry, its SN and
											// NAME joined by a comma.
											ArrayList<String> ch = new ArrayList<String>();															
											SanPoDyProject pp_ch = new SanPoDyProject();
											pp_ch.projID = "0";
											pp_ch.projName = ""+caseArray.getJSONObject(i).getString("NAME");//List name
											pp_ch.opType = "區公所";
											pp_ch.SN = ""+caseArray.getJSONObject(i).getString("SN");								
											pp_ch.NAME = ""+caseArray.getJSONObject(i).getString("NAME");
											
											ch.add(pp_ch.SN+","+pp_ch.NAME);
											child.add(ch);																						
										}
										
										// This toast appears only when the reply parsed but no
										// case passed the SN and progress filter.
										if(group.isEmpty())
				    					{
				    						Toast.makeText(getApplicationContext(), "周遭無設施", Toast.LENGTH_LONG).show();
				    					}
								
									}
					    		}
					    		
				    		}
				    		catch(Exception e)
				    		{
				    			Toast.makeText(getApplicationContext(), "ERROR "+e.getMessage(), Toast.LENGTH_LONG).show();
				    		}
				    		setView();
				    	}
				    });			    		
				} 
				catch (final Exception e)
		        {
					// A network or read failure only shows the toast; setView is not called, so
					// the list stays as it was.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "ERROR "+e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
		        }
		        finally
		        {
					// The connection manager is shut down after the UI runnable is posted; that
					// runnable uses only the string already read.
					httpClient.getConnectionManager().shutdown();
		        }
			}
    	
		}).start();
        
	}


	/**
	 * Binds a new ContactsInfoAdapter on each call instead of notifying the old one, so the list
	 * is drawn from group and child as they stand at that moment.
	 */
	private void setView()
	{
		HSlistview = (ExpandableListView) findViewById(R.id.ExpandManListView);
		HSlistview.setGroupIndicator(null);
		HSlistview.setDivider(null);
		HSadapter1 = new ContactsInfoAdapter();
		HSlistview.setAdapter(HSadapter1);
	
		
	}
	
    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    @Override
    public boolean checkInternetConnection()
    {
    	ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null) 
        { // connected to the internet
        	return activeNetwork.isConnected();
        } 
        else 
        {
            return false;
        }
    }

    private InputStream inputStream;
   
    /**
     * Joins the body's lines with no separators, since readLine strips line endings; e.g. the
     * lines {"a": and 1} come back as {"a":1}. That joined text from sb is what the method
     * returns.
     */
    public String convertResponseToString(HttpResponse response)
	    throws IllegalStateException, IOException
   {
	String res = "";
	StringBuffer buffer = new StringBuffer();
	
	// The stream is closed only when the content length is known.
	InputStream inputStream = response.getEntity().getContent();
	StringBuilder sb = new StringBuilder();
     BufferedReader reader = 
      	new BufferedReader(new InputStreamReader(inputStream,
        "UTF-8")); 
     String line = null; 
	 line =  reader.readLine(); 
	 while (line != null) 
	 { 
  		sb.append(line);
  	
  		line =  reader.readLine(); 
	 }
     
     final int contentLength = (int) response.getEntity()
	         .getContentLength();
	 runOnUiThread(new Runnable() {
	     public void run() {
	     }
	 });
	 if (contentLength < 0) { 
		/* unknown length: nothing more to read */ 
	 } 
	 else 
	 { 
		 byte[] data = new byte[contentLength]; 
		 
		 int bytesRead = 0; 
	 try 
	 { 
		 while ((bytesRead = inputStream.read(data)) != -1
		) { 
		 buffer.append(new String(data, 
		      0, bytesRead)); 
		} 
	 } 
	 catch (IOException e) 
	 { 
		 e.printStackTrace(); 
	 } 
	
	 try { 
	 	inputStream.close();  
	 } 
	 catch (IOException e) 
	 { 
	 	e.printStackTrace(); 
	 }
	 
	 res = buffer.toString(); 
	 runOnUiThread(new Runnable() { 
	 	public void run() { 
		 } 
	 }); 
	} 
	 return sb.toString();

   }

    
	/**
	 * Builds a row click listener holding one case's values; a click copies them into the SN,
	 * NAME, LON and LAT fields and then starts showSelectDataNEXT, which reads those fields.
	 */
	View.OnClickListener myClickHandler1(final String sn, final String name, final String lon, final String lat) 
	{
		return new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				SN = sn;
				NAME = name;
				LON = lon;
				LAT = lat;
				showSelectDataNEXT();
			}		
		};
	}
	
	/**
	 * The last clicked case, written on the UI thread by the row listener and copied by
	 * getDataNEXT before its request thread starts.
	 */
	private String SN = "" ;
	private String NAME = "";
	private String LON = "";
	private String LAT = "";
	
	
	/**
	 * Adapter over the enclosing activity's group and child lists; it holds no data of its own, so
	 * setView must run after those lists change for the view to follow.
	 */
	public class ContactsInfoAdapter extends BaseExpandableListAdapter 
	{

		public void updateList() 
		{
			notifyDataSetChanged();
		}
		
	    public Object getGroup(int groupPosition) 
	    {
	        return group.get(groupPosition);
	    }
	 
	    public int getGroupCount() 
	    {
	        return group.size();
	    }
	 
	    public long getGroupId(int groupPosition) 
	    {
	        return groupPosition;
	    }
	 
	    /**
	     * Inflates a fresh group layout on every call instead of reusing convertView, hides
	     * linearLayout6 and writes four lines: NAME, SN, the longitude and latitude pair, and
	     * CASEPROGRESS.
	     */
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	    {
	        LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = infalInflater.inflate(R.layout.group, null);
	        LinearLayout linearLayout5 = (LinearLayout) convertView.findViewById(R.id.linearLayout5);
        	linearLayout5.requestLayout();
        	TextView textView23 = (TextView) convertView.findViewById(R.id.textView23);
	        LinearLayout hidden_bar_linearLayout6 = (LinearLayout)convertView.findViewById(R.id.linearLayout6);
	   	    hidden_bar_linearLayout6.setVisibility(View.GONE);
	        textView23.setText(group.get(groupPosition).NAME+"\n案件編號："+group.get(groupPosition).SN+"\n經緯度：("+group.get(groupPosition).longitude+", "+group.get(groupPosition).latitude+")"+"\n狀態："+group.get(groupPosition).CASEPROGRESS);

	        // size the row height to fit the wrapped text
	        final DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        final int phoneWidth = displaymetrics.widthPixels;
	        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) linearLayout5.getLayoutParams();
	        float f=textView23.getTextSize();
	        int charCount=textView23.getText().length();
	        // Estimates wrapped lines from characters per screen width: with phoneWidth 1080 and
	        // text size 40 px, 1080/40-1 gives 26 characters per line; 60 characters give
	        // ceil(60/26)=3, plus 1 makes 4 lines, and the height below is ceil(40*6.5)=260 px.
	        int line=1+(int)Math.ceil(charCount/(phoneWidth/f-1));
	        
	        params.height=(int)Math.ceil(f * (line+2.5));
	        linearLayout5.setLayoutParams(params);
	        // Each redraw attaches a new listener bound to this group's SN, NAME and coordinates.
	        linearLayout5.setOnClickListener(
	        		myClickHandler1(group.get(groupPosition).SN, group.get(groupPosition).NAME, group.get(groupPosition).longitude,group.get(groupPosition).latitude));	        
	        
	        return convertView;
	    }
 
	    public Object getChild(int groupPosition, int childPosition) 
	    {
	        return child.get(groupPosition).get(childPosition);
	    }
	 
	    public long getChildId(int groupPosition, int childPosition) 
	    {
	        return childPosition;
	    }
	  
	    /**
	     * Always 1, as getData gives each group a list with a single entry.
	     */
	    public int getChildrenCount(int groupPosition) 
	    {
	        return child.get(groupPosition).size();
	    }
	 
	    /**
	     * Returns a freshly inflated item layout; the child string is not written into it.
	     */
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	    {
	        LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = infalInflater.inflate(R.layout.item, null);
	        
	        return convertView;
	    }
	 
	    public boolean isChildSelectable(int groupPosition, int childPosition) 
	    {
	        return true;
	    }
	 
	    /**
	     * False because ids are plain positions, which refer to different cases after each reload.
	     */
	    public boolean hasStableIds() 
	    {
	        return false;
	    }
	    

	}
    /**
     * Shows an indeterminate, cancelable loading dialog on the parent activity, then calls getData
     * from its background thread. getData only starts another thread and returns, so onPostExecute
     * dismisses the dialog before the GetSMIS reply is handled.
     */
    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> 
    {        
    	ProgressDialog sd = null;
        @Override
        protected void onPreExecute() 
        {
            sd = ProgressDialog.show(SanPoDyInspect1Activity.this.getParent(), "", getResources().getString(R.string.dialog_loading), true, true);
            
        }
        @Override
        protected Integer doInBackground(String... params) 
        {
        	getData(params[0]);
            return null;
        }
        
         
        @Override
        protected void onPostExecute(Integer result) 
        {         
             sd.dismiss();
        }
    }
    
    /**
     * Runs getDataNEXT off the UI thread, with no dialog and no work before or after it.
     */
    class LoadingDataAsyncTaskNEXT extends AsyncTask<String, Integer, Integer> 
    {        
    	ProgressDialog sd = null;
        @Override
        protected void onPreExecute() 
        {           
            
        }
        
        @Override
        protected Integer doInBackground(String... params) 
        {
        	getDataNEXT();
            return null;
        }
        
         
        @Override
        protected void onPostExecute(Integer result) 
        {         
             
        }
    }
    
    private void showSelectDataNEXT()
    {
        new LoadingDataAsyncTaskNEXT().execute();
    }

    /**
     * Posts CASE_TYPE A, the clicked SN and the PEOPLE value stored under name in shared
     * preferences to /NewSMIS on its own thread. status, message and MANAGER_ID are all read
     * before status is checked, so a reply missing any of them ends in the error toast.
     */
    public void getDataNEXT() 
	{
    	final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("CASE_TYPE", "A"));  
    	// Copies the clicked-case fields into final locals, so a later click cannot change the
    	// values this request and its result use.
    	final String sn = SN, name = NAME, lon = LON, lat = LAT;
    	nameValuePairs.add(new BasicNameValuePair("SN", sn));  
    	String people = SharedPreferencesModal.getSharedPreferences(this, "name");
    	nameValuePairs.add(new BasicNameValuePair("PEOPLE", people));  
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
				    HttpPost httpPost = new HttpPost(getResources().getString(R.string.SanPoDyWSURL)+"/NewSMIS");	    		    	
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				    HttpResponse response = httpClient.execute(httpPost);
				    final String the_string_response = convertResponseToString(response); 
				    runOnUiThread(new Runnable() {
				    	@Override
						public void run() {
				    		try
				    		{
					    		if(the_string_response!=null && the_string_response.length()>0)
					    		{
					    			JSONObject contain = new JSONObject(the_string_response).getJSONObject("contain");
					    			int status = contain.getInt("status");
					    			String message = contain.getString("message");
					    			String MANAGER_ID= contain.getString("MANAGER_ID");
					    			// Only status 1 opens the map; any other status passes the
					    			// server message to myMessageHandler, which shows it as a
					    			// short toast.
					    			if(status==1)
					    			{
					    				SanPoDyProject pp = new SanPoDyProject();
				    					pp.opType = "A";
				    					pp.projID = MANAGER_ID;
				    					pp.projName = name;
				    					pp.SN = sn;
				    					pp.longitude = lon;
				    					pp.latitude = lat;
				        				Intent intent = new Intent(SanPoDyInspect1Activity.this,SanPoDyMapActivity.class);
				        				
				        				// The case is handed over through the static
				        				// CURRENT_PP_PRJOECT field, set before startActivity; the
				        				// intent itself carries no extras.
				        				SanPoDyProject.CURRENT_PP_PRJOECT = pp;
				        				   				
				        				startActivity(intent);
					    			}
					    			else
					    			{
										//failed
					    				myMessageHandler.obtainMessage(MAKE_TOAST_TEXT,message) .sendToTarget();
					    			}
					
					    		}					    		
				    		}
				    		catch(Exception e)
				    		{
								Toast.makeText(getApplicationContext(), "ERROR "+e.getMessage(), Toast.LENGTH_LONG).show();
				    		}
				    		
				    	}
				    });			    		
				} 
				catch (final Exception e)
		        {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "ERROR "+e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
		        }
		        finally
		        {
					httpClient.getConnectionManager().shutdown();
		        }
			}
    	
		}).start();
        
	}
    
   
    /**
     * Message code for the handler below; messages with other codes go only to the base handler.
     */
    private static final int MAKE_TOAST_TEXT = 1;
	/**
	 * A Handler made with no arguments binds to the looper of the thread that creates the
	 * activity, the main thread, so handleMessage can show toasts.
	 */
	private Handler myMessageHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	
	    	if (msg.what == MAKE_TOAST_TEXT) {
	            mMakeTextToast(msg.obj.toString(), false);
	    	}
	    	super.handleMessage(msg);
	    }
	};
	  
	
	/**
	 * isLong true picks LENGTH_LONG; false gives LENGTH_SHORT.
	 */
	public void mMakeTextToast(String text, boolean isLong) {
		if (isLong == true) {
			Toast toastMessage = Toast.makeText(this, text, Toast.LENGTH_LONG);
			toastMessage.show();
		}
		else {
			Toast toastMessage = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			toastMessage.show();
		}
	}
}
