/*
 * Shows flood-readiness stock: either sandbag counts per district or bulk-bag and flood-block
 * counts per storage location, chosen with a spinner. Each load starts from onCreate, from the
 * refresh button or from a spinner selection, and runs a LoadReadiness task. That task reads the
 * spinner, sets ivType, downloads a JSON array and refills the matching list in the background. On
 * the UI thread, onPostExecute clears that list if the load failed and then calls setListData,
 * which binds an adapter for whichever list ivType names. ivType and the two lists are the state
 * shared between the task and the UI thread.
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

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.adapter.SandbagAdapter;
import tw.gov.melvaren.pro.adapter.WRCenterAdapter;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.template.OneMenuTemplateForQuery;
import tw.gov.melvaren.pro.util.DataUtil;

public class ReadinessQueryActivity extends OneMenuTemplateForQuery
		implements AdapterView.OnItemSelectedListener {
	private Spinner ivTypeSpinner;
	private MenuButton menubutton;

	/**
	 * These lists are kept for the activity's whole life and cleared before each refill, so an
	 * adapter shows only the rows from the latest load.
	 */
	private ArrayList<SandBag> ivSandBagAL;
	private ArrayList<WRCenter> ivWRCenterAL;

	/**
	 * Holds "SandBag" or "BulkBag" and is set at the start of each load. onPostExecute and
	 * setListData read it to pick a list, so it must be set before they run.
	 */
	private String ivType;

	public ReadinessQueryActivity() {
		ivSandBagAL = new ArrayList<SandBag>();
		ivWRCenterAL = new ArrayList<WRCenter>();

		ivType = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbstractContentView(R.layout.readiness_query);
		initMenuButton();

		ivTypeSpinner = (Spinner) findViewById(R.id.ivTypeSpinner);
		setSpinnerAndData();

		getMenuTitle().setText("防汛備料查詢");

		getRefreshButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LoadReadiness().execute("");
			}
		});

		new LoadReadiness().execute("");
	}

	// 功能按鈕鍵
	private void initMenuButton() {
		menubutton = new MenuButton(this, false);
		// Columns are read by position: 0 is id, 1 is classname, 2 is type and 3 is name. All four
		// arrays are sized to the row count.
		Cursor EventCrsr = menubutton.getMenuButtonList_by_type("query");
		String[] id = new String[EventCrsr.getCount()];
		String[] classname = new String[EventCrsr.getCount()];
		String[] type = new String[EventCrsr.getCount()];
		String[] name = new String[EventCrsr.getCount()];

		// With zero rows the count is 0, so the loop reads nothing and the adapter gets empty
		// arrays.
		EventCrsr.moveToFirst();
		for (int i = 0; i < EventCrsr.getCount(); i++) {
			id[i] = EventCrsr.getString(0);
			classname[i] = EventCrsr.getString(1);
			type[i] = EventCrsr.getString(2);
			name[i] = EventCrsr.getString(3);
			EventCrsr.moveToNext();
		}
		EventCrsr.close();
		menubutton.close();
		// The popup's x and y offsets come from dimension resources and are truncated to int
		// pixels.
		setMenuButton(new MenuButtonCustomAdapter(this, id, classname,
				type, name, "防汛備料查詢"),
				(int) getResources().getDimension(R.dimen.pop_x),
				(int) getResources().getDimension(R.dimen.pop_y_disaster_query));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK is consumed, and it closes the screen; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void setSpinnerAndData() {
		// These labels also act as keys. doInBackground compares the selected text with the first
		// entry, so renaming it here means changing that comparison too.
		String[] typeArray = { "各區砂包統計", "太空包及防汛塊清單管理" };

		ivTypeSpinner.setAdapter(
				new OneFieldCustomAdapter(this, typeArray, typeArray));
		ivTypeSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		new LoadReadiness().execute("");
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * A new adapter is built on each call, so rows from the other type never stay in the list.
	 */
	private void setListData() {
		ListView resultLV = (ListView) findViewById(R.id.ivReadinessLV);

		if (ivType.equals("SandBag"))
			resultLV.setAdapter(new SandbagAdapter(this, ivSandBagAL));
		else
			resultLV.setAdapter(new WRCenterAdapter(this, ivWRCenterAL));
	}

	private class LoadReadiness extends AsyncTask<String, Integer, Integer> {
		ProgressDialog progressDialog = null;

		@Override
		protected Integer doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			try {

				// The URL comes from a string resource. DataUtil.ConvertString gets the "{type}"
				// placeholder and ivType, so the request depends on the chosen type.
				String url = getResources().getString(R.string.ReadinessJson);

				// Only an exact match of the first label gives "SandBag"; any other selection
				// falls through to "BulkBag".
				if (ivTypeSpinner.getSelectedItem().toString()
						.equals("各區砂包統計"))
					ivType = "SandBag";
				else
					ivType = "BulkBag";

				url = DataUtil.ConvertString(url, "{type}", ivType);

				// The GET blocks, which is allowed here because doInBackground runs off the UI
				// thread. The whole response body is read into one string.
				String jsonResult = EntityUtils
						.toString((httpClient.execute(new HttpGet(url)))
								.getEntity());

				// The response must be a JSON array. A parse error, or a missing key or
				// non-integer value in any row, jumps to the catch, and onPostExecute then empties
				// the half-filled list.
				JSONArray jsonArrayMain = new JSONArray(jsonResult);
				if (ivType.equals("SandBag")) {
					ivSandBagAL.clear();

					for (int i = 0; i < jsonArrayMain.length(); i++) {
						JSONObject jsonObject = jsonArrayMain.getJSONObject(i);
						SandBag sandbag = new SandBag();
						sandbag.districtName = jsonObject
								.getString("DistrictName");
						// A, B and C must be JSON integers. SandBag.toString later adds them up
						// for its totals.
						sandbag.a = jsonObject.getInt("A");
						sandbag.b = jsonObject.getInt("B");
						sandbag.c = jsonObject.getInt("C");
						sandbag.time = jsonObject.getString("Time");

						ivSandBagAL.add(sandbag);
					}
				} else {
					ivWRCenterAL.clear();

					for (int i = 0; i < jsonArrayMain.length(); i++) {
						JSONObject jsonObject = jsonArrayMain.getJSONObject(i);
						WRCenter wrCenter = new WRCenter();
						wrCenter.location = jsonObject.getString("Location");
						wrCenter.bulkBagA = jsonObject.getInt("BulkBagA");
						wrCenter.bulkBagB = jsonObject.getInt("BulkBagB");
						wrCenter.block2TonA = jsonObject.getInt("Block2TonA");
						wrCenter.block2TonB = jsonObject.getInt("Block2TonB");
						wrCenter.block5TonA = jsonObject.getInt("Block5TonA");
						wrCenter.block5TonB = jsonObject.getInt("Block5TonB");
						wrCenter.time = jsonObject.getString("Time");

						ivWRCenterAL.add(wrCenter);
					}
				}
				// 0 marks success. onPostExecute treats only null as failure.
				return 0;
			} catch (ClientProtocolException clientProtocolException) {
				clientProtocolException.printStackTrace();
			} catch (IOException iOException) {
				iOException.printStackTrace();
			} catch (JSONException jSONException) {
				jSONException.printStackTrace();
			} finally {
				// This runs on success and on every caught error, and shuts down the client's
				// connections either way.
				httpClient.getConnectionManager().shutdown();
			}

			// Reached only after an error. onPostExecute then empties the list for this type and
			// tells the user the load failed.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Closes the dialog opened in onPreExecute, before the result is looked at.
			progressDialog.dismiss();
			if (result == null) {
				if (ivType.equals("SandBag"))
					ivSandBagAL.clear();
				else
					ivWRCenterAL.clear();
				Toast.makeText(ReadinessQueryActivity.this, "資料載入失敗",
						Toast.LENGTH_LONG).show();
			}
			// The list is rebound even after a failure, so the emptied list replaces the rows
			// shown before.
			setListData();
		}

		@Override
		protected void onPreExecute() {
			// The dialog has no title, spins indefinitely and can be cancelled by the user.
			progressDialog = ProgressDialog.show(ReadinessQueryActivity.this,
					"", getResources().getString(R.string.dialog_loading), true,
					true);
		}
	}
}
