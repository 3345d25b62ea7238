/*
 * Lists the inspection facilities around a chosen coordinate for one project and sends the user on
 * to the matching inspection screen. Intent extras supply the facility type, the coordinates and
 * the project, and onCreate starts a task that POSTs the query and fills the ListView on the UI
 * thread. Tapping a row name, or checking its irregular radio button, publishes the row through
 * the static HSInspectProject.CURRENT_PP_PRJOECT and starts a screen chosen by type; type 0 first
 * shows a dialog of four structure kinds mapped to Type 5 to 8. For type 0 an extra button runs
 * its own chain: a nearby-drain lookup, a drain choice, K/m entry, a point insert on the server,
 * and then the hybrid drainage screen for the new point.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.datatype.HSInspectProject;

public class HSInspectActivity extends Activity {

	/**
	 * Log tag shared by every log call in this activity.
	 */
	private static final String TAG = HSInspectActivity.class.getSimpleName();
	/**
	 * Backs the ListView. It is replaced by a new list each time a response is parsed. The adapter
	 * built in setView holds this same instance, and the row click handlers also read it by
	 * position.
	 */
	private ArrayList<HSInspectProject> ivHSInspProjList;
	protected LinearLayout wrapperContentListView = null;
	/**
	 * Sent as ProjectIdx or projectID, and copied into each item's opType.
	 */
	private String ProjectIdx;

	private Button recordButton = null;
	private Button photoGallyButton = null;

	HSInspectProjAdapter ivAdapter;
	private InputStream inputStream;
	/**
	 * The coordinates come from the extras as strings; the drain lookup and insert send Select_x
	 * as lon and Select_y as lat. Select_dist is only filled in getData.
	 */
	private String Select_x, Select_y, Select_dist;
	/**
	 * Defaults to 0 when the Type extra is missing. 0 lists drain points with their station, and 1
	 * to 4 each open their own inspection activity on a tap.
	 */
	private int type = 0;
	/**
	 * Defaults to false when missing. Name taps and the insert chain pass it on, while
	 * openinspection always sends true instead.
	 */
	private boolean isIrregular;

	private Button insertHSPointBTN = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hsinspect);

		TextView title = (TextView) this.findViewById(R.id.Title);

		// Without extras, the coordinates and project stay null, type stays 0 and the title keeps
		// its layout text.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.type = bundle.getInt("Type");
			this.Select_x = bundle.getString("Select_x");
			this.Select_y = bundle.getString("Select_y");
			this.ProjectIdx = bundle.getString("ProjectIdx");
			this.isIrregular = bundle.getBoolean("isIrregular");

			title.setText("周圍設施(" + this.Select_x + "," + this.Select_y + ")");
		}

		// The buttons must be bound before the download starts, because their visibility depends
		// on type, which was read just above.
		setUI();

		// The facility list is fetched as soon as the screen is created. The task shows a progress
		// dialog and calls getData off the UI thread.
		GetPPInspectProjsAsyncTask task = new GetPPInspectProjsAsyncTask();
		task.execute(new String[] {});
	}

	private void setUI() {
		recordButton = (Button) this.findViewById(R.id.recordButton);
		recordButton.setOnClickListener(recordButtonEvent);
		photoGallyButton = (Button) this.findViewById(R.id.photoGallyButton);
		photoGallyButton.setOnClickListener(photoGallyButtonEvent);

		// Record and gallery are offered only for types 1 to 4. The insert-point button below is
		// shown only for type 0.
		if (this.type == 0) {
			recordButton.setVisibility(Button.GONE);
			photoGallyButton.setVisibility(Button.GONE);
		} else {
			recordButton.setVisibility(Button.VISIBLE);
			photoGallyButton.setVisibility(Button.VISIBLE);
		}

		insertHSPointBTN = (Button) this.findViewById(R.id.InsertHSPointBtn);

		if (this.type == 0)
			insertHSPointBTN.setVisibility(Button.VISIBLE);
		else
			insertHSPointBTN.setVisibility(Button.GONE);
		// Starts the type-0 insert chain: drain lookup, then drain choice, then K/m input, then
		// the insert request.
		insertHSPointBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetHSLocalDrainAsyncTask task = new GetHSLocalDrainAsyncTask();
				task.execute(new String[] {});
			}
		});
	}

	OnClickListener recordButtonEvent = new OnClickListener() {
		public void onClick(View v) {
			record();
		}
	};

	OnClickListener photoGallyButtonEvent = new OnClickListener() {
		public void onClick(View v) {
			gotoPhotoGallary();
		}
	};

	/**
	 * Only the facility type is passed to the record screen. Coordinates and project are not sent.
	 */
	public void record() {
		Intent intent = new Intent();

		intent.setClass(HSInspectActivity.this, HSInspectRecordActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("Type", type);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	public void gotoPhotoGallary() {
		Intent intent = new Intent();

		intent.setClass(HSInspectActivity.this, HSImageGridActivity.class);

		Bundle bundle = new Bundle();
		bundle.putBoolean("isIndependent", true);
		intent.putExtras(bundle);

		// putExtras copies the bundle's contents at the moment of the call, so Type reaches the
		// intent only through the second putExtras below.
		bundle.putInt("Type", type);

		intent.putExtras(bundle);

		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_hsinspect, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed here and does nothing else.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * String.valueOf turns a null argument into the text "null", so a missing coordinate is sent
	 * as lon=null rather than throwing. UTF-8 is a charset every Java platform must support, so
	 * the IllegalStateException path is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds a form body: names and values are URL-encoded and joined as name=value pairs
	 * separated by '&'. For example, (a,"1") and (b,"x y") give "a=1&b=x+y". A null value makes
	 * URLEncoder throw, and getData's outer catch turns that into an error toast.
	 */
	private String getQuery(List<NameValuePair> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return result.toString();
	}

	/**
	 * Runs inside GetPPInspectProjsAsyncTask.doInBackground. It POSTs the coordinates, project,
	 * type and radius, then posts parsing and list binding to the UI thread.
	 */
	private void getData() {

		String accountData = "";
		if ((SharedPreferencesModal.getSharedPreferences(
				HSInspectActivity.this, "account") != null)
				&& (SharedPreferencesModal.getSharedPreferences(
						HSInspectActivity.this, "account").length() > 0)) {
			accountData = SharedPreferencesModal
					.getSharedPreferences(HSInspectActivity.this, "account");

		}

		// With no active connection it returns silently. The list is then neither rebuilt nor
		// bound, so the ListView keeps whatever it showed before (nothing on first load).
		if (!checkInternetConnection())
			return;

		// The capacity of 1 is only an initial size; five pairs are added in total.
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("Select_x", this.Select_x));
		params.add(new BasicNameValuePair("Select_y", this.Select_y));
		params.add(new BasicNameValuePair("ProjectIdx", this.ProjectIdx));
		params.add(new BasicNameValuePair("intFacility", String.valueOf(type)));

		// The search radius is sent as 500 for every type.
		if (this.type == 0) {
			Select_dist = "500";
		} else {
			Select_dist = "500";
		}

		params.add(new BasicNameValuePair("Select_dist", Select_dist));

		Log.i(TAG, "type = " + type);
		Log.i(TAG, "Select_x = " + Select_x);
		Log.i(TAG, "Select_y = " + Select_y);
		Log.i(TAG, "ProjectIdx = " + ProjectIdx);
		Log.i(TAG, "intFacility = " + String.valueOf(type));
		Log.i(TAG, "Select_dist = " + Select_dist);

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				HttpURLConnection con = null;
				try {
					String urlParameters = getQuery(params);

					// The endpoint comes from a string resource. The body is the form-encoded
					// query, written and closed before the response is read.
					URL url = new URL(getString(R.string.FilterFacilitiesURL));
					con = (HttpURLConnection) url
							.openConnection();
					con.setRequestMethod("POST");

					con.setDoInput(true);
					con.setDoOutput(true);

					OutputStream os = con.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(urlParameters);

					writer.flush();
					writer.close();
					os.close();

					// getInputStream would also open the connection. It throws IOException on HTTP
					// error statuses, which lands in the outer catch.
					con.connect();

					InputStream in = con.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					StringBuffer sb = new StringBuffer();
					String line;
					// readLine drops line breaks, so a multi-line JSON reply is joined into one
					// line. JSON parsing does not depend on those breaks.
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					reader.close();

					final String the_string_response = sb.toString();

					Log.i(TAG, "the_string_response = " + the_string_response);

					// Parsing happens on the UI thread because it shows Toasts and sets the
					// adapter, and both of those touch views.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The new empty list is assigned before the checks. An empty
								// response therefore returns without calling setView, and the
								// ListView keeps its old adapter.
								ivHSInspProjList = new ArrayList<HSInspectProject>();
								if (the_string_response == null) {
									return;
								}
								if (the_string_response.length() <= 0) {
									return;
								}

								Log.i(TAG, the_string_response);

								// The reply must be a top-level JSON array. Anything else throws
								// JSONException, which the catch below reports as an error toast,
								// and setView is skipped.
								JSONArray myJsonArray = new JSONArray(
										the_string_response);

								for (int i = 0; i < myJsonArray.length(); i++) {
									// a malformed entry is skipped, the rest are still listed
									try {
										// Type 0 elements carry LDNAME and LDLIST. LDLIST is
										// parsed from its string form, so this works whether the
										// server sends a nested array or a string that holds one.
										if (HSInspectActivity.this.type == 0) {
											if (!myJsonArray.getJSONObject(i)
													.get("LDNAME").equals("null")) {
												// Each LDLIST entry becomes one list row. An element
												// with three entries adds three rows.
												String LDLIST = myJsonArray
														.getJSONObject(i)
														.get("LDLIST").toString();

												JSONArray LDLISTArray = new JSONArray(
														LDLIST);

												for (int k = 0; k < LDLISTArray
														.length(); k++) {
													HSInspectProject ivHSInspProj = new HSInspectProject();

													// Appending "" turns any JSON value, including a
													// JSON null, into its string form. LDNUMBER fills
													// projName, districtID and Name alike.
													ivHSInspProj.projID = LDLISTArray
															.getJSONObject(k)
															.get("LDIDX") + "";
													ivHSInspProj.projIDS = LDLISTArray
															.getJSONObject(k)
															.get("LDIDXS") + "";
													ivHSInspProj.projName = LDLISTArray
															.getJSONObject(k)
															.get("LDNUMBER") + "";
													ivHSInspProj.opType = ProjectIdx;
													ivHSInspProj.districtID = LDLISTArray
															.getJSONObject(k)
															.get("LDNUMBER") + "";
													ivHSInspProj.Name = LDLISTArray
															.getJSONObject(k)
															.get("LDNUMBER") + "";

													// An empty K or m is stored as a single space, so
													// the row label still reads "K+" and "m" with a
													// blank in place of the number.
													if (LDLISTArray.getJSONObject(
															k).get("K").toString()
															.length() > 0)
														ivHSInspProj.K = LDLISTArray
																.getJSONObject(k)
																.get("K") + "";
													else
														ivHSInspProj.K = " ";

													if (LDLISTArray.getJSONObject(
															k).get("m").toString()
															.length() > 0)
														ivHSInspProj.m = LDLISTArray
																.getJSONObject(k)
																.get("m") + "";
													else
														ivHSInspProj.m = " ";

													ivHSInspProj.E = LDLISTArray
															.getJSONObject(k)
															.get("E") + "";
													ivHSInspProj.N = LDLISTArray
															.getJSONObject(k)
															.get("N") + "";
													ivHSInspProj.City = LDLISTArray
															.getJSONObject(k)
															.get("City") + "";
													ivHSInspProj.Town = LDLISTArray
															.getJSONObject(k)
															.get("Town") + "";
													ivHSInspProj.RiverExport = LDLISTArray
															.getJSONObject(k)
															.get("RiverExport")
															+ "";

													ivHSInspProjList.add(ivHSInspProj);
												}

											} else {
												// A no-facility toast is shown for each element
												// whose LDNAME equals "null". Several such elements
												// queue several toasts.
												Toast.makeText(
														getApplicationContext(),
														"周遭無設施",
														Toast.LENGTH_LONG).show();
											}
										} else {
											// Types 1 to 4 give one row per top-level element,
											// keyed by Name. The projID is fixed to "4" for each
											// of these rows.
											if (!myJsonArray.getJSONObject(i)
													.get("Name").equals("null")) {
												HSInspectProject ivHSInspProj = new HSInspectProject();

												ivHSInspProj.projID = "4";
												ivHSInspProj.projName = myJsonArray
														.getJSONObject(i)
														.get("Name") + "";
												ivHSInspProj.opType = ProjectIdx;
												ivHSInspProj.districtID = myJsonArray
														.getJSONObject(i)
														.get("Name") + "";
												ivHSInspProj.Name = myJsonArray
														.getJSONObject(i)
														.get("Name") + "";
												ivHSInspProj.E = myJsonArray
														.getJSONObject(i).get("E")
														+ "";
												ivHSInspProj.N = myJsonArray
														.getJSONObject(i).get("N")
														+ "";
												ivHSInspProj.City = myJsonArray
														.getJSONObject(i).get("City")
														+ "";
												ivHSInspProj.Town = myJsonArray
														.getJSONObject(i).get("Town")
														+ "";
												ivHSInspProj.RiverExport = myJsonArray
														.getJSONObject(i).get(
																"RiverExport")
														+ "";

												ivHSInspProjList.add(ivHSInspProj);
											} else {
												Toast.makeText(
														getApplicationContext(),
														"周遭無設施",
														Toast.LENGTH_LONG).show();
											}
										}
									} catch (JSONException e) {
										// A missing key in one element only skips that element;
										// the loop goes on with the next.
										e.printStackTrace();
									}
								}
								// Binding happens even if every element was skipped, which shows
								// an empty list.
								setView();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(),
										"ERROR " + e.getMessage(), Toast.LENGTH_LONG)
										.show();
							}
						}
					});

				} catch (final Exception e) {

					// Any failure in building, sending or reading the request is reported as a
					// toast on the UI thread, and no list is bound.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"ERROR " + e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});

				} finally {
					// disconnect runs on success and on failure alike, once the connection exists.
					if (con != null)
						con.disconnect();
				}
			}
		});

		// run() executes the Runnable on the calling thread, which is the AsyncTask worker.
		// getData therefore returns only after the request and its reply have been read.
		t.run();
	}

	/**
	 * A fresh adapter is built over the current list on each call, so the rows are redrawn from
	 * scratch.
	 */
	private void setView() {

		if (ivHSInspProjList == null) {
			return;
		}

		ListView lv = (ListView) findViewById(R.id.ivHSProjectList);
		ivAdapter = new HSInspectProjAdapter(this, ivHSInspProjList);
		lv.setAdapter(ivAdapter);
	}

	/**
	 * Returns true only when there is an active network that reports itself connected. No active
	 * network gives false.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else
			return false;
	}

	/**
	 * Wraps getData with a cancelable, indeterminate progress dialog. The Integer result is unused
	 * and always null.
	 */
	private class GetPPInspectProjsAsyncTask extends
			AsyncTask<String, Integer, Integer> {

		ProgressDialog sd = null;

		@Override
		protected Integer doInBackground(String... inVal) {

			getData();

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Closes the dialog opened in onPreExecute once getData has returned.
			sd.dismiss();
		}

		@Override
		protected void onPreExecute() {
			sd = ProgressDialog.show(HSInspectActivity.this, "", "資料下載中，請稍後!",
					true, true);
		}
	}

	/**
	 * Renders each row of the facility list and attaches the handlers for the name tap and the
	 * off/irregular radio pair.
	 */
	private class HSInspectProjAdapter extends BaseAdapter {

		private List<HSInspectProject> ivHSProjList;
		private Activity context;

		public HSInspectProjAdapter(Activity context,
				List<HSInspectProject> ivHSProjList) {
			this.context = context;
			this.ivHSProjList = ivHSProjList;
		}

		@Override
		public int getCount() {
			return ivHSProjList.size();
		}

		@Override
		public Object getItem(int position) {
			return ivHSProjList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled row views are reused, so every listener and colour below is set again for
			// the new position.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.hsinspect_proj_listitem, null);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.projectName);
			convertView.setBackgroundColor(Color.WHITE);

			HSInspectProject ivHSProj = ivHSProjList.get(position);

			// Type 0 rows show the name, LDIDXS and station. For example, LDNUMBER "A", LDIDXS
			// "2", K "3" and m "120" give "A2, 樁號3K+120m". Other types show the name only.
			if (HSInspectActivity.this.type == 0)
				tv.setText(ivHSProj.projName + ivHSProj.projIDS + ", 樁號"
						+ ivHSProj.K + "K+" + ivHSProj.m + "m");
			else
				tv.setText(ivHSProj.projName);

			final RadioButton off = (RadioButton) convertView
					.findViewById(R.id.off);

			final RadioButton irregular = (RadioButton) convertView
					.findViewById(R.id.irregular);

			// The old irregular listener is detached before a recycled row is reset to off, so the
			// reset does not open an inspection for a stale position.
			irregular.setOnCheckedChangeListener(null);
			if (irregular.isChecked()) {
				off.setChecked(true);
				irregular.setBackgroundColor(Color.parseColor("#FF737373"));
				off.setBackgroundColor(Color.parseColor("#0047b1"));
			}

			// Checking irregular opens the inspection for this row with isIrregular true and
			// highlights the irregular button.
			irregular.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (irregular.isChecked()) {
						openinspection(position);
						irregular.setBackgroundColor(Color
								.parseColor("#0047b1"));
						off.setBackgroundColor(Color.parseColor("#FF737373"));
					}
				}
			});

			// Checking off only swaps the highlight colours; it starts nothing.
			off.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (off.isChecked()) {

						irregular.setBackgroundColor(Color
								.parseColor("#FF737373"));
						off.setBackgroundColor(Color.parseColor("#0047b1"));
					}
				}

			});

			TextView tview = (TextView) convertView
					.findViewById(R.id.projectName);
			// Tapping the name opens the screen for this row's type, passing the activity's
			// isIrregular value.
			tview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Reads from the activity list, which is the same instance the adapter was
					// given.
					final HSInspectProject theProj = ivHSInspProjList
							.get(position);

					Intent intent = new Intent();

					if (HSInspectActivity.this.type == 1) {

						intent.setClass(HSInspectActivity.this,
								HSWaterGateActivity.class);

						Bundle bundle = new Bundle();
						bundle.putBoolean("isIrregular", isIrregular);
						intent.putExtras(bundle);

						// The target screen reads the project through this static field, so it
						// must be set before startActivity.
						HSInspectProject.CURRENT_PP_PRJOECT = theProj;

						startActivity(intent);
					} else if (HSInspectActivity.this.type == 2) {

						intent.setClass(HSInspectActivity.this,
								HSPumpActivity.class);

						Bundle bundle = new Bundle();
						bundle.putBoolean("isIrregular", isIrregular);
						intent.putExtras(bundle);

						HSInspectProject.CURRENT_PP_PRJOECT = theProj;

						startActivity(intent);
					} else if (HSInspectActivity.this.type == 3) {

						intent.setClass(HSInspectActivity.this,
								HSDetentionPondActivity.class);

						Bundle bundle = new Bundle();
						bundle.putBoolean("isIrregular", isIrregular);
						intent.putExtras(bundle);

						HSInspectProject.CURRENT_PP_PRJOECT = theProj;

						startActivity(intent);
					} else if (HSInspectActivity.this.type == 4) {

						intent.setClass(HSInspectActivity.this,
								HSFloodFacilitiesActivity.class);

						Bundle bundle = new Bundle();
						bundle.putBoolean("isIrregular", isIrregular);
						intent.putExtras(bundle);

						HSInspectProject.CURRENT_PP_PRJOECT = theProj;

						startActivity(intent);
					} else if (HSInspectActivity.this.type == 0) {

						// Type 0 asks which structure to inspect. Embankment, splash wall, gabion
						// revetment and hybrid drainage map to Type 5, 6, 7 and 8.
						View popupView = getLayoutInflater().inflate(
								R.layout.setup, null);

						final Dialog mBottomSheetDialog = new Dialog(
								HSInspectActivity.this);

						mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						mBottomSheetDialog.setContentView(popupView);
						mBottomSheetDialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						mBottomSheetDialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(0));
						mBottomSheetDialog.show();

						TextView Embankment = (TextView) popupView
								.findViewById(R.id.Embankment);
						Embankment.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(
										HSInspectActivity.this,
										HSEmbankmentActivity.class);

								HSInspectProject.CURRENT_PP_PRJOECT = theProj;

								Bundle bundle = new Bundle();
								bundle.putBoolean("isIrregular", isIrregular);
								bundle.putInt("Type", 5);
								intent.putExtras(bundle);

								startActivity(intent);
							}
						});

						TextView SplashWall = (TextView) popupView
								.findViewById(R.id.SplashWall);
						SplashWall.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(
										HSInspectActivity.this,
										HSSplashWallActivity.class);

								HSInspectProject.CURRENT_PP_PRJOECT = theProj;

								Bundle bundle = new Bundle();
								bundle.putBoolean("isIrregular", isIrregular);
								bundle.putInt("Type", 6);
								intent.putExtras(bundle);

								startActivity(intent);
							}
						});

						TextView GabionRevetment = (TextView) popupView
								.findViewById(R.id.GabionRevetment);
						GabionRevetment
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Intent intent = new Intent(
												HSInspectActivity.this,
												HSGabionRevetmentActivity.class);

										HSInspectProject.CURRENT_PP_PRJOECT = theProj;

										Bundle bundle = new Bundle();
										bundle.putBoolean("isIrregular", isIrregular);
										bundle.putInt("Type", 7);
										intent.putExtras(bundle);

										startActivity(intent);
									}
								});

						TextView HybridDrainage = (TextView) popupView
								.findViewById(R.id.HybridDrainage);
						HybridDrainage
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Intent intent = new Intent(
												HSInspectActivity.this,
												HSHybridDrainageActivity.class);

										HSInspectProject.CURRENT_PP_PRJOECT = theProj;

										Bundle bundle = new Bundle();
										bundle.putBoolean("isIrregular", isIrregular);
										bundle.putInt("Type", 8);
										intent.putExtras(bundle);

										startActivity(intent);
									}
								});
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Uses the same routing as a name tap in getView, except that isIrregular is always sent as
	 * true. The adapter calls it when a row's irregular button is checked.
	 */
	public void openinspection(int position) {

		final HSInspectProject theProj = ivHSInspProjList.get(position);

		Intent intent = new Intent();

		if (HSInspectActivity.this.type == 1) {

			intent.setClass(HSInspectActivity.this, HSWaterGateActivity.class);

			Bundle bundle = new Bundle();
			bundle.putBoolean("isIrregular", true);
			intent.putExtras(bundle);

			HSInspectProject.CURRENT_PP_PRJOECT = theProj;

			startActivity(intent);
		} else if (HSInspectActivity.this.type == 2) {

			intent.setClass(HSInspectActivity.this, HSPumpActivity.class);

			Bundle bundle = new Bundle();
			bundle.putBoolean("isIrregular", true);
			intent.putExtras(bundle);

			HSInspectProject.CURRENT_PP_PRJOECT = theProj;

			startActivity(intent);
		} else if (HSInspectActivity.this.type == 3) {

			intent.setClass(HSInspectActivity.this,
					HSDetentionPondActivity.class);

			Bundle bundle = new Bundle();
			bundle.putBoolean("isIrregular", true);
			intent.putExtras(bundle);

			HSInspectProject.CURRENT_PP_PRJOECT = theProj;

			startActivity(intent);
		} else if (HSInspectActivity.this.type == 4) {

			intent.setClass(HSInspectActivity.this,
					HSFloodFacilitiesActivity.class);

			Bundle bundle = new Bundle();
			bundle.putBoolean("isIrregular", true);
			intent.putExtras(bundle);

			HSInspectProject.CURRENT_PP_PRJOECT = theProj;

			startActivity(intent);
		} else if (HSInspectActivity.this.type == 0) {

			View popupView = getLayoutInflater().inflate(R.layout.setup, null);

			final Dialog mBottomSheetDialog = new Dialog(HSInspectActivity.this);

			mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mBottomSheetDialog.setContentView(popupView);
			mBottomSheetDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			mBottomSheetDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
			mBottomSheetDialog.show();

			TextView Embankment = (TextView) popupView
					.findViewById(R.id.Embankment);
			Embankment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(HSInspectActivity.this,
							HSEmbankmentActivity.class);

					HSInspectProject.CURRENT_PP_PRJOECT = theProj;

					Bundle bundle = new Bundle();
					bundle.putBoolean("isIrregular", true);
					bundle.putInt("Type", 5);
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});

			TextView SplashWall = (TextView) popupView
					.findViewById(R.id.SplashWall);
			SplashWall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(HSInspectActivity.this,
							HSSplashWallActivity.class);

					HSInspectProject.CURRENT_PP_PRJOECT = theProj;

					Bundle bundle = new Bundle();
					bundle.putBoolean("isIrregular", true);
					bundle.putInt("Type", 6);
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});

			TextView GabionRevetment = (TextView) popupView
					.findViewById(R.id.GabionRevetment);
			GabionRevetment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(HSInspectActivity.this,
							HSGabionRevetmentActivity.class);

					HSInspectProject.CURRENT_PP_PRJOECT = theProj;

					Bundle bundle = new Bundle();
					bundle.putBoolean("isIrregular", true);
					bundle.putInt("Type", 7);
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});

			TextView HybridDrainage = (TextView) popupView
					.findViewById(R.id.HybridDrainage);
			HybridDrainage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(HSInspectActivity.this,
							HSHybridDrainageActivity.class);

					HSInspectProject.CURRENT_PP_PRJOECT = theProj;

					Bundle bundle = new Bundle();
					bundle.putBoolean("isIrregular", true);
					bundle.putInt("Type", 8);
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});
		}
	}

	/**
	 * State shared across the insert chain. theJoinID is set by the drain chooser, k and m by
	 * inputKM, and InsertHSPointAsyncTask reads all three.
	 */
	private String k, m;
	private String theJoinID;
	private String[] theIDs, theNames;

	/**
	 * Asks for the K and m station values. Confirming starts the insert task, and cancel ends the
	 * chain.
	 */
	private void inputKM() {

		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.hskm, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("請輸入里程資料:");

		builder.setView(view)
				.setPositiveButton("　確　定　",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								EditText ivKET = (EditText) view
										.findViewById(R.id.ivKET);
								EditText ivMET = (EditText) view
										.findViewById(R.id.ivMET);

								// Raw text is stored as typed; an empty field is sent as an empty
								// parameter.
								k = ivKET.getText().toString();
								m = ivMET.getText().toString();

								Log.i(TAG, "K=" + k + ",m=" + m);

								// The task reads k, m and theJoinID from fields, so they must be
								// assigned before execute.
								InsertHSPointAsyncTask task = new InsertHSPointAsyncTask();
								task.execute(new String[] {});
							}
						}).setNegativeButton("　取　消　", null).show();
	}

	/**
	 * Returns the response lines joined without separators. It also stores the entity stream in
	 * the inputStream field.
	 */
	public String convertResponseToString(HttpResponse response)
			throws IllegalStateException, IOException {

		StringBuffer buffer = new StringBuffer();
		inputStream = response.getEntity().getContent();
		StringBuilder stringBuilder = new StringBuilder();

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream, "UTF-8"));

		for (String line = reader.readLine(); line != null; line = reader
				.readLine()) {
			stringBuilder.append(line);
		}

		int contentLength = (int) response.getEntity().getContentLength(); // 取总长度
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});

		if (contentLength >= 0) {

			byte[] data = new byte[contentLength];
			try {
				while (true) {
					int availableBytes = inputStream.read(data);
					if (-1 == availableBytes) {
						break;
					}
					buffer.append(new String(data, 0, availableBytes));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		return stringBuilder.toString();
	}

	/**
	 * Looks up nearby local drains by coordinate and project, then lets the user pick one to start
	 * K/m entry.
	 */
	private class GetHSLocalDrainAsyncTask extends
			AsyncTask<String, Integer, Integer> {

		ProgressDialog sd = null;
		String errorMessage = null;

		@Override
		protected Integer doInBackground(String... inVal) {
			String jsonUrl = "";

			jsonUrl = getString(R.string.GetHSLocalDrainURL);
			// The query is built by hand, and each value is passed through encodeParam. A null
			// coordinate is sent as the text "null".
			jsonUrl += "?lon=" + encodeParam(Select_x) + "&lat="
					+ encodeParam(Select_y) + "&projectID="
					+ encodeParam(ProjectIdx);

			Log.i(TAG, "jsonUrl=" + jsonUrl);

			// Cleared first, so a failed lookup cannot reuse results from an earlier run.
			theIDs = null;
			theNames = null;

			try {
				JSONArray result = JSONModal.getJSONArray(jsonUrl);

				// Parallel arrays: index i holds element i's JoinID and LDNUMBER, so the index of
				// a chosen name selects its JoinID.
				theIDs = new String[result.length()];
				theNames = new String[result.length()];

				Log.i(TAG, result.toString());

				for (int i = 0; i < result.length(); i++) {

					JSONObject jsonObject = result.getJSONObject(i);

					theIDs[i] = jsonObject.getString("JoinID");
					theNames[i] = jsonObject.getString("LDNUMBER");
				}

			} catch (Exception e) {
				// Any failure, whether network, parse or a missing key, clears both arrays and
				// keeps the message for onPostExecute.
				Log.e(TAG, e.toString());
				theIDs = null;
				theNames = null;
				errorMessage = e.toString();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			sd.dismiss();

			// Three outcomes: an error toast, a no-reference-points alert for an empty result, or
			// a chooser listing the drain names.
			if (errorMessage != null) {
				Toast.makeText(getApplicationContext(),
						"ERROR " + errorMessage, Toast.LENGTH_LONG).show();
			} else if (theIDs == null || theIDs.length == 0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						HSInspectActivity.this);
				builder.setTitle("查詢結果");
				builder.setMessage("附近一公里無點位參考資料!");
				builder.setPositiveButton("　確　定　", null);
				builder.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HSInspectActivity.this);
				builder.setTitle("請選擇區域排水:");
				builder.setItems(theNames, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idx) {

						// idx is the tapped position in theNames, which is the same position in
						// theIDs.
						theJoinID = theIDs[idx];
						inputKM();
					}
				});
				builder.show();
			}

		}

		@Override
		protected void onPreExecute() {
			sd = ProgressDialog.show(HSInspectActivity.this, "", "資料下載中，請稍後!",
					true, true);
		}
	}

	/**
	 * The server's record for the newly inserted point. It stays null when the insert request
	 * fails.
	 */
	JSONObject newHSInspectPointJO;

	private class InsertHSPointAsyncTask extends
			AsyncTask<String, Integer, Integer> {

		ProgressDialog sd = null;

		@Override
		protected Integer doInBackground(String... inVal) {
			String jsonUrl = "";

			// Sends coordinates, project, chosen JoinID and the K/m text as query parameters.
			jsonUrl = getString(R.string.InsertHSPointURL) + "?";
			jsonUrl += "lon=" + encodeParam(Select_x);
			jsonUrl += "&lat=" + encodeParam(Select_y);
			jsonUrl += "&projectID=" + encodeParam(ProjectIdx);
			jsonUrl += "&joinID=" + encodeParam(theJoinID);
			jsonUrl += "&k=" + encodeParam(k);
			jsonUrl += "&m=" + encodeParam(m);

			Log.i(TAG, "jsonUrl=" + jsonUrl);

			// Reset before each request, so a failure leaves it null. The first get in
			// onPostExecute then throws, and the catch shows an error toast.
			newHSInspectPointJO = null;
			try {
				newHSInspectPointJO = JSONModal.getJsonObject(jsonUrl);

				Log.i(TAG, newHSInspectPointJO.toString());

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			sd.dismiss();

			try {
				HSInspectProject ivHSInspProj = new HSInspectProject();

				// Fields are mapped the same way as the type 0 list rows in getData, including the
				// single-space fallback for an empty K or m.
				ivHSInspProj.projID = newHSInspectPointJO.get("LDIDX") + "";
				ivHSInspProj.projIDS = newHSInspectPointJO.get("LDIDXS") + "";
				ivHSInspProj.projName = newHSInspectPointJO.get("LDNUMBER") + "";
				ivHSInspProj.opType = ProjectIdx;
				ivHSInspProj.districtID = newHSInspectPointJO.get("LDNUMBER")
						+ "";
				ivHSInspProj.Name = newHSInspectPointJO.get("LDNUMBER") + "";

				if (newHSInspectPointJO.get("K").toString().length() > 0)
					ivHSInspProj.K = newHSInspectPointJO.get("K") + "";
				else
					ivHSInspProj.K = " ";

				if (newHSInspectPointJO.get("m").toString().length() > 0)
					ivHSInspProj.m = newHSInspectPointJO.get("m") + "";
				else
					ivHSInspProj.m = " ";

				ivHSInspProj.E = newHSInspectPointJO.get("E") + "";
				ivHSInspProj.N = newHSInspectPointJO.get("N") + "";
				ivHSInspProj.City = newHSInspectPointJO.get("City") + "";
				ivHSInspProj.Town = newHSInspectPointJO.get("Town") + "";
				ivHSInspProj.RiverExport = newHSInspectPointJO
						.get("RiverExport") + "";

				// The new point always opens the hybrid drainage screen with Type 8 and the
				// activity's isIrregular value.
				Intent intent = new Intent(HSInspectActivity.this,
						HSHybridDrainageActivity.class);

				HSInspectProject.CURRENT_PP_PRJOECT = ivHSInspProj;

				Bundle bundle = new Bundle();
				bundle.putBoolean("isIrregular", isIrregular);
				bundle.putInt("Type", 8);
				intent.putExtras(bundle);

				startActivity(intent);

			} catch (Exception e) {
				Log.e(TAG, e.toString());
				Toast.makeText(getApplicationContext(),
						"ERROR " + e.toString(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			sd = ProgressDialog.show(HSInspectActivity.this, "", "資料下載中，請稍後!",
					true, true);
		}
	}

}
