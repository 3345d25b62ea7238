/*
 * Lists cases fetched from a web service, filtered by the announcement-date status chosen in a
 * spinner, and lets a tap on a case register it with the service before a map screen opens.
 * Choosing a status or pressing refresh runs LoadingDataAsyncTask, whose getData posts a form to
 * GetSMIS on a worker thread. Back on the UI thread it rebuilds the parallel group and child lists
 * and installs a fresh ContactsInfoAdapter. Tapping a group row stores that case in the SN, NAME,
 * LON and LAT fields; getDataNEXT then posts to NewSMIS and, on success, hands the case to
 * SanPoDyMapActivity through a static field. The chosen status is kept in shared preferences
 * between visits.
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

/**
 * Builds on a template that supplies the title, menu button, single spinner and refresh button
 * used below; onCreate fills those in before setting the content layout.
 */
public class SanPoDyInspect3Activity extends OneMenuOneSpinnerTemplate {
    private static final String TAG = "SanPoDyInspect3Activity";

    private String activityName = "";
    private String sourceFullClassName = "";
    private String targetFullClassName = "";
    private MenuButton menubutton;
    private static final int MAKE_TOAST_TEXT = 1;
    /**
     * Both are replaced with new instances on every setView call, so nothing else should keep a
     * reference to an older adapter.
     */
    private ExpandableListView HSlistview;
    private ContactsInfoAdapter HSadapter1;
    /**
     * group and child are parallel lists: index i of child holds the one-string list for the case
     * at index i of group. Both are cleared and refilled on the UI thread, where the adapter also
     * reads them.
     */
    private ArrayList<SanPoDyProject> group = new ArrayList<SanPoDyProject>();
    private ArrayList<ArrayList<String>> child = new ArrayList<ArrayList<String>>();
    private String Spinner_progress_key = "";// spinner selectedItem的key
    private String Spinner_progress_name = "";// spinner selectedItem的name

    private String SN = "";//案件編號
    private String NAME = "";//區域
    private String LON = "";//經度
    private String LAT = "";//緯度

    private InputStream inputStream;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuTitle(getResources().getString(R.string.SanPoDyInspect3ActivityName));

        // onCreate never loads data itself; loading starts from the spinner listener or the
        // refresh button.
        initMenuButton();
        initSpinner();
        initRefreshButton();

        // content view
        setAbstractContentView(R.layout.sanpody_expandable_listview_board);
        init();
    }

    private void initMenuButton() {
        menubutton = new MenuButton(this, false);
        // Columns 0 to 3 are read as id, activity, type and name for each row; the arrays are
        // sized from the row count, so an empty cursor gives four empty arrays and the loop does
        // not run.
        Cursor cMenuButton = menubutton.getMenuButtonList_by_type("sanpody");
        String menuIds[] = new String[cMenuButton.getCount()];
        String menuActivities[] = new String[cMenuButton.getCount()];
        String menutypes[] = new String[cMenuButton.getCount()];
        String menuNames[] = new String[cMenuButton.getCount()];
        cMenuButton.moveToFirst();
        for (int i = 0; i < cMenuButton.getCount(); i++) {
            menuIds[i] = cMenuButton.getString(0);
            menuActivities[i] = cMenuButton.getString(1);
            menutypes[i] = cMenuButton.getString(2);
            menuNames[i] = cMenuButton.getString(3);
            cMenuButton.moveToNext();
        }
        // The cursor is closed before the MenuButton helper that produced it.
        cMenuButton.close();
        menubutton.close();
        // The popup adapter receives the current title text, and the popup size comes from
        // dimension resources.
        setMenuButton(new MenuButtonCustomAdapter(this, menuIds, menuActivities, menutypes, menuNames, getMenuTitle().getText().toString())
                , (int) getResources().getDimension(R.dimen.pop_x), (int) getResources().getDimension(R.dimen.pop_y_sanpody));
    }

    private void initRefreshButton() {
        getRefreshButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh reloads with the last key kept in Spinner_progress_key instead of
                // reading the spinner again.
                showSelectData(Spinner_progress_key);
            }
        });
    }

    private void initSpinner() {
        // The keys are the same four strings as the display values, and they are also the status
        // texts that getData compares with each case's CLASS_STATUS.
        String[] spinner_list_keys = {"無公告日期", "公告日期20日內", "公告日期30日內", "超過公告日期30日"};
        String[] spinner_list_value = {"無公告日期", "公告日期20日內", "公告日期30日內", "超過公告日期30日"};
        OneFieldCustomAdapter oAdapter = new OneFieldCustomAdapter(this, spinner_list_keys, spinner_list_value);
        getOneSpinner().setAdapter(oAdapter);
        // Restores the key and name saved by the selection listener on an earlier visit.
        Spinner_progress_key = SharedPreferencesModal.getSharedPreferences(this, "SanPoDyInspect3_key_spinner");
        Spinner_progress_name = SharedPreferencesModal.getSharedPreferences(this, "SanPoDyInspect3_name_spinner");

        // Compares each adapter item with the saved name using equals; if none matches, the
        // spinner keeps its default position.
        for (int i = 0; i < getOneSpinner().getCount(); i++) {
            if (getOneSpinner().getItemAtPosition(i).equals(Spinner_progress_name)) {
                getOneSpinner().setSelection(i);
                break;
            }
        }

        getOneSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parent, View view,
                                       int position, long id) {
                // Key and name come from the MainItemName view's tag and text. If that view or its
                // tag is missing, the previous key and name are kept, and they are still saved and
                // used for the reload.
                TextView MainItemName = (TextView) parent.findViewById(R.id.MainItemName);
                if (MainItemName != null && MainItemName.getTag() != null) {
                    Spinner_progress_key = MainItemName.getTag().toString();
                    Spinner_progress_name = (MainItemName).getText().toString();
                }

                // Saved before loading, so the next visit restores this choice even if the request
                // fails.
                SharedPreferencesModal.saveSharedPreferences(SanPoDyInspect3Activity.this, "SanPoDyInspect3_key_spinner", Spinner_progress_key);
                SharedPreferencesModal.saveSharedPreferences(SanPoDyInspect3Activity.this, "SanPoDyInspect3_name_spinner", Spinner_progress_name);
                showSelectData(Spinner_progress_key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    public void init() {
        // Records this screen as the current one in preferences.
        SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", getResources().getString(R.string.SanPoDyInspect3Activity));
        sourceFullClassName = getResources().getString(R.string.SanPoDyInspect3Activity);
        targetFullClassName = getResources().getString(R.string.SanPoDyInspectLog3Activity);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            activityName = bundle.getString("activityName");
        }

        // The back target is this same activity, opened with activityName set to "start".
        Hashtable<String, String> hash = new Hashtable<String, String>();
        hash.put("activityName", "start");

        setBackActivity(sourceFullClassName, BundleModal.CreateBundle(hash));
    }


    private void showSelectData(String progressKey) {
        // Each call starts a new task, so every selection or refresh sends its own request.
        new LoadingDataAsyncTask().execute(progressKey);
    }

    public void getData(final String prog) {
        // All four form fields are constant; prog is not sent, and the status filtering is done on
        // the client after the response arrives.
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Select_x", "120.2301482"));
        nameValuePairs.add(new BasicNameValuePair("Select_y", "22.9166457"));
        nameValuePairs.add(new BasicNameValuePair("CASE_TYPE", "S"));
        nameValuePairs.add(new BasicNameValuePair("Select_dist", "50000"));//定值
        Thread th = new Thread(new Runnable() {
            public void run() {
                HttpResponse response;
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    // The endpoint is the SanPoDyWSURL string resource with "/GetSMIS" appended.
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.SanPoDyWSURL) + "/GetSMIS");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    response = httpclient.execute(httppost);

                    // The body is read on the worker thread, so only the finished string is handed
                    // to the UI thread.
                    final String the_string_response = convertResponseToString(response);
                    // Parsing and list changes run on the UI thread, because the adapter reads
                    // group and child there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (the_string_response != null && the_string_response.length() > 0) {
                                    final JSONObject info_json = new JSONObject(the_string_response);
                                    JSONObject contain_json = info_json.getJSONObject("contain");
                                    // The expected shape is contain.TYPE_S.CASE. A missing key
                                    // throws a JSONException, which the catch below turns into a
                                    // toast, and setView then shows the lists as they were.
                                    JSONArray info_json_array = contain_json.getJSONObject("TYPE_S").getJSONArray("CASE");
                                    if (info_json_array != null) {
                                        // The lists are cleared only once the case array is found;
                                        // an empty body leaves the previous contents in place.
                                        group.clear();
                                        child.clear();
                                        for (int ti = 0; ti < info_json_array.length(); ti++) {
                                            // Skips entries whose CASE_SN is the text "null",
                                            // which getString yields for a JSON null.
                                            if (!info_json_array.getJSONObject(ti).getString("CASE_SN").equals("null")) {
                                                // Keeps only cases whose CLASS_STATUS equals the
                                                // selected key exactly.
                                                if (info_json_array.getJSONObject(ti).getString("CLASS_STATUS").equals(prog)) {
                                                    SanPoDyProject spp1 = new SanPoDyProject();
                                                    spp1.projID = "0";
                                                    spp1.projName = "" + info_json_array.getJSONObject(ti).getString("TOWNNAME");
                                                    spp1.opType = "區公所";
                                                    spp1.SN = "" + info_json_array.getJSONObject(ti).getString("CASE_SN");
                                                    spp1.NAME = "" + info_json_array.getJSONObject(ti).getString("TOWNNAME");
                                                    spp1.CASEPROGRESS = "" + info_json_array.getJSONObject(ti).getString("CLASS_STATUS");
                                                    // A LON of "null" or "--" is stored as the text
                                                    // "null"; any other value is read as a double and
                                                    // formatted to three decimals, e.g. 120.2301482
                                                    // becomes "120.230".
                                                    if (!info_json_array.getJSONObject(ti).getString("LON").equals("null") && !info_json_array.getJSONObject(ti).getString("LON").equals("--")) {
                                                        spp1.longitude = String.format("%.3f", info_json_array.getJSONObject(ti).getDouble("LON"));
                                                    } else {
                                                        spp1.longitude = "null";
                                                    }
                                                    if (!info_json_array.getJSONObject(ti).getString("LAT").equals("null") && !info_json_array.getJSONObject(ti).getString("LAT").equals("--")) {
                                                        spp1.latitude = String.format("%.3f", info_json_array.getJSONObject(ti).getDouble("LAT"));
                                                    } else {
                                                        spp1.latitude = "null";
                                                    }
                                                    // The case is added to group here, and its child
                                                    // list is added in the same pass, so both lists grow
                                                    // together.
                                                    group.add(spp1);
                                                    // spp2 is used only to build the child text
                                                    // "SN,NAME"; each case gets exactly one child entry.
                                                    SanPoDyProject spp2 = new SanPoDyProject();
                                                    spp2.projID = "0";
                                                    spp2.projName = "" + info_json_array.getJSONObject(ti).getString("TOWNNAME");
                                                    spp2.opType = "區公所";
                                                    spp2.SN = "" + info_json_array.getJSONObject(ti).getString("CASE_SN");
                                                    spp2.NAME = "" + info_json_array.getJSONObject(ti).getString("TOWNNAME");
                                                    ArrayList<String> childList = new ArrayList<String>();
                                                    childList.add(spp2.SN + "," + spp2.NAME);
                                                    child.add(childList);
                                                }
                                            }
                                        }

                                        // Reached when no case passed the filters, including when
                                        // the array was empty.
                                        if (group.isEmpty()) {
                                            Toast.makeText(getApplicationContext(), "無案件", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "ERROR " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // Runs after success and after a parse error alike, installing a new
                            // adapter over the current lists.
                            setView();
                        }
                    });
                } catch (final Exception e) {

                    // Network or read failures only show a toast; setView is not called, so the
                    // list on screen stays as it was.
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "ERROR " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    });

                } finally {
                    // The connection manager is shut down after every request, so each call builds
                    // a fresh client.
                    httpclient.getConnectionManager().shutdown();
                }
            }
        });

        th.start();
    }

    private void setView() {
        HSlistview = (ExpandableListView) findViewById(R.id.ExpandManListView);
        // Hides the expand arrow and dividers; rows are drawn entirely by the group layout.
        HSlistview.setGroupIndicator(null);
        HSlistview.setDivider(null);
        HSadapter1 = new ContactsInfoAdapter();
        HSlistview.setAdapter(HSadapter1);
    }

    public class ContactsInfoAdapter extends BaseExpandableListAdapter {

        // 更新ListView/////////////////////////////////////////////////////
        public void updateList() {
            notifyDataSetChanged();
        }

        // 取得group位置物件//////////////////////////////////////////////
        public Object getGroup(int groupPosition) {
            return group.get(groupPosition);
        }

        // 取得 group 數量/////////////////////////////////////////////////
        public int getGroupCount() {
            return group.size();
        }

        // group  id /////////////////////////////////////////////////////////
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds reports false, so the view does not rely
            // on ids across reloads.
            return groupPosition;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        // 設定 group 物件顯示方式//////////////////////////////////////////
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // A new group view is inflated on every call; convertView is not reused.
            LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View InflateConvertView = inflate.inflate(R.layout.group, null);
            final LinearLayout ADR = (LinearLayout) InflateConvertView
                    .findViewById(R.id.linearLayout5);
            final TextView TVNAME = (TextView) InflateConvertView
                    .findViewById(R.id.textView23);
            final LinearLayout SNTIMelayout = (LinearLayout) InflateConvertView.findViewById(R.id.linearLayout6);
            // The second row block of the group layout is hidden for this screen.
            SNTIMelayout.setVisibility(View.GONE);
            String info = "";
            // Builds a five-line summary; longitude or latitude may show as the text "null" when
            // the service gave none.
            info = "案件編號：" + group.get(groupPosition).SN
                    + "\n區域：" + group.get(groupPosition).NAME
                    + "\n經緯度：(" + group.get(groupPosition).longitude + ", "
                    + group.get(groupPosition).latitude + ")"
                    + "\n狀態：" + group.get(groupPosition).CASEPROGRESS;

            TVNAME.setText(info);
            // Red for past 30 days, yellow within 30, cyan within 20; any other status, such as no
            // announcement date, keeps the layout's default color.
            if (group.get(groupPosition).CASEPROGRESS.equals("超過公告日期30日"))
                TVNAME.setTextColor(Color.RED);
            else if (group.get(groupPosition).CASEPROGRESS.equals("公告日期30日內"))
                TVNAME.setTextColor(Color.YELLOW);
            else if (group.get(groupPosition).CASEPROGRESS.equals("公告日期20日內"))
                TVNAME.setTextColor(Color.CYAN);

            /////////自己設linearlayout高度與TextView同高///////////////////////
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ADR.getLayoutParams();
            float pt = TVNAME.getTextSize();
            int words = TVNAME.getText().length();
            // Estimates wrapped lines from the text length. With width 1080 and text size 40 there
            // are 1080 / 40 - 1 = 26 characters per row, so 60 characters give ceil(2.31) = 3
            // rows.
            int rowCount = ((int) Math.ceil(words / ((width / pt) - 1)));
            // Adds 3.5 text heights of padding: for 3 rows at size 40, ceil(40 * 6.5) = 260
            // pixels.
            lp.height = (int) Math.ceil(pt * (rowCount + 3.5));
            ADR.setLayoutParams(lp);
            // The listener captures this case's values, so the tap handler needs no lookup by
            // position.
            ADR.setOnClickListener(myClickHandler1(group.get(groupPosition).SN, group.get(groupPosition).NAME, group.get(groupPosition).longitude, group.get(groupPosition).latitude));
            return InflateConvertView;

        }

        // 取得child位置物件////////////////////////////////////////////////
        public Object getChild(int groupPosition, int childPosition) {
            // Indexing by groupPosition relies on child being aligned with group.
            return child.get(groupPosition).get(childPosition);
        }

        // 取得 Child Id////////////////////////////////////////////////
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        // 取得  child 數量////////////////////////////////////////////////////
        public int getChildrenCount(int groupPosition) {

            return child.get(groupPosition).size();
        }

        // 設定 child 物件顯示方式////////////////////////////////////////////
        public View getChildView(final int groupPosition,
                                 final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // The child row is inflated with no data bound to it.
            LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View InflateConvertView = inflate.inflate(R.layout.item, null);

            return InflateConvertView;
        }

        public boolean hasStableIds() {
            return false;
        }

    }

    /**
     * Stores the tapped case in fields before the request, since getDataNEXT reads SN, NAME, LON
     * and LAT from those fields.
     */
    View.OnClickListener myClickHandler1(final String sn, final String name, final String lon, final String lat) {
        return new View.OnClickListener() {
            @Override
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
        // This task shows no progress dialog.
        new LoadingDataAsyncTaskNEXT().execute();
    }

    public void getDataNEXT() {
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("CASE_TYPE", "S"));
        // Copies the fields into locals, so the callback below uses the case tapped when the
        // request was built even if another tap changes the fields meanwhile.
        final String sn = SN, name = NAME, lon = LON, lat = LAT;
        nameValuePairs.add(new BasicNameValuePair("SN", sn));
        // PEOPLE comes from the preferences value stored under "name".
        String people = SharedPreferencesModal.getSharedPreferences(this, "name");
        nameValuePairs.add(new BasicNameValuePair("PEOPLE", people));
        Thread th = new Thread(new Runnable() {
            public void run() {
                HttpResponse response;
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    // Uses the same base URL as getData, with "/NewSMIS" appended.
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.SanPoDyWSURL) + "/NewSMIS");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    response = httpclient.execute(httppost);
                    final String the_string_response = convertResponseToString(response);

                    runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                if (the_string_response != null && the_string_response.length() > 0) {
                                    final JSONObject info_json = new JSONObject(the_string_response);
                                    JSONObject contain_json = info_json.getJSONObject("contain");
                                    // status, message and MANAGER_ID are all read before the
                                    // check, so a response missing any of them goes to the catch
                                    // even when status is 1.
                                    int statusID = contain_json.getInt("status");
                                    String message = contain_json.getString("message");
                                    String MANAGER_ID = contain_json.getString("MANAGER_ID");
                                    // Only status 1 counts as success; any other value shows the
                                    // server message as a short toast.
                                    if (statusID == 1) {
                                        /////////////傳值////////////////////////////
                                        SanPoDyProject project = new SanPoDyProject();
                                        project.opType = "S";
                                        project.projID = MANAGER_ID;
                                        project.projName = name;
                                        project.SN = sn;
                                        project.longitude = lon;
                                        project.latitude = lat;
                                        // The intent carries no extras; the map screen receives
                                        // the case through the static CURRENT_PP_PRJOECT, which is
                                        // set before the activity starts.
                                        Intent intent = new Intent(SanPoDyInspect3Activity.this, SanPoDyMapActivity.class);
                                        SanPoDyProject.CURRENT_PP_PRJOECT = project;
                                        startActivity(intent);
                                    } else
                                        myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, message).sendToTarget();
                                }

                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "ERROR " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (final Exception e) {

                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "ERROR " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    });

                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            }
        });

        th.start();
    }

    @Override
    public boolean checkInternetConnection() {
        // Returns true only when an active network exists and reports connected; no active network
        // gives false.
        ConnectivityManager cnnnectivitymanager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cnnnectivitymanager.getActiveNetworkInfo();
        if (networkinfo != null && networkinfo.isConnected()) {
            return networkinfo.isConnected();

        } else {
            return false;
        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread's
     * looper.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only MAKE_TOAST_TEXT is handled; its obj holds the server's message text.
            if (msg.what == MAKE_TOAST_TEXT)
                mMakeTextToast(msg.obj.toString(), false);
            super.handleMessage(msg);
        }
    };

    public void mMakeTextToast(String str, boolean isLong) {
        // True gives a long toast, false a short one.
        if (isLong == true)
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public String convertResponseToString(HttpResponse response) throws IllegalStateException, IOException {
        StringBuffer res = new StringBuffer();

        InputStream inputStream = response.getEntity().getContent();
        // Reads the whole body as UTF-8 and joins the lines without their line breaks, which the
        // JSON parser accepts.
        StringBuilder sBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = null;
        while ((line = reader.readLine()) != null) {
            sBuilder.append(line);
        }
        int contentLength = (int) response.getEntity().getContentLength(); // getting content length..
        runOnUiThread(new Runnable() {

            public void run() {

            }
        });
        if (contentLength < 0) {
        } else {
            byte[] data = new byte[contentLength];
            int len = 0;
            try {
                // a zero-length buffer reads 0 bytes forever, so stop on any non-positive read
                while ((len = inputStream.read(data)) > 0) {
                    res.append(new String(data, 0, len));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream.close(); // closing stream..
            } catch (IOException e) {
                e.printStackTrace();
            }

            String st = res.toString();

            runOnUiThread(new Runnable() {

                public void run() {

                }
            });
        }

        // The result is the text gathered by the line-reading loop.
        return sBuilder.toString();
    }

    class LoadingDataAsyncTaskNEXT extends AsyncTask<String, Integer, Integer> {

        ProgressDialog sd = null;

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Integer doInBackground(String... params) {
            // getDataNEXT only starts a thread and returns, so this finishes before the response
            // arrives.
            getDataNEXT();

            return null;
        }


        @Override
        protected void onPostExecute(Integer result) {


        }

    }

    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {

        ProgressDialog sd = null;

        @Override
        protected void onPreExecute() {
            // The dialog is attached to the activity that getParent returns, so this screen is
            // expected to run embedded in another activity; it is indeterminate and cancelable.
            sd = ProgressDialog.show(SanPoDyInspect3Activity.this.getParent(), "", getResources().getString(R.string.dialog_loading), true, true);

        }

        @Override
        protected Integer doInBackground(String... params) {
            // params[0] is the status key passed in by showSelectData.
            getData(params[0]);

            return null;
        }


        @Override
        protected void onPostExecute(Integer result) {
            // Runs once getData has started its thread, so the dialog closes before the list is
            // filled.
            sd.dismiss();

        }

    }

}
