/*
 * Fetches the latest news item from a JSON service and shows it in a dialog. show_about_news
 * builds the request URL from a string resource and starts news_LoadingDataAsyncTask. Its
 * background step, news_getData, fills the shared news_hashmap. On the UI thread, news_showData
 * then reads that map to build an AlertDialog. news_hashmap is replaced with an empty map at the
 * start of every show_about_news call, before the task is started.
 */
package tw.gov.melvaren.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.util.DataUtil;

public class ShowNews {
	private static final String TAG = LBSActivity.class.getSimpleName();
	/**
	 * Holds the one news item picked by news_getData under the keys title, key, type, content, url
	 * and date; the map is raw-typed, so values are whatever the JSON parser returned.
	 */
	private HashMap news_hashmap = null;
	Activity activity = null;
	
	public ShowNews(Activity activity){
		this.activity = activity;
	}
	
	public void show_about_news() {
        Log.i(TAG, "show_about_news");
        news_hashmap = new HashMap();
        // The URL comes from the NewsJson string resource; ConvertString is called with "&amp;"
        // and "&" so an escaped ampersand stored there is turned back into a plain one before the
        // request.
        String IniJsonUrl = activity.getResources().getString(R.string.NewsJson);
        IniJsonUrl = DataUtil.ConvertString(IniJsonUrl, "&amp;", "&");
        Log.i(TAG, "news_JsonUrl=" + IniJsonUrl);
        news_LoadingDataAsyncTask LDATask = new news_LoadingDataAsyncTask();
        LDATask.execute(IniJsonUrl);
    }

    /**
     * Runs the two network requests off the UI thread and shows the result afterwards; the Integer
     * result carries nothing and is null.
     */
    class news_LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and cancelable; dismissing it with back does not stop
            // the task, so onPostExecute still runs and may still show the news dialog.
            progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.dialog_loading), true, true);
        }

        @Override
        protected Integer doInBackground(String... param) {
            Log.i(TAG, "param[0]=" + param[0]);
            news_getData(param[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread only after news_getData has returned, so the map is fully
            // written before news_showData reads it.
            news_showData();
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches in two steps. The first request, with the keyNo token converted to -1, returns the
     * list of news, and only the first entry's KEY is used from it. A second request with that KEY
     * returns entries that are copied into news_hashmap; if it has several, each overwrites the
     * same keys, so the last one wins. Any JSON or network exception is logged and leaves the map
     * with whatever was stored before it, possibly nothing.
     */
    private void news_getData(String _url) {
        Log.i(TAG, "_url=" + _url);
        JSONArray jsnA = null;
        JSONObject jsnO = null;
        String title = null, key = null, tmp = null, date = null;
        List<String> newsDataL = new ArrayList<String>();

        try {
            jsnA = JSONModal.getJSONArrayByName(DataUtil.ConvertString(_url, "keyNo", "-1"), "news");
            if (jsnA != null && jsnA.length() > 0) {
                for (int i = 0; i < jsnA.length(); i++) {
                    jsnO = jsnA.getJSONObject(i);
                    // Fields are packed as KEY;TITLE;DATE;TYPE and split again below. A semicolon
                    // inside KEY would shift every index; for example "7;Flood notice;..." gives
                    // key "7" and title "Flood notice".
                    tmp = jsnO.getString("KEY") + ";" + jsnO.getString("TITLE") + ";" + jsnO.getString("DATE") + ";" + jsnO.getString("TYPE");
                    newsDataL.add(tmp);
                }
                tmp = newsDataL.get(0);
                Log.i(TAG, "title=" + tmp);
                key = tmp.split(";")[0];//key
                title = tmp.split(";")[1];//標題
                date = tmp.split(";")[2];//資料日期
                
                // An empty first KEY skips the second request and leaves the map empty, so no
                // dialog is shown.
                if (key.length() > 0) {
                    jsnA = JSONModal.getJSONArrayByName(DataUtil.ConvertString(_url, "keyNo", key), "news");
                    if (jsnA != null && jsnA.length() > 0) {
                        for (int i = 0; i < jsnA.length(); i++) {
                            jsnO = jsnA.getJSONObject(i);
                            Log.i(TAG, "stock_data2=" + jsnO);
                            news_hashmap.put("title", jsnO.get("TITLE"));
                            news_hashmap.put("key", jsnO.get("KEY"));
                            news_hashmap.put("type", jsnO.get("TYPE"));
                            // Content and URL are read only from the second, per-key response; the
                            // list response is not required to carry them.
                            news_hashmap.put("content", jsnO.get("Content"));
                            news_hashmap.put("url", jsnO.get("URL"));
                            news_hashmap.put("date", jsnO.get("DATE"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The dialog is shown only when the map has a title or content. With an empty map every field
     * stays "" and the dialog is built but not shown.
     */
    private void news_showData() {
        String title = "", content = "", url = "", date = "";
        boolean isOK = false;

        if (news_hashmap.get("title") != null) {
            title = news_hashmap.get("title").toString();
            isOK = true;
        }

        if (news_hashmap.get("content") != null) {
            content = news_hashmap.get("content").toString();
            isOK = true;
        }

        if (news_hashmap.get("url") != null)
            url = news_hashmap.get("url").toString();

        if (news_hashmap.get("date") != null) {
            // Dates arrive with a T between the date and the time; replacing it gives the
            // "yyyy-MM-dd hh:mm:ss" shape that date_timeOut parses.
            date = news_hashmap.get("date").toString().replace("T", " ");
            if (date_timeOut(date)) {
                isOK = false;
            }
        }

        LayoutInflater factory = LayoutInflater.from(activity);
        final View textEntryView = factory.inflate(R.layout.news_dialog, null);

        TextView date_t = (TextView) textEntryView.findViewById(R.id.DataTime);
        TextView content_t = (TextView) textEntryView.findViewById(R.id.ItemText);
        TextView url_t = (TextView) textEntryView.findViewById(R.id.URLText);
        date_t.setText(date);
        content_t.setText(content);
        url_t.setText(url);
        set_link_Listener(url_t);
        AlertDialog.Builder ad1 = new
                AlertDialog.Builder(activity);
        ad1.setTitle(title);
        ad1.setView(textEntryView);
        AlertDialog ad = ad1.create();
        // setButton2 adds the negative button, labelled 關閉, which just closes the dialog.
        ad.setButton2("關閉", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        if(isOK)
        ad.show();
    }
    
    /**
     * With empty text the TextView shows the nourl string; otherwise the text is wrapped in <U> so
     * it is shown underlined. Either way, a click parses the current text, trimmed, as a URI and
     * starts an ACTION_VIEW activity. A failure, such as no app able to handle it, is only logged.
     */
    public void set_link_Listener(TextView urltextV) {
    	
        if (urltextV.getText().length() <= 0) {
        	urltextV.setText(activity.getResources().getString(R.string.nourl));
             
        } else {
        	urltextV.setText(Html.fromHtml("<U>" + urltextV.getText() + "</U>"));
        	urltextV.setTextColor(activity.getResources().getColor(R.drawable.blue));
        }
        	
        urltextV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    TextView tv = (TextView) v;
                    String url = tv.getText().toString().trim();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }catch(Exception e){
                    Log.e(TAG, e.toString());
                }
            }
        });
    }
    
    /**
     * Parses the date with the pattern yyyy-MM-dd hh:mm:ss and adds 30 days to that moment next to
     * the current time; a ParseException is printed to the stack trace rather than thrown.
     */
    public  boolean date_timeOut(String date){
  	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
 	   Calendar cal = Calendar.getInstance();
 	   
       try {
    	   cal.setTime(sdf.parse(date));
    	   cal.add(Calendar.DATE, 30);
    	   Date date1 = new Date();//獲取當前系統時間 
		   long beforeDate = cal.getTime().getTime();
		   long currentTime = date1.getTime();
       } catch (ParseException e) {
            e.printStackTrace();
       }
       return false;
  }
    
}
