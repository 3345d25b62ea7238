/*
 * Shows in-disaster inspection results fetched from a server, filtered by district. onCreate
 * builds the menu from local query buttons and starts LoadInDisaster, and the refresh button
 * starts it again. The task downloads a JSON array and parses it into fresh lists off the UI
 * thread. onPostExecute swaps those lists into ivList and ivDists, then setSpinnerAndData rebuilds
 * the spinner. Choosing a spinner entry filters ivList into the list view.
 */
package tw.gov.melvaren.pro.activity.query;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.InDisasterAdapter;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.template.OneMenuTemplateForQuery;

/**
 * 功能敘述：應變巡查結果查詢
 */
public class InDisasterQueryActivity extends OneMenuTemplateForQuery {

    private static String TAG = "InDisasterQueryActivit";

    private MenuButton menubutton;
    private Spinner ivSpinner;
    /**
     * Replaced as a whole by each successful load rather than changed in place, so the spinner
     * listener filters the latest list.
     */
    private List<InDisaster> ivList = new ArrayList<InDisaster>();
    /**
     * The first entry is the catch-all entry, followed by each distinct non-empty district in the
     * order it was first seen.
     */
    private List<String> ivDists = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbstractContentView(R.layout.listview_with_spinner);
        initMenuButton();

        ivSpinner = (Spinner) findViewById(R.id.oneSpinner);
        getMenuTitle().setText("應變巡查結果查詢");
        getRefreshButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task; if it fails, the previous lists stay shown.
                new LoadInDisaster().execute("");
            }
        });


        new LoadInDisaster().execute("");
    }

    /**
     * Reads the query-type menu rows into four parallel arrays, with cursor columns 0 to 3 going
     * to id, classname, type and name.
     */
    private void initMenuButton() {
        menubutton = new MenuButton(this, false);
        Cursor item = menubutton.getMenuButtonList_by_type("query");
        // The arrays are sized from the cursor count, so an empty result gives empty arrays and
        // the loop body never runs.
        String[] id = new String[item.getCount()];
        String[] classname = new String[item.getCount()];
        String[] type = new String[item.getCount()];
        String[] name = new String[item.getCount()];

        item.moveToFirst();
        for (int i = 0; i < item.getCount(); i++) {
            id[i] = item.getString(0);
            classname[i] = item.getString(1);
            type[i] = item.getString(2);
            name[i] = item.getString(3);
            item.moveToNext();
        }
        item.close();
        // The cursor and helper are closed before the adapter is built, since every value has
        // already been copied into the arrays.
        menubutton.close();
        setMenuButton(new MenuButtonCustomAdapter(this, id, classname, type, name, "應變巡查查詢"),
                (int) getResources().getDimension(R.dimen.pop_x), (int) getResources().getDimension(R.dimen.pop_y_disaster_query));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returns true for back, consuming the key after finish; every other key goes to the
        // superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Called after each successful load; it replaces both the spinner adapter and its listener,
     * and the listener reads the current ivList.
     */
    private void setSpinnerAndData() {
        final String[] spinner_item = ivDists.toArray(new String[0]);
        ivSpinner.setAdapter(new OneFieldCustomAdapter(this, spinner_item, spinner_item));
        ivSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                List<InDisaster> data = new ArrayList<InDisaster>();
                String currentDistrict = ivSpinner.getSelectedItem().toString();
                for (int i = 0; i < ivList.size(); i++) {
                    InDisaster aItem = ivList.get(i);
                    // The catch-all entry shows every record, including those whose district is
                    // empty; any other entry shows only exact district matches.
                    if (currentDistrict.startsWith("全臺南市")) {
                        data.add(aItem);
                    } else {
                        if (aItem.getDistrictName().equals(currentDistrict))
                            data.add(aItem);
                    }
                }
                InDisasterAdapter aInDisasterAdapter = new InDisasterAdapter(InDisasterQueryActivity.this, data.toArray(new InDisaster[0]));
                ListView listview = (ListView) findViewById(R.id.ivListView);
                listview.setAdapter(aInDisasterAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    /**
     * Builds its results in loadedList and loadedDists on the worker thread; the activity's lists
     * are written only in onPostExecute, on the UI thread.
     */
    private class LoadInDisaster extends AsyncTask<String, Integer, Integer> {
        ProgressDialog progressDialog = null;
        private List<InDisaster> loadedList;
        private List<String> loadedDists;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(InDisasterQueryActivity.this, "", InDisasterQueryActivity.this.getResources().getString(R.string.dialog_loading), true, true);
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            HttpClient aHttpClient = new DefaultHttpClient();
            try {
                String url = getResources().getString(R.string.GetInDisasterInspectResultURL);
                HttpGet aHttpGet = new HttpGet(url);
                HttpResponse aHttpResponse = aHttpClient.execute(aHttpGet);
                HttpEntity entity = aHttpResponse.getEntity();
                String result = EntityUtils.toString(entity);
                JSONArray aJSONArray = new JSONArray(result);

                List<InDisaster> newList = new ArrayList<InDisaster>();
                List<String> newDists = new ArrayList<String>();
                // Added first so it sits at spinner position 0, which the startsWith check in the
                // listener matches.
                newDists.add("全臺南市");
                for (int i = 0; i < aJSONArray.length(); i++) {
                    JSONObject aJSON = aJSONArray.getJSONObject(i);

                    InDisaster aInDisaster = new InDisaster();
                    aInDisaster.setDistrictName(aJSON.getString("districtName"));
                    // Example: districts A, B, A and "" in that order give the spinner entries
                    // catch-all, A, B.
                    if (!newDists.contains(aInDisaster.getDistrictName()) && !aInDisaster.getDistrictName().equals(""))
                        newDists.add(aInDisaster.getDistrictName());
                    aInDisaster.setInspectDateTime(aJSON.getString("inspectDateTime"));
                    aInDisaster.setInspecterName(aJSON.getString("inspecterName"));
                    aInDisaster.setInspectType(aJSON.getString("inspectType"));
                    aInDisaster.setResult(aJSON.getString("result"));
                    aInDisaster.setFloodDepthName(aJSON.getString("floodDepthName"));
                    // Each get call throws JSONException if its key is missing or of the wrong
                    // type, which fails the whole load rather than skipping one record.
                    aInDisaster.setDepthID(aJSON.getInt("floodDepthID"));
                    aInDisaster.setLat(aJSON.getDouble("lat"));
                    aInDisaster.setLon(aJSON.getDouble("lon"));
                    aInDisaster.setNeedToTrace(aJSON.getBoolean("isNeedToTrace"));
                    // Copies pics into a String array; an empty JSON array gives a zero-length
                    // array.
                    JSONArray aJSONArray_pics = aJSON.getJSONArray("pics");
                    String[] data = new String[aJSONArray_pics.length()];
                    for(int p=0;p<data.length;p++)
                    {
                        data[p] = aJSONArray_pics.getString(p);
                    }
                    aInDisaster.setPics(data);

                    newList.add(aInDisaster);
                }
                // Assigned only after every element has parsed, so a failure part way through
                // leaves both fields null.
                loadedList = newList;
                loadedDists = newDists;
                return 1;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                aHttpClient.getConnectionManager().shutdown();
            }
            // Reached only after one of the three caught exceptions; null tells onPostExecute that
            // the load failed.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            // A failed load keeps the current lists and spinner unchanged.
            if (result == null) {
                Toast.makeText(InDisasterQueryActivity.this, "資料載入失敗", Toast.LENGTH_SHORT).show();
                return;
            }
            ivList = loadedList;
            ivDists = loadedDists;
            setSpinnerAndData();
        }
    }
}
