/*
 * Lists nearby facilities in an expandable list grouped by facility type. On creation an AsyncTask
 * shows a progress dialog and runs getData off the UI thread, fetching JSON around the lat and lng
 * extras; setView then binds the result on the UI thread. The Select button and each facility row
 * both open SurveyContent2Activity with a copy of the incoming extras, and a row adds its
 * facility's name and type.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.datatype.Facility;

public class SurveyCheckInActivity extends Activity {

  private static final String TAG = "SurveyCheckInActivity";

  private Button ivSelectBtn;
  private ExpandableListView ivFacilityLV;
	/**
	 * The outer index is the type group, in the key order used in getData, and each inner list
	 * holds that type's facilities. It is null until getData assigns it, and a failure partway
	 * through parsing leaves only the groups parsed so far.
	 */
	private ArrayList<ArrayList<Facility>> ivFacilityAL; 
  private GetFacilityAsyncTask ivTask;
 
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.survey_check_in);
    
    ivSelectBtn = (Button)findViewById(R.id.ivSelectBtn);
    ivFacilityLV = (ExpandableListView)findViewById(R.id.ivFacilityLV);
  
    ivTask = new GetFacilityAsyncTask();
    ivTask.execute();
  }

  @Override
  protected void onDestroy() {
    // cancel(false) lets a running getData finish but stops onPostExecute, so setView never runs
    // on a destroyed activity; the dialog is dismissed here because onPostExecute will not do it.
    ivTask.cancel(false);
    if (ivTask.sd != null) {
      ivTask.sd.dismiss();
    }
    super.onDestroy();
  }

  private void getData() {
    if (checkInternetConnection()) {
      String server = getResources().getString(R.string.GetFacility);
      Bundle bundle = getIntent().getExtras();      
      // Example: lng 121.5 and lat 25.0 give server + "?lon=121.5&lat=25.0&dis=500". Absent extras
      // read as 0.0, and dis is fixed at 500.
      String url = server + "?lon=" + bundle.getDouble("lng") + "&lat=" + bundle.getDouble("lat") + "&dis=500";
      Log.i(TAG, "從server:" + url);

      try {
        //從線上拿取資料 get JSON
        JSONObject jObj = JSONModal.getJsonObject(url);
        ivFacilityAL = new ArrayList<ArrayList<Facility>>();
        // names and types are parallel: the key at index i becomes group i, and its facilities get
        // type i+1, so items under "ponds" get type 2. The adapter's label array must keep this
        // same order.
        String[] names = new String[] {"watergates","ponds","portablepumps","subportablepumps","pumpstations","underpasses","floodpumps","powergenerators","monitorfacilities","bicycles"};
        int[] types = new int[] {1,2,3,4,5,6,7,8,9,10};
        for (int i = 0; i < names.length; i++) {
          ArrayList<Facility> ivFacilityTypeList = new ArrayList<Facility>();
          // getJSONArray throws when a key is missing, which ends the loop and is only logged
          // below.
          JSONArray nameArray = jObj.getJSONArray(names[i]);
          for (int j = 0; j < nameArray.length(); j++) {
            Facility f = new Facility();
            f.type = types[i];
            f.name = nameArray.getJSONObject(j).getString("Name");
            f.lat = nameArray.getJSONObject(j).getDouble("Latitude");
            f.lon = nameArray.getJSONObject(j).getDouble("Longitude");
            ivFacilityTypeList.add(f);
          }
          ivFacilityAL.add(ivFacilityTypeList);
        }
      } catch (Exception e) {
        Log.e(TAG, e.toString());
      }
    }
  }

  private void setView() {
    // 沒有網路或下載失敗時顯示空清單
    if (ivFacilityAL == null) {
      ivFacilityAL = new ArrayList<ArrayList<Facility>>();
    }
    ivFacilityLV.setAdapter(new SurveyCheckInAdapter(this, ivFacilityAL));
  
    ivSelectBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Passes all incoming extras on with no facility fields, unlike a row click, which adds
        // them.
        Bundle bundle = (Bundle) getIntent().getExtras().clone();
        Intent intent = new Intent();
        intent.setClass(SurveyCheckInActivity.this, SurveyContent2Activity.class);
        intent.putExtras(bundle);
        startActivity(intent);        
      }
    });
    
  }

  /**
   * Group i is titled names[i] with its facility count, and each child shows a facility name.
   * Being static, it reaches the activity only through the reference it is given.
   */
  private static class SurveyCheckInAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    ArrayList<ArrayList<Facility>> ivList;
    String names[] =
    	 { "水門", "滯洪池", "移動式抽水機", "沉水式抽水機", "抽水站", "車行地下道", "疏流抽水機", "緊急發電機(含油料)",
    		  "水情監測設施", "腳踏車道" };

    public SurveyCheckInAdapter(Activity activity, ArrayList<ArrayList<Facility>> ivList) {
        this.activity = activity;
        this.ivList = ivList;
    }

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ivList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
               
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.facility_listitem, null);
        }

        final TextView ivName = (TextView)convertView.findViewById(R.id.ivNameTV);
        ivName.setText(ivList.get(groupPosition).get(childPosition).name);
        // The Facility is kept as the view's tag, so the click handler reads whatever item the row
        // currently shows, even after a recycled row is rebound.
        ivName.setTag(ivList.get(groupPosition).get(childPosition));
        ivName.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	//把facility抓出來取得設施的資料,包含經緯度跟名字!!!
            Facility facility = (Facility)v.getTag();
            Log.i(TAG, facility.toString());

            // Copies the activity's extras and adds facility_name and facility_type; a pond, for
            // example, sends type 2.
            Bundle bundle = (Bundle) activity.getIntent().getExtras().clone();
            bundle.putString("facility_name", facility.name);
            bundle.putInt("facility_type", facility.type);
            Intent intent = new Intent();
            intent.setClass(activity, SurveyContent2Activity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
          }
        });
        
        return convertView;
    }

	@Override
	public int getChildrenCount(int groupPosition) {
		return ivList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return ivList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return ivList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.facility_type_listitem, null);
        }

        final TextView ivTypeName = (TextView)convertView.findViewById(R.id.ivTypeNameTV);
        final TextView ivTypeNumber = (TextView)convertView.findViewById(R.id.ivTypeNumberTV);
        ivTypeName.setText(names[groupPosition]);
        // Shows the group's size, so empty groups still appear with "0".
        ivTypeNumber.setText("" + ivList.get(groupPosition).size());
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      // Children are not selectable, so clicks are handled by the listener on the name TextView
      // rather than by the list's child-click callback.
      return false;
    }
  }

  /**
   * Gives true only when an active network exists and reports itself connected.
   */
  public boolean checkInternetConnection() {
    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    //取得現在的網路狀態，如果無法取得網路狀態回null
    NetworkInfo info = manager.getActiveNetworkInfo();
    if (info != null && info.isConnected()) {
      return info.isConnected();
    } else {
      return false;
    }
  }
  
  /**
   * The parameter and result types go unused; the task exists to run getData in the background and
   * then setView on the UI thread.
   */
  private class GetFacilityAsyncTask extends AsyncTask<String, Integer, Integer> {
      ProgressDialog sd = null;

      @Override
      protected Integer doInBackground(String... arg0) {
          getData();

          return null;
      }

      @Override
      protected void onPostExecute(Integer result) {
        sd.dismiss();
        setView();
      }

      /**
       * The last argument makes the dialog cancelable, so back can hide it without stopping the
       * download.
       */
      @Override
      protected void onPreExecute() {
        //進度條
          sd = ProgressDialog.show(SurveyCheckInActivity.this, "", "資料下載中，請稍後!",
          true, true);
      }

  }
  
}
