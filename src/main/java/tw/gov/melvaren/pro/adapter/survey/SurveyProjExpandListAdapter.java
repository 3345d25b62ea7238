/*
 * Shows a JSONArray of project objects as expandable groups, with each group's children taken from
 * its "inspectAreas" array. The "survey_proj_type_flood" preference decides the group labels:
 * EventID/EventName when it equals "100", projectID/projectName otherwise. Only in that flood mode
 * is a group clickable. A click fills the account and event id into a URL template,
 * GetProjectAsyncTask fetches it, and SurveyMapActivity opens with fixed extras plus the fetched
 * needToTrace. Each child button opens the same activity with extras from its group and child.
 * JSON errors are logged and leave null, zero or blank values.
 */
package tw.gov.melvaren.pro.adapter.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.SurveyMapActivity;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.datatype.SurveyProjGroupDataType;
import tw.gov.melvaren.pro.util.DataUtil;

public class SurveyProjExpandListAdapter extends BaseExpandableListAdapter {
  private static final String TAG = "SurveyProjExpandListAdapter";
  private LayoutInflater myInflater;
  private Context context;
  private JSONArray data;

  public SurveyProjExpandListAdapter(Context c, JSONArray track_array) {
    context = c;
    myInflater = LayoutInflater.from(c);
    data = track_array;
  }

  /**
   * org.json's put(index, value) replaces the element at that index and pads with nulls past the
   * end; a negative index throws and is only logged. Nothing here notifies the list, so views
   * refresh only after notifyDataSetChanged.
   */
  public void change_childrenData_by_groupPosition(int parentId, JSONObject jSonData) {
    try {
      data.put(parentId, jSonData);
    } catch (JSONException e) {
      Log.e(TAG, "change_childrenData_by_groupPosition 出現問題 when groupPosition = " + parentId);
    }

  }

  public int getGroupCount() {

    return data.length();
  }

  /**
   * A group with no "inspectAreas" array, or a bad index, reports zero children.
   */
  public int getChildrenCount(int i) {
    int count = 0;
    try {
      count = data.getJSONObject(i).getJSONArray("inspectAreas").length();
    } catch (JSONException e) {
      Log.e(TAG, "getChildrenCount 出現問題 when groupPosition = " + i);
    }
    return count;

  }



  public Object getGroup(int groupPosition) {

    // Returns null on failure; getGroupView and getChildView cast and use the result directly.
    Object result = null;
    try {
      result = data.getJSONObject(groupPosition);
    } catch (JSONException e) {
      Log.e(TAG, "getGroup 出現問題 when groupPosition = " + groupPosition);
    }
    return result;
  }

  public Object getChild(int i, int j) {
    Object result = null;
    try {
      result = data.getJSONObject(i).getJSONArray("inspectAreas").getJSONObject(j);
    } catch (JSONException e) {
      Log.e(TAG, "getChild 出現問題 when groupPosition = " + i + ",childPosition=" + j);
    }
    return result;
  }

  public long getGroupId(int i) {
    return i;
  }

  /**
   * The child id is only the child position, so it is unique within a group but repeats across
   * groups.
   */
  public long getChildId(int i, int j) {
    return j;
  }

  public boolean hasStableIds() {
    return true;
  }

  public View getGroupView(int groupPosition, boolean isExpanded, View layout, ViewGroup parent) {
    final SurveyProjGroupDataType groupDataType;
    final JSONObject groupData= (JSONObject) getGroup(groupPosition);

    // View-holder pattern: the first inflate stores the looked-up views as the tag, and later
    // binds reuse them.
    if (layout == null) {
      layout = myInflater.inflate(R.layout.survey_proj_group, null);
      layout.setBackgroundColor(Color.WHITE);
      groupDataType = new SurveyProjGroupDataType(
        (TextView) layout.findViewById(R.id.projectID),
        (TextView) layout.findViewById(R.id.projectName),
        (RelativeLayout) layout.findViewById(R.id.LAYOUT)
      );
      layout.setTag(groupDataType);
    } else {
      groupDataType = (SurveyProjGroupDataType) layout.getTag();
    }

    // Read on every bind, so a change to the preference takes effect the next time the group is
    // drawn.
    String tSurveyTypeFlood = SharedPreferencesModal.getSharedPreferences(context, "survey_proj_type_flood");

    // Set to 1 only in flood mode; it alone decides below whether the group gets a click listener.
    int tFloodType = 0;

    if(tSurveyTypeFlood.equals("100")){//如果是淹水工程
      tFloodType = 1;

      try {
        groupDataType.getProjectID().setText(groupData.getString("EventID"));
        groupDataType.getProjectName().setText(groupData.getString("EventName"));
      } catch (JSONException e) {
        Log.e(TAG, "getGroupView 出現問題 when groupPosition = " + groupPosition);
      }
    }
    else{
      try {
        groupDataType.getProjectID().setText(groupData.getString("projectID"));
        groupDataType.getProjectName().setText(groupData.getString("projectName"));
      } catch (JSONException e) {
        Log.e(TAG, "getGroupView 出現問題 when groupPosition = " + groupPosition);
      }
    }

    RelativeLayout group_layout = (RelativeLayout) layout.findViewById(R.id.LAYOUT);
    // Outside flood mode no click listener is set on the group here.
    if (tFloodType == 1) {//淹水工程才可點選
      group_layout.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          String account = SharedPreferencesModal.getSharedPreferences(context, "account").toString();
          String url = context.getResources().getString(R.string.floodProjJson2);
          try {
            // If EventID is missing, getString throws before the second replacement runs, so the
            // URL keeps its {EventId} placeholder and is still fetched.
            url = DataUtil.ConvertString(url, "{account}", account);
            url = DataUtil.ConvertString(url, "{EventId}", groupData.getString("EventID"));
          } catch (JSONException e) {
            e.printStackTrace();
          }

          Log.i(TAG, "從server:" + url);
          // A new task is created on each click, because an AsyncTask instance can run only once.
          new GetProjectAsyncTask(url, groupData).execute();
        }
      });
    }
    return layout;
  }

  //GroupBtn的異步讀取
  class GetProjectAsyncTask extends AsyncTask<String, Integer, Void> {
    /**
     * needtrace is written in doInBackground and read in onPostExecute on the UI thread.
     */
    ProgressDialog sd = null;
    String needtrace = null;
    String jsonUrl;
    JSONObject groupData;
    public GetProjectAsyncTask(String url, JSONObject groupData) {
      this.jsonUrl = url;
      this.groupData = groupData;
    }

    @Override
    protected void onPreExecute() {
      // An indeterminate, cancelable loading dialog; onPostExecute dismisses it.
      sd = ProgressDialog.show(context, "", context.getResources().getString(R.string.dialog_loading), true, true);
    }

    @Override
    protected Void doInBackground(String... params) {
      // Any failure, or a null array, leaves needtrace null. The user is told the list could not
      // be loaded, and the map activity still opens, with a null needToTrace extra.
      try {
        JSONArray jsonArray = JSONModal.getJSONArray(jsonUrl);
        if (jsonArray != null) {
          // Only the first element of the response is used; its needToTrace array is kept as JSON
          // text.
          JSONObject temp = (JSONObject) jsonArray.get(0);
          Log.i(TAG, "A=" + temp.toString());
          needtrace = temp.getJSONArray("needToTrace").toString();
        }

      } catch (Exception e) {
        Log.e(TAG, "GetProjectAsyncTask 出現問題 when url = " + jsonUrl, e);
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      sd.dismiss();
      if (needtrace == null) {
        Toast.makeText(context, "資料載入失敗", Toast.LENGTH_LONG).show();
      }
      // Apart from needToTrace, every extra is a fixed value; groupData is only logged.
      Intent intent = new Intent();

      intent.setClass(context, SurveyMapActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      Log.e(TAG, " groupData = " + groupData.toString());

      intent.putExtra("projectType", "3");
      intent.putExtra("projectID", "9111");
      intent.putExtra("projectName", "淹水通報");
      intent.putExtra("inspectAreaID", "");
      intent.putExtra("inspectAreaName", "");
      intent.putExtra("localDrain", "");
      intent.putExtra("facility", "");
      intent.putExtra("needToTrace", needtrace);
      context.startActivity(intent);
    }
  }

  /**
   * The passed layout is ignored and a new child view is inflated on each call, so no view holder
   * is needed.
   */
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View layout, ViewGroup parent) {

    final JSONObject groupData = (JSONObject) getGroup(groupPosition);
    final JSONObject childData = (JSONObject) getChild(groupPosition, childPosition);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View childLayout = inflater.inflate(R.layout.survey_proj_child, null);

    // The texts are hidden only when the group has a projectType other than "1"; a group without
    // projectType shows them.
    boolean ifPost = false;
    if (groupData.has("projectType")) {
      try {
        if (!groupData.getString("projectType").equals("1")) {
          ifPost = true;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    try {
      TextView tv1 = ((TextView) childLayout.findViewById(R.id.inspectAreaID));
      tv1.setText(childData.getString("inspectAreaID"));

      TextView tv2 = ((TextView) childLayout.findViewById(R.id.inspectAreaName));
      tv2.setText(childData.getString("inspectAreaName"));

      String inspectFacility = "";
      // The loop runs once, giving the facility text plus a trailing newline; this reads
      // "inspectFacility", while the button sends "facility".
      for (int i = 0; i < 1; i++) {
        inspectFacility += childData.getString("inspectFacility");
        inspectFacility += "\n";
      }
      TextView tv3 = ((TextView) childLayout.findViewById(R.id.inspectFacility));
      tv3.setText(inspectFacility);

      if (ifPost) {
        tv1.setVisibility(View.GONE);
        tv2.setVisibility(View.GONE);
        tv3.setVisibility(View.GONE);
      }
    } catch (JSONException e) {
      Log.e(TAG, "getChildView 出現問題 when groupPosition = " + groupPosition + ",childPosition=" + childPosition);

    }

    Button inspectButton = (Button) childLayout.findViewById(R.id.inspectButton);
    inspectButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        Intent intent = new Intent();

        intent.setClass(context, SurveyMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Log.e(TAG, " groupData = " + groupData.toString());

        // A missing key skips the remaining putExtra calls, but startActivity still runs with
        // whatever extras were already set.
        try {
          intent.putExtra("projectType", groupData.getString("projectType"));
          intent.putExtra("projectID", groupData.getString("projectID"));
          intent.putExtra("projectName", groupData.getString("projectName"));
          intent.putExtra("inspectAreaID", childData.getString("inspectAreaID"));
          intent.putExtra("inspectAreaName", childData.getString("inspectAreaName"));
          intent.putExtra("localDrain", childData.getString("localDrain"));
          intent.putExtra("facility", childData.getString("facility"));
          intent.putExtra("needToTrace", groupData.getString("needToTrace"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        context.startActivity(intent);
      }
    });

    return childLayout;
  }

  public boolean isChildSelectable(int i, int j) {
    // Children are selectable, unlike in the adapters that rely only on buttons.
    return true;
  }
}
