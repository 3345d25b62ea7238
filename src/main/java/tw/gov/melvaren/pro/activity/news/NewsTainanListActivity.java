/*
 * Lists news for the category chosen in a spinner, keeping a local copy in the News table. A
 * refresh first asks Firebase for the instance token, then runs a background task. With a token,
 * the task fetches the token-specific JSON feed; without one, it fetches the unregistered feed. It
 * then fetches each item's content and URL by key, writes every item to the table and deletes
 * stored rows whose keys are missing; an empty feed clears the table. Back on the UI thread, the
 * table is read, filtered by the selected category id and shown in a list. Tapping a row marks it
 * read and opens the content screen inside the parent ActivityGroup.
 */
package tw.gov.melvaren.pro.activity.news;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.NewsListTwoFieldCustomAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.data.sqldata.News;
import tw.gov.melvaren.pro.template.OneSpinnerTemplate;
import tw.gov.melvaren.pro.util.DataUtil;
import tw.gov.melvaren.pro.util.ListUtil;

public class NewsTainanListActivity extends OneSpinnerTemplate implements BaseActivity {

    private final static String TAG = NewsTainanListActivity.class.getSimpleName();

    private String JsonUrl = "";
    private String activityName = "";
    private String sourceFullClassName =  "";
    private String targetFullClassName =  "";
    /**
     * Parallel arrays, where index i holds feed item i. They are rebuilt on every successful fetch
     * and then handed to insertNewsToSQLite.
     */
    private String[] key = null;
    private String[] title = null;
    private String[] date = null;
    private String[] content = null;
    private String[] url = null;
    private boolean[] hasRead = null;
    /**
     * The category id read from the selected spinner item's tag. It is null until a selection has
     * been handled.
     */
    private String news_ary_id;
    private String news_ary_name;
    private String[] type = null;
    private MenuButton menubutton;

    Context _ctxt = this;

    /**
     * Holds the Firebase token, written on the main thread and read by getData on the worker
     * thread. "" selects the unregistered feed.
     */
    String ivDeviceToken = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The spinner is wired and its saved position restored before the content view is set.
        super.onCreate(savedInstanceState);
        this.setMenuTitle(getResources().getString(R.string.NewsTainanListActivityName));
        init();
        initSpinner();
        initRefreshButton();
        this.setAbstractContentView(R.layout.listview_board);
    }

    @Override
    public void init(){
        SharedPreferencesModal.saveSharedPreferences(this,"which_now_activity",getResources().getString(R.string.NewsTainanListActivity));
        // Back navigation leads to the start screen; list taps open the content screen named by
        // targetFullClassName.
        sourceFullClassName = getResources().getString(R.string.StartActivity);
        targetFullClassName = getResources().getString(R.string.NewsTainanContentActivity);
        JsonUrl = getResources().getString(R.string.NewsRegJson);
        // The URL resource stores "&" as the "&amp;" entity, so it is turned back into a literal
        // ampersand before use.
        JsonUrl = DataUtil.ConvertString(JsonUrl,"&amp;","&");
        Bundle extras = getIntent().getExtras();
        if(extras != null)activityName = extras.getString("activityName");
        Hashtable<String, String> data = new Hashtable<String, String>();
        data.put("activityName", getResources().getString(R.string.NewsTainanListActivityName));
        setBackActivity(sourceFullClassName, BundleModal.CreateBundle(data));
    }

    /**
     * Each NewsSpinner entry is split at commas, and only the first two parts are used: "3,Events"
     * gives id "3" and name "Events". An entry without a comma throws before the adapter and
     * listener are set; the exception is only logged.
     */
    private void initSpinner(){
        try{
            String[] types = getResources().getStringArray(R.array.NewsSpinner);
            String[] ids = new String[types.length];
            String[] names = new String[types.length];

            for(int i=0;i<types.length;i++){
                ids[i] = types[i].split(",")[0];
                names[i] = types[i].split(",")[1];
            }

            getOneSpinner().setAdapter(new OneFieldCustomAdapter(this, names,ids));
            getOneSpinner().setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener(){
                        @Override
                        public void onItemSelected(AdapterView parent, View view,
                                                   int position, long id) {

                            // Searches inside the spinner for the shown item's MainItemName view.
                            // Its tag gives the category id and its text gives the name.
                            TextView tv = (TextView)parent.findViewById(R.id.MainItemName);
                            if(tv != null && tv.getTag() != null){
                                news_ary_id = tv.getTag().toString();
                                news_ary_name = tv.getText().toString();
                            }
                            // The spinner position is stored, and restored below as the position.
                            SharedPreferencesModal.saveSharedPreferences(_ctxt,"news_spinner_position",String.valueOf(position));
                            showSelectData();
                        }
                        @Override
                        public void onNothingSelected(AdapterView parent) {

                        }
                    });
            Log.e(TAG,"儲存值:"+SharedPreferencesModal.getSharedPreferences(_ctxt,"news_spinner_position"));
            // A stored, non-empty position is reapplied, which selects that category again. A
            // non-numeric stored value throws and lands in the catch below.
            if(SharedPreferencesModal.getSharedPreferences(_ctxt,"news_spinner_position") != null &&
                    SharedPreferencesModal.getSharedPreferences(_ctxt,"news_spinner_position").length()>0)
                getOneSpinner().setSelection(Integer.valueOf(SharedPreferencesModal.getSharedPreferences(this,"news_spinner_position")));
        }catch(Exception e){
            Log.e(TAG,e.toString());
        }
    }

    /**
     * Nothing guards against overlap here, so each call starts its own task once the token request
     * completes.
     */
    private void showSelectData(){

        // Loading waits for the Firebase instance token; if that call fails, the unregistered-device
        // feed is loaded instead.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult
                                                  instanceIdResult) {
                        Log.i(TAG,"onSuccess(InstanceIdResult instanceIdResult)");
                        // The token is kept in a field because getData reads it later on the
                        // worker thread.
                        ivDeviceToken = instanceIdResult.getToken();
                        Log.i(TAG,"deviceToken="+ivDeviceToken);
                        new LoadingDataAsyncTask().execute(JsonUrl);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, e.toString());
                        ivDeviceToken = "";
                        new LoadingDataAsyncTask().execute(JsonUrl);
                    }
                });
    }

    private void initRefreshButton(){
        getRefreshButton().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showSelectData();
            }
        });
    }

    @Override
    public void getData(String JsonUrl){
        List<String> listData = new ArrayList<String>();
        try{

            JSONArray data = null;
            Log.i(TAG, "Device registered: regId = " + ivDeviceToken);
            if (ivDeviceToken.equals("")) {
                //SHOW_DEVICE_NOT_REGISTERED
                data = JSONModal.getJSONArrayByName(getResources().getString(R.string.NewsUnRegJson) ,"news");
            }else {
                String real_url = JsonUrl;
                // The {tokenId} placeholder in the feed URL is replaced with the device token.
                real_url = DataUtil.ConvertString(real_url, "{tokenId}", ivDeviceToken);
                Log.i(TAG,"real_url="+real_url);
                data = JSONModal.getJSONArrayByName(real_url,"news");
                Log.i(TAG,"result=" + data.toString());
            }

            // A null or empty feed falls through to the else branch, which empties the local
            // table.
            if(data!=null &&data.length()>0){
                for(int i=0;i<data.length();i++){
                    JSONObject rec =  data.getJSONObject(i);
                    // Fields are packed into one ";"-joined string and split again; the title is
                    // taken as everything between the key and the last two fields.
                    listData.add(rec.getString("KEY") + ";" + rec.getString("TITLE")
                            + ";" + rec.getString("DATE") + ";" + rec.getString("TYPE"));
                }

                key = new String[listData.size()];
                title = new String[listData.size()];
                date = new String[listData.size()];
                content = new String[listData.size()];
                url = new String[listData.size()];
                hasRead = new boolean[listData.size()];
                type = new String[listData.size()];

                for(int i=0;i<listData.size();i++){
                    String s = listData.get(i);
                    // The -1 limit keeps trailing empty fields, so f[length-2] and f[length-1] are
                    // always DATE and TYPE, even when TYPE is empty. For "K1;A;B;D;T" (length 10):
                    // key is K1, date is D, type is T, and the title is substring(3, 10-1-1-2=6),
                    // which is "A;B". A ";" inside a title survives this way.
                    String[] f = s.split(";", -1);
                    key[i] = f[0];
                    date[i] = f[f.length - 2];
                    type[i] = f[f.length - 1];
                    title[i] = s.substring(key[i].length() + 1,
                            s.length() - type[i].length() - date[i].length() - 2);
                    hasRead[i] = false;
                    // One extra request per item: {key} in the NewsContentJson URL is replaced by
                    // the item key. Only the first returned object is used, and an empty result
                    // stores "" for both content and URL.
                    JSONArray content_data = JSONModal.getJSONArrayByName(
                            DataUtil.ConvertString(getResources().getString(R.string.NewsContentJson),
                                    "{key}",key[i]), "news");
                    if(content_data.length() > 0){
                        JSONObject rec =  content_data.getJSONObject(0);
                        content[i] =  rec.getString("Content");
                        url[i] = rec.getString("URL");                        
                    }else{
                        content[i] = "";
                        url[i] = "";
                    }
                }

                // Every row is passed with hasRead false.
                insertNewsToSQLite(this.key, this.date, this.title,this.content, this.url, this.hasRead,this.type);
            }else{
                Log.e(TAG,"清空news 資料庫");
                // Walks every stored row and deletes it by its column-0 key.
                News news = new News(NewsTainanListActivity.this,false);
                Cursor c = news.getNewsList();
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    Log.e(TAG,"需刪掉news , key="+c.getString(0));
                    news.deleteNews_by_key(c.getString(0));
                    c.moveToNext();
                }
                c.close();
                news.close();
            }
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
    }

    /**
     * Inserts every fetched item through News.insertNews, then scans the whole table. It deletes
     * each row for which ListUtil.is_list_equal_string, given the fetched keys and the row's
     * column-0 key, returns false. Errors at any point are logged and the remaining steps are
     * skipped.
     */
    private void insertNewsToSQLite(String[] key, String[] date, String[] title, String[] content, String[] url, boolean[] hasRead,String[] type) {
        try {
            News news = new News(NewsTainanListActivity.this,false);

            //資料庫沒有 , 但有資料的
            for (int i = 0; i < key.length; i++) {
                Log.e(TAG, "有insert資料,key=" + key[i]);
                news.insertNews(key[i], date[i], title[i], content[i], url[i], hasRead[i],type[i]);
            }

            //刪除多餘的消息 , 本地端有 , 但公告已過期的
            Cursor c = news.getNewsList();
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String js = "";
                for (int j = 0; j < c.getColumnCount(); j++) {
                    js = js + j + " : " + c.getString(j) + " , ";
                }
                if (!ListUtil.is_list_equal_string(Arrays.asList(key), c.getString(0))) {
                    Log.e(TAG, "需刪掉news , key=" + c.getString(0));
                    news.deleteNews_by_key(c.getString(0));
                }
                c.moveToNext();
            }

            c.close();
            news.close();

        }catch (Exception e){
            Log.e(TAG,"insertNewsToSQLite error >> " + e.toString());
        }
    }

    @Override
    public void setSpinnerAndShowData(){
        News news = new News(NewsTainanListActivity.this,false);
        Cursor c = news.getNewsList();
        c.moveToFirst();
        List<String> data = new ArrayList<String>();
        for(int i=0;i<c.getCount();i++){
            // Category "0" shows all rows; other ids match column 6, the stored TYPE. No rows match
            // if no spinner item was selected yet.
            if("0".equals(news_ary_id)){
                data.add(c.getString(0) + ";" + c.getString(2)
                        + ";" + c.getString(1) + ";");
            }else if(!c.isNull(6) && c.getString(6).equals(news_ary_id)){
                data.add(c.getString(0) + ";" + c.getString(2)
                        + ";" + c.getString(1) + ";");
            }
            c.moveToNext();
        }
        String[] key = new String[data.size()];
        String[] title = new String[data.size()];
        String[] date = new String[data.size()];

        for(int i=0;i<data.size();i++){
            // The trailing ";" makes the last split field empty, so f[length-2] is the date. For
            // "K1;Hello;D;" (length 11) the title is substring(3, 11-1-2=8), which is "Hello".
            String[] f = data.get(i).split(";", -1);
            key[i] = f[0];
            date[i] = f[f.length - 2];
            title[i] = data.get(i).substring(key[i].length() + 1,
                    data.get(i).length() - date[i].length() - 2);
        }
        c.close();
        news.close();
        createView(key,title,date);
    }

    private void createView(String[] key,String[] title,String[] date) {


        // An empty result shows the no-news alert on the parent, but an empty adapter is still set
        // below.
        if(key !=null && key.length>0){

        }else{
            new AlertDialog.Builder(NewsTainanListActivity.this.getParent())
                    .setMessage(getResources().getString(R.string.toast_nonews))
                    .setPositiveButton(
                            getResources().getString(R.string.btn_ok),
                            new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
        }

        // Destroys every activity started in this activity's local manager.
        getLocalActivityManager().removeAllActivities();

        ListView listView = (ListView) findViewById(R.id.MainListView);
        NewsListTwoFieldCustomAdapter adaptor = new NewsListTwoFieldCustomAdapter(
                this, date, title, key);

        listView.setAdapter(adaptor);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // The content screen goes into the empty_active_group container of the parent
                    // ActivityGroup's window. The container's earlier views are removed first.
                    LinearLayout sub = (LinearLayout) ((ActivityGroup)getParent()).getWindow().findViewById(R.id.empty_active_group);
                    sub.removeAllViews();
                    TextView tv = ((TextView)(view.findViewById(R.id.TitleItem)));
                    // The TitleItem tag string serves as the row key for updateNews and as the
                    // "id" extra the content screen queries by.
                    String value = tv.getTag().toString();
                    //修改為已查閱
                    News news = new News(NewsTainanListActivity.this,false);
                    ContentValues values = new ContentValues() ;
                    values.put("hasRead",true);
                    news.updateNews(value, values);
                    news.close();
                    // 建立「顯示子模組 SubBActivity」動作的 Intent
                    Intent intent = new Intent(view.getContext(), Class.forName(targetFullClassName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // 傳遞資料使用 Bundle
                    Bundle bundle =new Bundle();
                    bundle.putString("id", value);
                    bundle.putString("activityName", getResources().getString(R.string.NewsTainanContentActivityName));
                    // 將 Bundle 加入 Intent 內
                    intent.putExtras(bundle);
                    // 將消息內容頁顯示的畫面放入目前 ActivityGroup 內，
                    // 並指定 ActivityGroup 內 ID 為「SubBActivity」，此 ID 可任意設定
                    final View view2 = ((ActivityGroup)(getParent())).getLocalActivityManager().startActivity(
                            "SubBActivity", intent).getDecorView();
                    // 將畫面加入容器並填滿
                    sub.addView(view2);
                    // After addView into the LinearLayout, the view's params are LinearLayout
                    // params, so the cast holds. Both dimensions are set to fill the container.
                    LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams)view2.getLayoutParams();
                    rl.width = LinearLayout.LayoutParams.FILL_PARENT;
                    rl.height = LinearLayout.LayoutParams.FILL_PARENT;
                    view2.setLayoutParams(rl);
                }catch(Exception e){
                    Log.e(TAG,"setOnItemClickListener error >> " +e.toString());
                }
            }
        });
    }


    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer>{
        ProgressDialog sd = null;
        @Override
        protected void onPreExecute() {
            // Shown on the parent because this screen lives inside an ActivityGroup. The dialog is
            // cancelable.
            sd = ProgressDialog.show(NewsTainanListActivity.this.getParent(),"",getResources().getString(R.string.dialog_loading),true,true);
        }

        @Override
        protected Integer doInBackground(String... urls) {
            // urls[0] is the feed URL with "&amp;" already turned into "&", passed in by
            // showSelectData.
            getData(urls[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Integer i){
            // The list is rebuilt from the table before the dialog is dismissed.
            setSpinnerAndShowData();
            sd.dismiss();
        }
    }
}
