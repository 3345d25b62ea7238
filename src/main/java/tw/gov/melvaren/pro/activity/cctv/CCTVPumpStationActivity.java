/*
 * Lists the pump-station cameras and opens the chosen one inside the parent ActivityGroup. Each
 * onStart first rebuilds the popup menu from the "cctv" menu-button rows, putting a favourites
 * entry first when saved favourites exist. It then runs LoadingDataAsyncTask: getData parses the
 * pump_station_cctv string array into the id, key and name arrays off the UI thread. onPostExecute
 * posts the show Runnable, whose createView builds the ListView from those arrays. Tapping a row
 * swaps the group's content for CCTVPumpStationShowImgActivity, passing id, key and a title.
 */
package tw.gov.melvaren.pro.activity.cctv;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.TainanCctvAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.template.OneMenuTemplate;

/**
 * 抽水站
 */
public class CCTVPumpStationActivity extends OneMenuTemplate {
    private static final String TAG = CCTVPumpStationActivity.class.getSimpleName();

    private String activityName = ""; //帶入參數activityName
    private String sourceFullClassName = "";
    private String targetFullClassName = "";


    private MenuButton menubutton;
    /**
     * id, key and name are parallel arrays indexed together. getData replaces all three at once,
     * and they stay null until the first load succeeds.
     */
    private String[] id = null;
    private String[] key = null;
    private String[] name = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuTitle(getResources().getString(R.string.CCTVPumpStationActivityName));
        initRefreshButton();
        // The content view is set before init, and both run before onStart loads the list.
        setAbstractContentView(R.layout.listview_board);
        init();
    }


    private void initMenuButton(){
        // Either 0 or 1: it shifts the cursor rows down by one slot when the favourites entry is
        // added first.
        int cctvCount = 0;

        if(CCTVHotSpot.getCCTVList(this).size()>0)
            cctvCount = 1;
        menubutton = new MenuButton(this , false);

        final Cursor csr = menubutton.getMenuButtonList_by_type("cctv");
        // For example, 3 cursor rows with saved favourites give arrays of length 4, with the
        // favourites entry at 0 and the rows at 1 to 3.
        String [] MenuButtonID = new String[csr.getCount() + cctvCount];
        String [] MenuButtonClassName = new String[csr.getCount()+ cctvCount];
        String [] MenuButtonType = new String[csr.getCount()+ cctvCount];
        String [] MenuButtonActivityName = new String[csr.getCount()+ cctvCount];
        if(cctvCount>0){
            MenuButtonID[0]="999";
            MenuButtonClassName[0] = "tw.gov.melvaren.pro.activity.cctv.CCTVHotSpotActivity";
            MenuButtonType[0] = "cctv";
            MenuButtonActivityName[0] = "我的最愛";
        }
        // Columns are read by position as id, class name, type and activity name.
        csr.moveToFirst();
        for(int i = 0 ;  i < csr.getCount() ; i++){
            MenuButtonID[i + cctvCount] = csr.getString(0);
            MenuButtonClassName[i + cctvCount] = csr.getString(1);
            MenuButtonType[i + cctvCount] = csr.getString(2);
            MenuButtonActivityName[i + cctvCount] = csr.getString(3);
            csr.moveToNext();
        }
        csr.close();
        menubutton.close();
        // The current menu title is passed to the adapter; the popup position and size come from
        // dimension resources.
        setMenuButton(new MenuButtonCustomAdapter(this, MenuButtonID, MenuButtonClassName, MenuButtonType, MenuButtonActivityName, getMenuTitle().getText().toString() ),
                (int)getResources().getDimension(R.dimen.pop_x), (int)getResources().getDimension(R.dimen.pop_y_cctv));
    }


    /**
     * 重新整理資料
     */
    private void initRefreshButton() {
        // Refresh reloads only the camera list; the menu is rebuilt on the next onStart.
        getRefreshButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectData();
            }
        });
    }


    public void init(){
        SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity",
                getResources().getString(R.string.CCTVPumpStationActivity));
        // Back leads to the start screen with activityName "start".
        sourceFullClassName = getResources().getString(R.string.StartActivity);
        targetFullClassName = getResources().getString(R.string.CCTVPumpStationShowImgActivity);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            activityName = bundle.getString("activityName");
        }

        Hashtable<String, String> htData = new Hashtable<String, String>();
        htData.put("activityName", "start");
        this.setBackActivity(sourceFullClassName, BundleModal.CreateBundle(htData));


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The menu is rebuilt on each start, so the favourites entry appears or vanishes after
        // favourites change on another screen.
        initMenuButton();
        showSelectData();
    }
    /**
     * 頁面資料顯示(非同步Start)
     */
    private void showSelectData() {
        new LoadingDataAsyncTask().execute();
    }


    /**
     * 取得資源檔資料
     * 存入陣列
     */
    public void getData(){
        List<String> list = new ArrayList<String>();
        String[]source;

        try{
            // Each entry must have at least three comma-separated fields, read as id, key and
            // name. For example, "a,b,c" gives id "a", key "b" and name "c"; any fields after the
            // third are dropped.
            source = getResources().getStringArray(R.array.pump_station_cctv);

            for(int i=0;i<source.length;i++){
                list.add(source[i]);
            }

            String[] newId = new String[list.size()];
            String[] newKey = new String[list.size()];
            String[] newName = new String[list.size()];

            for(int j=0;j<list.size();j++){

                newId[j] = list.get(j).split(",")[0];
                newKey[j] = list.get(j).split(",")[1];
                newName[j] = list.get(j).split(",")[2];

                Log.i("CCTV影像","id="+newId[j]+" key="+newKey[j]+"name="+newName[j]);
            }
            // The arrays are only assigned after every entry has parsed. An entry with fewer than
            // three fields throws, the catch logs it, and the previous arrays stay in place.
            id = newId;
            key = newKey;
            name = newName;
        }catch(Exception ex){
            Log.e(TAG, ex.toString());
        }
    }




    /**
     * 建立列表
     */
    private Runnable show = new Runnable(){
        // Posted from onPostExecute, so createView runs on the UI thread after getData has
        // finished.
        public void run()
        {
            createView();
        }
    };


    /**
     * 建立事件
     */
    private void createView() {
        // With no data, a toast is shown and the existing list is left as it is.
        if(id==null||id.length==0){
            Toast.makeText(CCTVPumpStationActivity.this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
            return;
        }

        // Clears all child activities held by this activity's local manager before the list is
        // rebuilt.
        this.getLocalActivityManager().removeAllActivities();
        ListView listView = (ListView) findViewById(R.id.MainListView);
        listView.setAdapter(new TainanCctvAdapter(this, name, key, id));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
                try {


                    // The parent group's container is emptied, and the opened camera's decor view
                    // later becomes its only child.
                    LinearLayout ll = (LinearLayout) ((ActivityGroup) getParent()).getWindow().findViewById(R.id.empty_active_group);
                    ll.removeAllViews(); //移除所有group

                    // The row's tag holds the camera key. The matching id is found by comparing
                    // keys, and the first match wins.
                    String tag = ((TextView) view.findViewById(R.id.MainItemName)).getTag().toString();
                    TextView tvItem =  (TextView)view.findViewById(R.id.MainItemName);

                    int getIDIndex = -1;
                    for(int i = 0 ; i < CCTVPumpStationActivity.this.id.length;i++){
                        if(key[i].equals(tag)){
                            getIDIndex = i;
                            break;
                        }
                    }
                    String checkId = "";

                    if (getIDIndex > -1)
                        checkId = CCTVPumpStationActivity.this.id[getIDIndex];
                    else
                        checkId = tag.substring(tag.length() - 2);


                    Intent intent = new Intent(parent.getContext(),Class.forName(targetFullClassName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();

                    bundle.putString("id", checkId);
                    bundle.putString("key", tag);
                    // Every occurrence of "name" in the title resource is replaced with the tapped
                    // row's text.
                    bundle.putString("activityName", getResources().getString(R.string.CCTVPumpStationShowImgActivityName).replaceAll("name",tvItem.getText().toString()));

                    //傳遞參數
                    intent.putExtras(bundle);

                    //載入目標頁面
                    Window window  = ((ActivityGroup) getParent()).getLocalActivityManager().startActivity("SubBActivity", intent);
                    ll.addView(window.getDecorView());
                    View currentView = window.getDecorView();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)currentView.getLayoutParams();
                    // Makes the loaded page fill the container it was added to.
                    params.width = ViewGroup.LayoutParams.FILL_PARENT;
                    params.height = ViewGroup.LayoutParams.FILL_PARENT;
                    currentView.setLayoutParams(params);
                }
                catch (Exception e) {
                    Log.e("devtag", e.toString());
                }
            }
        });
    }



    /**
     * 分離非同步執行
     *
     */
    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer>{
        ProgressDialog progressDialog = null;
        @Override
        protected void onPreExecute() {
            // 資料蒐集前啟動進度條Dialog
            progressDialog = ProgressDialog.show(getParent(), "",
                    getResources().getString(R.string.dialog_loading), true, true);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // 資料蒐集
            getData();
            // The result is unused; getData delivers its output through the id, key and name
            // fields.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // 資料蒐集完畢後關閉進度條Dialog
            getMenuTitle().postDelayed(show, 1);
            progressDialog.dismiss();
        }
    }

}
