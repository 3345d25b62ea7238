/*
 * Lets the user browse a remote tree of projects and folder nodes fetched over HTTP and open the
 * inspection map, record and photo screens from it. LoadProjectData fills the list view with
 * projects; tapping one makes its root the current node and starts LoadNodeData, which lists that
 * node's children behind a synthetic back entry. Position in the tree is kept in static fields:
 * the current node id plus two stacks, parent ids and path names, which getPath joins into the
 * path label. Each task's onPostExecute swaps in a new adapter and click listener, and a null
 * result means success while -1 means failure.
 */
package tw.gov.melvaren.pro.activity.rcm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.template.OneMenuTemplateForQuery;

public class RCMInspectActivity extends OneMenuTemplateForQuery {
	private static String TAG = "RCMInspectActivity";
	/**
	 * Static navigation state, shared by every instance of this activity and kept while the
	 * process lives; LoadNodeData builds its URL from st_CurrnetNodeId.
	 */
	public static RemoteProject st_CurrentProject; 
	public static String st_CurrnetNodeId ;
	/**
	 * Stack of node ids to return to, pushed on entering a child and popped by the back entry; it
	 * holds one fewer entry than ivPathNameList because the root is not pushed.
	 */
	public static ArrayList<String> ivParentNodeIdList =new ArrayList<String>();
	/**
	 * Stack of display names, one per level entered, starting with the root label; an empty list
	 * means the project list is showing.
	 */
	public static ArrayList<String> ivPathNameList =new ArrayList<String>();
		
	private MenuButton menubutton;			
	private ArrayList<RemoteProject>	ivRemoteProjList =new ArrayList<RemoteProject>();
	private ArrayList<RemoteNode>		ivRemoteNodeList =new ArrayList<RemoteNode>();
	private TextView 					ivPathTV;
	private TextView					ivNoDataTV;
	private Button 						ivInspectBtn ;
	private ListView 					ivNodeListView;
	private Button 						ivRecordButton =null;
	private Button 						ivPhotoGallyButton =null;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*------------設定 layout-----------*/
		setAbstractContentView(R.layout.rcm_inspect);
		/*-----------設定 MenuButton-----------*/
		initMenuButton();
		getMenuTitle().setText("工程管理回傳");
		
		initUI();
		
		// Until the first load finishes nothing is inside a project, so the inspect button and the
		// no-data text stay hidden.
		ivInspectBtn.setVisibility(View.GONE);		
		ivPathTV.setText("");
		ivNoDataTV.setVisibility(View.GONE);
		
		
		getRefreshButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Refresh reloads whichever level is showing: an empty path means the project
				// list, otherwise the children of st_CurrnetNodeId, leaving both stacks as they
				// are.
				if (ivPathNameList.size() == 0)
				{						
					st_CurrentProject =null ;					
					new LoadProjectData().execute("");
				}	
				else
				{			  				
	  			
		    		new LoadNodeData().execute("");	    			
				}
			}
		});		
		
		
		
		//讀取專案
		new LoadProjectData().execute("");
	}
	
	
	private void initUI() {
		
		ivPathTV 		= (TextView) findViewById(R.id.ivPathTV);
		ivInspectBtn 	= (Button) findViewById(R.id.ivInspectBtn);	
		ivInspectBtn.setOnClickListener(inspectButtonEvent);
		ivNoDataTV		= (TextView) findViewById(R.id.ivNoDataTV);
		ivNodeListView 	= (ListView) findViewById(R.id.ivNodeListView);
		
		ivRecordButton =(Button) findViewById(R.id.recordButton);
        ivRecordButton.setOnClickListener(recordButtonEvent);
        ivPhotoGallyButton =(Button) findViewById(R.id.photoGallyButton);
        ivPhotoGallyButton.setOnClickListener(photoGallyButtonEvent);
		
		
	}
	
	
	
	View.OnClickListener recordButtonEvent = new View.OnClickListener() {
		@Override
    	public void onClick(View view) {
			
			Log.i(TAG, "按下紀錄!");
		    
			Intent intent = new Intent();   
            intent.setClass(RCMInspectActivity.this, RCMInspectRecordActivity.class);            
            startActivity(intent);		 
		    
		} 
    };
    
    
    View.OnClickListener photoGallyButtonEvent = new View.OnClickListener() {
		@Override
    	public void onClick(View view) {
			
			Log.i(TAG, "按下照片!");
		    
			gotoPhotoGallary();
		    
		} 
    };
    
    public void gotoPhotoGallary()
    {
    	Intent	intent = new Intent(); 
        intent.setClass(RCMInspectActivity.this, RCMImageGridActivity.class);        
        Bundle bundle = new Bundle();
		// The gallery is opened with an "isIndependent" flag set to true in its extras.
		bundle.putBoolean("isIndependent", true);		
		intent.putExtras(bundle);
        startActivity(intent);	
    }
	
	View.OnClickListener inspectButtonEvent = new View.OnClickListener() {
		@Override
    	public void onClick(View view) {
			
			Log.i(TAG, "按下巡查!");
		    
		    Intent intent = new Intent(RCMInspectActivity.this, RCMInspectMapActivity.class); 
	    	
			startActivity(intent); 	
		    
		} 
    };
	/*-------------建立 Menu Button----------------*/
	private void initMenuButton() {
        menubutton = new MenuButton(this,false);
        
        // Reads the menu rows of type "remote" into four parallel arrays, which are then handed to
        // the popup menu adapter.
        Cursor menuButtonCursor = menubutton.getMenuButtonList_by_type("remote");
		        
		String[] menuIds= new String[menuButtonCursor.getCount()];
		String[] menuActivities= new String[menuButtonCursor.getCount()];
		String[] menuTypes= new String[menuButtonCursor.getCount()];
		String[] menuNames= new String[menuButtonCursor.getCount()];
		// Columns 0 to 3 are read in order as id, activity, type and name; an empty cursor yields
		// zero-length arrays and the loop body never runs.
		menuButtonCursor.moveToFirst();
		for(int k=0; k<menuButtonCursor.getCount(); k++){
			menuIds[k]=menuButtonCursor.getString(0);
			menuActivities[k]=menuButtonCursor.getString(1);
			menuTypes[k]=menuButtonCursor.getString(2);
			menuNames[k]=menuButtonCursor.getString(3);
			menuButtonCursor.moveToNext();
		}
		menuButtonCursor.close();
		menubutton.close();
		// The popup offsets come from dimension resources, and the int cast drops any fractional
		// pixel.
		setMenuButton(new MenuButtonCustomAdapter(this, menuIds, menuActivities, menuTypes, menuNames, "工程管理回傳"),
					(int)getResources().getDimension(R.dimen.pop_x),
					(int)getResources().getDimension(R.dimen.pop_y_remote));
        
	}
	
	
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
       
		   if (keyCode == KeyEvent.KEYCODE_BACK) 
		   {
			   this.finish();
	       }            
	       // Back is reported as handled after finishing the activity; any other key goes to the
	       // superclass.
	       return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	    }
	  
	   /**
	    * Joins the path names with a trailing slash each, so ["主資料夾", "A"] gives "主資料夾/A/" and an
	    * empty stack gives "".
	    */
	   public static String getPath()
	   {
		   String path ="";
		   for (int i =0 ; i< ivPathNameList.size() ; i++)
		   {
			   String pathName =ivPathNameList.get(i);
			   path +=pathName +"/";
		   }
		   
		   return path;
	     
	   }
	
	 /**
	  * List adapter for projects that shows only each project's name; its row id is the list
	  * position.
	  */
	 private static class RemoteProjectAdapter extends BaseAdapter {
		    private Activity context;
		    private List<RemoteProject> ivProjList;

		    public RemoteProjectAdapter(Activity context, List<RemoteProject> projList) {
		      this.context = context;
		      this.ivProjList = projList;
		    }

		    public int getCount() {
		      return ivProjList.size();
		    }

		    public Object getItem(int position) {
		      return ivProjList.get(position);		       
		    }

		    public long getItemId(int position) {
		      return position;
		    }
		    
		    public View getView(int position, View convertView, ViewGroup parent) {
		           

		        // A new row is inflated only when no recycled view is passed in.
		        if (convertView == null) {
		        	convertView = LayoutInflater.from(context).inflate(R.layout.ppinspect_proj_listitem, null);		            
		        }
		         
		        TextView tv = (TextView) convertView.findViewById(R.id.projectName);           	
	           	// Row clicks paint the tapped view gray, so each bound row is reset to white
	           	// before reuse.
	           	convertView.setBackgroundColor(Color.WHITE);
	           	
		        RemoteProject proj =ivProjList.get(position);
		         
		        tv.setText(proj.name);		        
		        		        
		        return convertView;
		    }

		    
		  }
	 
	 /**
	  * Same row layout and binding as the project adapter, but over nodes, including the synthetic
	  * back entry.
	  */
	 private static class RemoteNodeAdapter extends BaseAdapter {
		    private Activity context;
		    private List<RemoteNode> ivNodeList;

		    public RemoteNodeAdapter(Activity context, List<RemoteNode> nodeList) {
		      this.context = context;
		      this.ivNodeList = nodeList;
		    }

		    public int getCount() {
		      return ivNodeList.size();
		    }

		    public Object getItem(int position) {
		      return ivNodeList.get(position);		       
		    }

		    public long getItemId(int position) {
		      return position;
		    }
		    
		    public View getView(int position, View convertView, ViewGroup parent) {
		           

		        if (convertView == null) {
		        	convertView = LayoutInflater.from(context).inflate(R.layout.ppinspect_proj_listitem, null);		            
		        }
		         
		        TextView tv = (TextView) convertView.findViewById(R.id.projectName);           	
	           	convertView.setBackgroundColor(Color.WHITE);
	           	
		        RemoteNode node =ivNodeList.get(position);		         
		        tv.setText(node.name);		        
		        		        
		        return convertView;
		    }

		    
		  }
	 
	 /**
	  * Fetches the project list on a worker thread behind a cancelable progress dialog, then shows
	  * it or the no-data text.
	  */
	 class LoadProjectData extends AsyncTask<String, Integer, Integer> {
			ProgressDialog sd = null;
			ArrayList<RemoteProject> ivLoadedList =new ArrayList<RemoteProject>();

			@Override
			protected void onPostExecute(Integer i) 
			{			
				sd.dismiss();					
				// The item listener below reads ivRemoteProjList by position, so it must point at
				// the list just loaded.
				ivRemoteProjList =ivLoadedList;
				// Showing projects means being above every root, so both navigation stacks are
				// emptied and the path label becomes "".
				ivParentNodeIdList.clear();
				ivPathNameList.clear();
				// Any non-null result is the -1 from a failed request; whatever entries were
				// parsed before the failure are still shown.
				if (i != null)
					Toast.makeText(RCMInspectActivity.this, "讀取資料失敗", Toast.LENGTH_SHORT).show();
				ivPathTV.setText(getPath());
				
				if (ivRemoteProjList.size() ==0)
				{
					ivNodeListView.setVisibility(View.GONE);
					ivNoDataTV.setVisibility(View.VISIBLE);					
				}
				else
				{
					ivNodeListView.setVisibility(View.VISIBLE);
					ivNoDataTV.setVisibility(View.GONE);
					
					ivNodeListView.setAdapter(new RemoteProjectAdapter(RCMInspectActivity.this, ivRemoteProjList));				
				
					ivNodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 					    
					    
					    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
						          
					    	v.setBackgroundColor(Color.GRAY);
					    	
					    	// Entering a project makes its root the current node and adds the root
					    	// label as the first path segment without pushing a parent id, so the
					    	// path reads "主資料夾/".
					    	st_CurrentProject =ivRemoteProjList.get(position);	
					    	st_CurrnetNodeId =st_CurrentProject.rootId;
					    	ivPathNameList.add("主資料夾");
					    	new LoadNodeData().execute("");					    	
					    	
						        
						 }
						 }); 
				}
				
	  				
				
			}

			@Override
			protected void onPreExecute() {								
				sd= ProgressDialog.show(
						RCMInspectActivity.this,
						"",
						getResources().getString(R.string.dialog_loading), true, true);				
			}

			@Override
			protected Integer doInBackground(String... urls) {
								
				// Each run builds its own client and shuts its connections down in the finally
				// block, whether the request succeeded or threw.
				HttpClient httpClient = MySSLSocketFactory.createMyHttpClient();
				try{
					st_CurrentProject=null;
					ivLoadedList.clear();
					
					String URL =getResources().getString(R.string.RCMDomainName) +"mobile/api/v1/rcmup/project/";	      	
					
				    HttpGet getRequest = new HttpGet(URL);  
				   			    
				    // The account name comes from shared preferences and the API key from
				    // resources; both go as request headers.
				    String remoteAccount =SharedPreferencesModal.getSharedPreferences(RCMInspectActivity.this, "remoteAccount");
				    Log.i(TAG, "remoteAccount="+remoteAccount);
				    String APIKey =getResources().getString(R.string.RCMApiKey);    
				    getRequest.setHeaders(
				            new Header[] { new BasicHeader("username", remoteAccount) , new BasicHeader("apikey", APIKey ) });
				    
				    HttpResponse response = httpClient.execute(getRequest);
				    HttpEntity entity = response.getEntity();
				    String responseStr =EntityUtils.toString(entity);
				    			    
				    // An empty body skips parsing and leaves the list empty, which onPostExecute
				    // shows as the no-data state.
				    if(entity!=null && !responseStr.equals("")) {
				    	
				    	Log.i(TAG,"RESPONSE:" +responseStr);				    			    		    		    	
				    		    		    	
				    	JSONArray JArray = new JSONArray(responseStr);	
				    		    		    		    	
				    	// A missing "id", "name" or "root_id" key makes getString throw, which
				    	// ends the loop in the catch block with -1.
				    	for (int i = 0; i < JArray.length(); i++) {
				    		
				    		JSONObject json = JArray.optJSONObject(i);
				    		RemoteProject project =new RemoteProject();
				    		project.id 		=json.getString("id");
				    		project.name	=json.getString("name");
				    		project.rootId	=json.getString("root_id");
				    		ivLoadedList.add(project);				    		
				        } 	
				    			    			
				    }					
				    
					
				}catch(Exception e){					    					  			
		            Log.e(TAG,"error: "+ e.getMessage(), e);		                	            
		            return -1;
		        }finally{
		            httpClient.getConnectionManager().shutdown();
		        }
				
				// Null is the success signal checked in onPostExecute.
				return null;
			}								
			
	   }
	 
	 /**
	  * Loads the children of st_CurrnetNodeId and rebuilds the list with a back entry first;
	  * tapping an entry moves down or up a level and starts a new LoadNodeData or LoadProjectData.
	  */
	 class LoadNodeData extends AsyncTask<String, Integer, Integer> {
			ProgressDialog sd = null;
			ArrayList<RemoteNode> ivLoadedList =new ArrayList<RemoteNode>();

			@Override
			protected void onPostExecute(Integer i) 
			{			
				sd.dismiss();	

				// The back entry keeps the list from being empty, so the list view is shown even
				// when a node has no children, and the inspect button appears once inside a
				// project.
				ivNodeListView.setVisibility(View.VISIBLE);
				ivNoDataTV.setVisibility(View.GONE);
				ivInspectBtn.setVisibility(View.VISIBLE);
				ivRemoteNodeList =ivLoadedList;
				if (i != null)
					Toast.makeText(RCMInspectActivity.this, "讀取資料失敗", Toast.LENGTH_SHORT).show();
				ivPathTV.setText(getPath());
				
				ivNodeListView.setAdapter(new RemoteNodeAdapter(RCMInspectActivity.this, ivRemoteNodeList));				
				
				ivNodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 					    
				    
				    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					          
				    	v.setBackgroundColor(Color.GRAY);
				    	RemoteNode node =ivRemoteNodeList.get(position);	
				    					    	
				    	// The back entry is recognised by its name, not by its empty id.
				    	if (node.name.equals("回上一層"))
				    	{				    					    	
							// An empty parent stack means the current node is the project root, so
							// going back reloads the project list, and that reload clears both
							// stacks.
							if (ivParentNodeIdList.size() ==0)
							{					
								st_CurrentProject =null ;
								ivInspectBtn.setVisibility(View.GONE);		
								ivPathTV.setText("");
								ivNoDataTV.setVisibility(View.GONE);
								new LoadProjectData().execute("");
							}
				    		else
				    		{
				    			// Pops one level: with parents [R] and path ["主資料夾", "A"] at node
				    			// A, the current node becomes R, parents become [] and the path
				    			// becomes "主資料夾/".
				    			st_CurrnetNodeId =ivParentNodeIdList.get(ivParentNodeIdList.size() -1);
					    		//回到上一層
					    		ivParentNodeIdList.remove(ivParentNodeIdList.size() -1);
					    		ivPathNameList.remove(ivPathNameList.size() -1);				    		
					    		new LoadNodeData().execute("");
				    		}				    		
				    	}
				    	else
				    	{			    		
				    		// Pushes the current node before moving into the child, so the back
				    		// entry can return to it.
				    		ivParentNodeIdList.add(st_CurrnetNodeId);
				    		ivPathNameList.add(node.name);							    		
				    		
				    		st_CurrnetNodeId=node.id;
				    		new LoadNodeData().execute("");    				
				    	}
					             
					 }
					 }); 
				
				
			}

			@Override
			protected void onPreExecute() {								
				sd= ProgressDialog.show(
						RCMInspectActivity.this,
						"",
						getResources().getString(R.string.dialog_loading), true, true);				
			}

			@Override
			protected Integer doInBackground(String... urls) {
								
				HttpClient httpClient = MySSLSocketFactory.createMyHttpClient();
				try{
					ivLoadedList.clear();
					
					// The synthetic back entry is added before the request, so it is listed even
					// when the request fails.
					RemoteNode goBackNode =new RemoteNode();
					goBackNode.id="";
					goBackNode.name="回上一層";
					goBackNode.parentId=null;
					
					ivLoadedList.add(goBackNode);
				    	
					// With a current node id of 17 the request goes to the domain resource
					// followed by "mobile/api/v1/node/17/".
					String URL =getResources().getString(R.string.RCMDomainName) +"mobile/api/v1/node/"+ st_CurrnetNodeId +"/";				    	
					
				    HttpGet getRequest = new HttpGet(URL);  
				   			    
				    String remoteAccount =SharedPreferencesModal.getSharedPreferences(RCMInspectActivity.this, "remoteAccount");	   
				    String APIKey =getResources().getString(R.string.RCMApiKey);    
				    // These header names differ from the project request only in case, and HTTP
				    // header names are case-insensitive.
				    getRequest.setHeaders(
				            new Header[] { new BasicHeader("USERNAME", remoteAccount) , new BasicHeader("APIKEY", APIKey ) });
				    
				    HttpResponse response = httpClient.execute(getRequest);
				    HttpEntity entity = response.getEntity();
				    String responseStr =EntityUtils.toString(entity);
				    			    
				    // Without the empty-body check used for projects, an empty body makes the
				    // JSONArray constructor throw, giving -1 and a list holding only the back
				    // entry.
				    if(entity!=null) {				    			    
				    	
				    	Log.i(TAG,"RESPONSE:" +responseStr);				    			    		    		    	
				    		    		    	
				    	JSONArray JArray = new JSONArray(responseStr);	
				    		    		    		    	
				    	for (int i = 0; i < JArray.length(); i++) {
				    		
				    		JSONObject json = JArray.optJSONObject(i);
				    		RemoteNode node =new RemoteNode();
				    		node.id 		=json.getString("id");
				    		node.name		=json.getString("name");
				    		// Every child must carry "id", "name" and "parent_id"; a missing key
				    		// ends the loop with -1, and the children parsed so far stay in the
				    		// list.
				    		node.parentId	=json.getString("parent_id");
				    		ivLoadedList.add(node);				    		
				        } 		    			    			
				    }					
				    
					
				}catch(Exception e){					    					  			
		            Log.e(TAG,"error: "+ e.getMessage(), e);		                	            
		            return -1;
		        }finally{
		            httpClient.getConnectionManager().shutdown();
		        }
				
				return null;
			}								
			
	   }
}
