/*
 * Shows the time, text and link of one news row, looked up in the local News store by the id
 * passed in the intent extras. Each start and each refresh tap runs a background task that opens
 * the store and queries by that id. A runnable posted on the UI thread then fills the three text
 * views and closes the cursor and the store. The loading flag drops new requests while one is
 * running, and the runnable clears it when it finishes. Tapping the link text opens it with an
 * ACTION_VIEW intent.
 */
package tw.gov.melvaren.pro.activity.news;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Hashtable;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.News;
import tw.gov.melvaren.pro.template.OneBackButtonTemplate;

public class NewsTainanContentActivity extends OneBackButtonTemplate  {

    private static final String TAG = NewsTainanContentActivity.class.getSimpleName();

    private String activityName = "";
    private String sourceFullClassName =  "";
    /**
     * Set from the "id" extra and used as the query key; it stays "" when the intent has no
     * extras.
     */
    private String id =  "";
    private TextView dataTime = null;
    private TextView itemText = null;
    private TextView urlText = null;
    private Cursor cursor = null;
    private News news = null;
    /**
     * True from the start of a load until the show runnable's finally block, so extra taps or
     * onStart calls in between do nothing.
     */
    private boolean loading = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setAbstractContentView(R.layout.news);
        initRefreshButton();
        init();
    }

    /**
     * Records this screen in shared preferences and reads the title and id from the extras. It
     * points both the back button and the back navigation at the list screen, with a bundle
     * carrying the list's activity name.
     */
    public void init(){
        SharedPreferencesModal.saveSharedPreferences(this,"which_now_activity",getResources().getString(R.string.NewsTainanContentActivity));
        sourceFullClassName = getResources().getString(R.string.NewsTainanListActivity);
        dataTime = (TextView) findViewById(R.id.DataTime);
        itemText = (TextView) findViewById(R.id.ItemText);
        urlText = (TextView) findViewById(R.id.URLText);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            activityName = extras.getString("activityName");
            id = extras.getString("id");
        }
        setTitle(activityName);
        Hashtable<String, String> data = new Hashtable<String, String>();
        data.put("activityName", getResources().getString(R.string.NewsTainanListActivityName));
        setListener(getBackBtn(), sourceFullClassName, BundleModal.CreateBundle(data));
        setListener(urlText);
        setBackActivity(sourceFullClassName, BundleModal.CreateBundle(data),false);
    }

    /**
     * On tap, the view's current text is trimmed and parsed as a URI. If no activity can handle
     * it, the exception is only logged.
     */
    public void setListener(TextView btn){
        btn.setOnClickListener(new View.OnClickListener(){
            // 點擊網址時以瀏覽器開啟
            public void onClick(View v) {
                try{
                    TextView tv = (TextView) v;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tv.getText().toString().trim()));
                    startActivity(intent);
                }catch(Exception e){
                    Log.e(TAG,e.toString());
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, for example after the browser closes, so the row
        // is read again from the store.
        showSelectData();
    }

    private void showSelectData(){
        if(loading){
            return;
        }
        loading = true;
        LoadingDataAsyncTask task = new LoadingDataAsyncTask();
        task.execute();
    }

    private void initRefreshButton(){
        getRefreshButton().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showSelectData();
            }
        });
    }

    /**
     * Runs on the AsyncTask worker thread; on failure cursor stays null and the later read throws
     * and is only logged.
     */
    public void getData(String key){
        try{
            news = new News(NewsTainanContentActivity.this,false);
            cursor = news.getNewsList(key);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
    }

    public void showData(){
        // The 1 ms post queues the runnable on the UI thread's message queue, so it runs after
        // onPostExecute has returned.
        dataTime.postDelayed(show,1);
    }

    private Runnable show = new Runnable(){
        @Override
        public void run() {
            try{
                // Reads columns 1 (time), 3 (content) and 4 (URL). With an empty cursor the views
                // keep their previous text.
                cursor.moveToFirst();
                if(cursor.getCount() > 0){
                    //時間
                    dataTime.setText(cursor.getString(1).replace("T"," "));
                    //內容
                    itemText.setText(cursor.getString(3));
                    //變成超連結
                    if(cursor.getString(4).equals("")){
                        // An empty stored URL shows the nourl placeholder text instead of a link.
                        urlText.setText(getResources().getString(R.string.nourl) );
                    }else{
                        // The URL is wrapped in <U> and coloured blue so it looks like a link.
                        urlText.setText(Html.fromHtml("<U>" +cursor.getString(4) + "</U>"));
                        urlText.setTextColor(getResources().getColor(R.drawable.blue));
                    }
                }
                cursor.moveToNext();
            }catch(Exception e){
                Log.e(TAG,e.toString());
            }finally{
                // The flag is cleared even when reading failed, so refresh works again. The cursor
                // and store are closed and nulled so the next load opens new ones.
                loading = false;
                try{
                    if(cursor != null){
                        cursor.close();
                        cursor = null;
                    }
                    if(news != null){
                        news.close();
                        news = null;
                    }
                }catch(Exception e){
                    Log.e(TAG,e.toString());
                }
            }
        }
    };

    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer>{
        ProgressDialog sd = null;
        @Override
        protected void onPreExecute() {
            // Shown on the parent activity, because this screen is hosted inside an ActivityGroup.
            // The last argument makes the dialog cancelable.
            sd = ProgressDialog.show(NewsTainanContentActivity.this.getParent(),"",getResources().getString(R.string.dialog_loading),true,true);
        }

        @Override
        protected Integer doInBackground(String... urls) {
            // Queries by the id from the extras; the execute arguments are not used.
            getData(id);
            return null;
        }

        @Override
        protected void onPostExecute(Integer i){
            super.onPostExecute(i);
            showData();
            sd.dismiss();
        }
    }

}
