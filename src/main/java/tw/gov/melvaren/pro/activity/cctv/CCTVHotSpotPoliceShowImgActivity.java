/*
 * Shows a single police camera snapshot and lets the user keep that camera as a favourite. On each
 * start LoadingDataAsyncTask posts the camera id to the service named by GetPoliceCCTVURL and
 * reads the reply as a JSON array. It picks the entry whose SnapshotURL equals the key extra and
 * fetches that image with downloadImage, which opens its GET request through getHttpConnection.
 * onPostExecute puts the bitmap, or null, into imgview and binds the favourite checkbox. The two
 * static helpers keep no state and do not need an activity instance.
 */
package tw.gov.melvaren.pro.activity.cctv;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.template.OneBackButtonTemplate;

public class CCTVHotSpotPoliceShowImgActivity extends OneBackButtonTemplate {
	
	private static final String TAG=CCTVHotSpotPoliceShowImgActivity.class.getSimpleName();
	private String sourceFullClassName="";
	
	private LinearLayout layoutwv;
	private ImageView imgview;
	/**
	 * Starts empty and is set only when a matching SnapshotURL is found; otherwise it keeps its
	 * previous value.
	 */
	private String JsonUrl="";
	private String id="";
	private String key="";
	private String activityName="";
	private List<String> cctvImgList = new ArrayList<String>();
	
    private String the_string_response = "";
    private ArrayList<PoliceCamera> camList = new ArrayList<PoliceCamera>();
    /**
     * Favourite record with a fixed type string; its id is also sent as the dis parameter of the
     * POST.
     */
    private CCTVHotSpot ivCCTVHotSpot=null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbstractContentView(R.layout.policecctv);
		init();
		getRefreshButton().setVisibility(View.INVISIBLE);
	}

    public void init(){
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            id = bundle.getString("id");
            key = bundle.getString("key");
            activityName = bundle.getString("activityName");
        }
        ivCCTVHotSpot=
                new CCTVHotSpot(activityName,

                        "警察局",
                        id,
                        "",
                        key);
        layoutwv = (LinearLayout) findViewById(R.id.layoutwv);

        Log.i(TAG, "init()");
        SharedPreferencesModal.saveSharedPreferences(this,
                "which_now_activity", getClass().getName());
        try {
            layoutwv.setVisibility(View.VISIBLE);
            // Target for the downloaded snapshot in onPostExecute.
            imgview = (ImageView) findViewById(R.id.imgview);
            sourceFullClassName =
                    CCTVHotSpotActivity.class.getName();

            setTitle(activityName);

            Hashtable<String, String> _bundle = new Hashtable<String, String>();
            _bundle.put("activityName",
                    getResources().getString(R.string.CCTVPoliceActivityName));
            setListener(getBackBtn(), sourceFullClassName,
                    BundleModal.CreateBundle(_bundle));
            this.setBackActivity(sourceFullClassName, BundleModal.CreateBundle(_bundle), true);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override  
	    protected void onStart(){  
	        super.onStart();  

	        // Every start fetches a new snapshot, including a return to this screen.
	        showSelectData();
	  }
	  
	/**
	 * No parameters are passed to execute; doInBackground builds its own request.
	 */
	private void showSelectData(){
		//顯示照片
		new LoadingDataAsyncTask().execute();
	}
	
	
	/**
	 * The result is the decoded snapshot, which is null when the lookup or the download fails.
	 */
	class LoadingDataAsyncTask extends AsyncTask<String, Bitmap, Bitmap>{
		ProgressDialog sd=null;
	
		@Override
		protected void onPreExecute(){
			sd=ProgressDialog.show
			(CCTVHotSpotPoliceShowImgActivity.this.getParent(), "",
			  CCTVHotSpotPoliceShowImgActivity.this.getResources().
					getString(R.string.dialog_loading),true,true);

		}
	
		@Override
		protected Bitmap doInBackground(String... params) {
		//get the url of the bitmap
            StringBuilder result = new StringBuilder();
            // Declared outside the try so that the finally block can release them whichever step
            // failed.
            HttpURLConnection conn = null;
            DataOutputStream wr = null;
            BufferedReader rd = null;
            try {
                URL url = new URL(getResources().getString(R.string.GetPoliceCCTVURL));
                conn = (HttpURLConnection) url.openConnection();

                // The form body holds the account and password fields plus dis, set to the
                // favourite record's id.
                String urlParameters="account=YOUR_ACCOUNT&password=YOUR_PASSWORD&dis="+
                        CCTVHotSpotPoliceShowImgActivity.this.ivCCTVHotSpot.id;

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // setDoOutput(true) is needed before getOutputStream can be used to send the form
                // body.
                conn.setDoOutput(true);

                wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                // getResponseCode sends the request and reads the status; for an error status,
                // getInputStream below throws an IOException that is caught, and result stays
                // empty.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : dis=" + CCTVHotSpotPoliceShowImgActivity.this.ivCCTVHotSpot.id);
                System.out.println("Response Code : " + responseCode);

                rd = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                String line;
                // Lines are joined without separators, which is harmless for a JSON body.
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }

                rd.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing again here covers the paths where an exception skipped the close calls
                // above; disconnect runs on every path once a connection exists.
                if (wr != null) {
                    try { wr.close(); } catch (IOException e) { e.printStackTrace(); }
                }
                if (rd != null) {
                    try { rd.close(); } catch (IOException e) { e.printStackTrace(); }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            try{
                // Wrapping the reply as the value of "Json" lets JSONObject parse a top-level
                // array: [{...}] becomes {"Json": [{...}]}. An empty reply or a non-array value
                // makes parsing or the cast fail, and that failure is only logged.
                String Json_text = "{\"Json\": "+  result.toString() +"}";

                JSONArray jArr = (JSONArray)
                        new JSONObject(Json_text).get("Json");
                // An empty array leaves JsonUrl unchanged.
                if (jArr.length() == 0 || jArr.length() <= 0) {

                }else {
                    // the saved camera: the one whose snapshot the favourite keeps as its key
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject obj = jArr.getJSONObject(i);
                        // Only the first entry whose SnapshotURL equals the key extra is taken, so
                        // when a match is found JsonUrl ends up equal to key.
                        if (!obj.getString("SnapshotURL").equals(key)) continue;

                        JsonUrl = obj.getString("SnapshotURL");
                        break;
                    }
                }
            }catch(Exception e){
                Log.e(TAG, e.toString());
            }

            Log.i(TAG,"JsonUrl="+JsonUrl);
            // If nothing matched on the first load, JsonUrl is still empty; new URL("") then
            // throws MalformedURLException, an IOException, which downloadImage catches before
            // returning null.
            Bitmap bitmap = downloadImage(JsonUrl);  // load image from webURL

            return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			sd.dismiss();
			// A null bitmap clears the image view.
			imgview.setImageBitmap(bitmap);
	// 加入最愛事件
            CheckBox cbx = (CheckBox) findViewById(R.id.ivAddToHotSpotCBX);
            // The checkbox appears only after a load, and its checked state is taken from the
            // saved favourites before this run's listener is attached.
            cbx.setVisibility(View.VISIBLE);
            if (CCTVHotSpot.isInHotSpotList(CCTVHotSpotPoliceShowImgActivity.this,
                    ivCCTVHotSpot)) {
                 cbx.setChecked(true);
		 } else {
                 cbx.setChecked(false);
			}
		
            cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				 @Override
                 public void onCheckedChanged(CompoundButton buttonView,
                                                  boolean isChecked) {
                        if (isChecked) {
                             CCTVHotSpot.addIntoCCTVList(CCTVHotSpotPoliceShowImgActivity.this,
                                     ivCCTVHotSpot);
                        } else {
                             CCTVHotSpot.removeFromCCTVList(CCTVHotSpotPoliceShowImgActivity.this,
                                     ivCCTVHotSpot);
                       }
				}
			});
		  }
	}
    //下載圖片
    public static Bitmap downloadImage(String url) {
        // image stays null whenever getHttpConnection throws an IOException, and a malformed URL
        // is one such case.
        Bitmap image=null;
        final BitmapFactory.Options options=new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution, with no downscaling.
        options.inSampleSize=1;
        InputStream in = null;
        try{
            in = getHttpConnection(url);
            image = BitmapFactory.decodeStream(in,null, options);

        }catch (IOException e1) {
            e1.printStackTrace();
            System.out.println("downloadImage"+ e1.toString());
        } finally {
            // This is the only place where the stream returned by getHttpConnection is closed.
            if (in != null) {
                try { in.close(); } catch (IOException e2) { e2.printStackTrace(); }
            }
        }
        return image;
    }

    /**
     * Returns the response body only for HTTP 200; any other status, or an exception inside the
     * try, yields null. URL parsing and openConnection run before the try, so their IOException
     * reaches the caller.
     */
    public static InputStream getHttpConnection(String urlString)      throws IOException {

        InputStream in = null;
        int response = -1;
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();
        HttpURLConnection httpConn = null;

        try {
            // The cast sits inside the try, so a connection that is not HTTP fails here and the
            // method returns null.
            httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("downloadImage" + ex.toString());
        }
        // The connection is disconnected only when no stream is returned; when one is returned,
        // the caller must close it.
        if (in == null && httpConn != null) {
            httpConn.disconnect();
        }
        return in;
    }//getHttpConnection
}
