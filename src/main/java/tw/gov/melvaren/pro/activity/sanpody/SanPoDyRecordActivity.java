/*
 * Lets a user pick a case type and a date range, posts those choices to a web service, and lists
 * the returned cases in an expandable list. Each group row is one case, and its single child row
 * opens either a case detail list or a map for that case. The spinner listener sets CASE_TYPE and
 * enables or disables the end-date field, and the two date dialogs fill SDATE, EDATE and Year. The
 * search and refresh buttons both start LoadingDataAsyncTask, which runs getData in the
 * background; getData swaps the new rows into the shared group and child lists on the UI thread,
 * and onPostExecute then rebuilds the adapter. A separate path reads a local News table and lists
 * its titles, filtered by the spinner key.
 */
package tw.gov.melvaren.pro.activity.sanpody;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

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
import tw.gov.melvaren.pro.activity.sanpody.datatype.SanPoDySMISInfoListProject;
import tw.gov.melvaren.pro.adapter.NewsListTwoFieldCustomAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.data.sqldata.News;
import tw.gov.melvaren.pro.datatype.SanPoDyProject;
import tw.gov.melvaren.pro.template.OneSpinnerTwoDateTemplate;
import tw.gov.melvaren.pro.util.DataUtil;
import tw.gov.melvaren.pro.util.ListUtil;

/**
 * The spinner, the two date fields and the search and refresh buttons come from
 * OneSpinnerTwoDateTemplate through getters; this class wires them up and fills the list.
 */
public class SanPoDyRecordActivity extends OneSpinnerTwoDateTemplate implements
		BaseActivity {
	private static final String TAG = SanPoDyRecordActivity.class
			.getSimpleName();
	/**
	 * Looked up again and given a new adapter each time a load finishes, in setView.
	 */
	private ExpandableListView HSlistview;
	// 上一頁取得的變數
	private String JsonUrl = "";
	private String activityName = "";
	private String sourceFullClassName = "";
	private String targetFullClassName = "";
	private MenuButton menubutton;
	// spinner的暫時變數
	private String news_ary_id;
	private String news_ary_name;
	private String[] key = null;
	private String[] title = null;
	private String[] date = null;
	private String[] content = null;
	private String[] url = null;
	private boolean[] hasRead = null;
	private String[] type = null;
	/**
	 * The activity itself, used inside anonymous listeners, where this would mean the listener.
	 */
	Context _ctxt = this;
	/**
	 * One SanPoDyProject per case, shown as a group row; child holds the matching child rows, and
	 * the entry at index i of child belongs to group i. Both lists are replaced only on the UI
	 * thread.
	 */
	private ArrayList<SanPoDyProject> group = new ArrayList<SanPoDyProject>();
	private ArrayList<ArrayList<String>> child = new ArrayList<ArrayList<String>>();
	/**
	 * SN and NAME are set from the tapped child row just before the detail screen starts.
	 */
	private String SN = "";
	private String NAME = "";
	/**
	 * Year comes only from the start-date dialog and is posted as "year" only for type S.
	 */
	private String Year = "";
	/**
	 * SDATE and EDATE hold the yyyy/MM/dd text of the chosen dates; until a date is chosen they
	 * stay empty, and the empty string is what gets posted.
	 */
	private String SDATE = "";
	private String EDATE = "";
	/**
	 * Set to "A", "H" or "S" from spinner positions 0, 1 and 2; getData builds a request only for
	 * these three values.
	 */
	private String CASE_TYPE = "";
	/**
	 * Null until the first load completes; getData's UI-thread runnable checks for null before it
	 * asks for a refresh.
	 */
	private ContactsInfoAdapter HSadapter1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init reads the extras and sets the back target before the spinner and refresh button are
		// wired; the list layout that setView later searches for ExpandManListView is attached
		// last.
		super.onCreate(savedInstanceState);
		setMenuTitle(getResources().getString(R.string.SanPoDyRecordActivityName));
		init();
		this.initSpinner();
		this.initRefreshButton();
		this.setAbstractContentView(R.layout.sanpody_expandable_listview_board);
	}

	/**
	 * A single formatter is shared by both date dialogs, so both fields use the same yyyy/MM/dd
	 * text.
	 */
	private SimpleDateFormat dateFormatter;
	/**
	 * Both dialogs are built once in initSpinner and reopened whenever a date field is clicked.
	 */
	private DatePickerDialog fromDatePickerDialog;
	private DatePickerDialog fromDatePickerEDialog;
	/**
	 * 主要用以處理進度的對話框
	 */
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, so each task instance shows
		 * exactly one dialog.
		 */
		ProgressDialog progressDialog = null;

		protected void onPreExecute() {
			// Uses getParent() as the dialog context, because this activity runs inside a parent
			// ActivityGroup, as the casts in createView show. The last two flags make the dialog
			// indeterminate and cancelable.
			progressDialog = ProgressDialog.show(getParent(), "",
					getResources().getString(R.string.dialog_loading), true,
					true);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// getData catches its own exceptions, so this returns normally and always yields null;
			// onPostExecute ignores the value.
			getData(params[0]);
			return null;
		}

		protected void onPostExecute(Integer param) {
			// Runs on the UI thread after every getData, including its early returns and failures,
			// so setView builds a fresh adapter over whatever group and child hold at that moment.
			progressDialog.dismiss();
			setView();
		}
	}

	/**
	 * Records this screen as the current activity, resolves the web-service URL, reads any
	 * incoming extras and sets where the back action leads.
	 */
	public void init() {
		// 記錄下目前所在的activity名稱
		SharedPreferencesModal.saveSharedPreferences(this,
				"which_now_activity",
				getResources().getString(R.string.SanPoDyRecordActivity));
		sourceFullClassName = getResources().getString(R.string.SanPoDyMainActivity);
		targetFullClassName = getResources().getString(R.string.SanPoDyRecordActivity);

		JsonUrl = getResources().getString(R.string.NewsRegJson);
		// The URL text is passed through DataUtil.ConvertString with "&amp;" and "&"; the result
		// is the URL handed to each search task.
		JsonUrl = DataUtil.ConvertString(JsonUrl, "&amp;", "&");

		// 從上一頁跳回的Extra
		Bundle myBundle = this.getIntent().getExtras();
		// Without extras, activityName stays as the empty string.
		if (myBundle != null) {
			activityName = myBundle.getString("activityName");
		}

		// 設定back時需要傳遞的Extra
		Hashtable<String, String> extraMap = new Hashtable<String, String>();
		extraMap.put("activityName",
				getResources().getString(R.string.SanPoDyRecordActivityName));
		// The back action returns to the main SanPoDy activity and passes this screen's display
		// name as activityName.
		setBackActivity(sourceFullClassName, BundleModal.CreateBundle(extraMap));
	}
	private static final int MAKE_TOAST_TEXT = 1;
	/**
	 * A MAKE_TOAST_TEXT message shows its obj as a short toast; messages with other what values
	 * fall through to the base handler.
	 */
	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAKE_TOAST_TEXT:
				mMakeTextToast(msg.obj.toString(), false);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 設定選單的spinner
	 */

	private void initSpinner() {
		// Any exception in this setup is only logged, and every step after the failing line is
		// skipped, including the date dialogs and the search listener.
		try {
			// TYPE_NULL keeps an input method from editing these fields, so a date can only be
			// entered through the dialogs opened by the click listeners below.
			this.getSdate().setInputType(InputType.TYPE_NULL);
			this.getEdate().setInputType(InputType.TYPE_NULL);
			String[] datatypes = getResources().getStringArray(
					R.array.SanPoDy);
			// Parallel arrays: index i of datatypesKey is the key for the label at index i of
			// datatypesName.
			String[] datatypesKey = new String[datatypes.length];
			String[] datatypesName = new String[datatypes.length];
			// Each entry of R.array.SanPoDy must be "key,name"; an entry without a comma throws
			// here and the remaining setup is skipped.
			for (int i = 0; i < datatypes.length; i++) {
				datatypesKey[i] = datatypes[i].split(",")[0];
				datatypesName[i] = datatypes[i].split(",")[1];
			}
			OneFieldCustomAdapter dataType = new OneFieldCustomAdapter(this,
					datatypesName, datatypesKey);
			this.getOneSpinner().setAdapter(dataType);
			this.getOneSpinner().setOnItemSelectedListener(
					new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView parent,
								View view, int position, long id) {
							TextView textview = (TextView) parent
									.findViewById(R.id.MainItemName);
							// If the row view or its tag is missing, news_ary_id and news_ary_name
							// keep their previous values.
							if (textview != null) {
								if (textview.getTag() != null) {
									news_ary_id = textview.getTag().toString();
									news_ary_name = textview.getText()
											.toString();
								}
							}
							// The stored key is later parsed with Integer.valueOf and used as a
							// spinner index. For example, a stored "1" restores position 1; a key
							// that is not a number throws, and the outer catch then skips the rest
							// of the setup.
							SharedPreferencesModal.saveSharedPreferences(
									_ctxt,
									"news_spinner_position",
									news_ary_id);

							// Type S posts only a year taken from the start date, so its end-date
							// field is disabled; A and H need both dates.
							if (position == 0) {
								CASE_TYPE = "A";
								getEdate().setEnabled(true);
							} else if (position == 1) {
								CASE_TYPE = "H";
								getEdate().setEnabled(true);
							} else if (position == 2) {
								CASE_TYPE = "S";
								getEdate().setEnabled(false);
							}
						}

						@Override
						public void onNothingSelected(AdapterView arg0) {
						}
					});
			Log.e(TAG,
					"儲存值:"
							+ SharedPreferencesModal
									.getSharedPreferences(
											_ctxt,
											"news_spinner_position"));
			// Calling setSelection fires the listener above, so CASE_TYPE follows the restored
			// position as well.
			if (SharedPreferencesModal.getSharedPreferences(_ctxt,
					"news_spinner_position") != null
					&& SharedPreferencesModal.getSharedPreferences(_ctxt,
							"news_spinner_position")
							.length() > 0) {
				this.getOneSpinner()
						.setSelection(
								Integer.valueOf(SharedPreferencesModal
										.getSharedPreferences(
												this,
												"news_spinner_position")));

			}
			dateFormatter = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
			Calendar newCalendar = Calendar.getInstance();
			// Both dialogs open on the date captured when initSpinner ran, not on the date of each
			// later click.
			fromDatePickerDialog = new DatePickerDialog(getParent(),
					new OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Calendar newDate = Calendar.getInstance();
							// The picker's month is zero-based, like Calendar's, so it is passed
							// through unchanged; the formatter drops the time of day that
							// getInstance carried.
							newDate.set(year, monthOfYear, dayOfMonth);
							getSdate()
									.setText(
											dateFormatter.format(newDate
													.getTime()));
							SDATE = String.valueOf(getSdate().getText());
							// The year is taken from the picker value rather than parsed from the
							// formatted text.
							Year = String.valueOf(year);

						}
					}, newCalendar.get(Calendar.YEAR), newCalendar
							.get(Calendar.MONTH), newCalendar
							.get(Calendar.DAY_OF_MONTH));
			fromDatePickerEDialog = new DatePickerDialog(getParent(),
					new OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Calendar newDate = Calendar.getInstance();
							newDate.set(year, monthOfYear, dayOfMonth);
							getEdate().setText(
									dateFormatter.format(newDate.getTime()));
							EDATE = String.valueOf(getEdate().getText());

						}
					}, newCalendar.get(Calendar.YEAR), newCalendar
							.get(Calendar.MONTH), newCalendar
							.get(Calendar.DAY_OF_MONTH));
			getSdate().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fromDatePickerDialog.show();
				}
			});
			getEdate().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fromDatePickerEDialog.show();
				}
			});
			// Search and refresh both call showSelectData, so they run the same query with the
			// current fields.
			getSearch().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSelectData();
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	private void showSelectData() {
		// A new task is created each time, because an AsyncTask instance can be executed only
		// once.
		new LoadingDataAsyncTask().execute(JsonUrl);
	}

	private void initRefreshButton() {
		this.getRefreshButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectData();
			}
		});
	}

	/**
	 * Runs on the background thread. It posts the current filter, picks the endpoint by CASE_TYPE,
	 * reads CONTAIN.CASES.CASE from the JSON reply, builds new group and child lists, and hands
	 * them to the UI thread. On any early return or exception, the shown lists are left unchanged.
	 */
	public void getData(String url) {
		String bresponse = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A and H send both dates plus the type; S sends only the year.
		if (CASE_TYPE.equals("A") || CASE_TYPE.equals("H")) {
			params.add(new BasicNameValuePair("SDATE", SDATE));
			params.add(new BasicNameValuePair("EDATE", EDATE));
			params.add(new BasicNameValuePair("CASE_TYPE", CASE_TYPE));
		} else if (CASE_TYPE.equals("S")) {
			params.add(new BasicNameValuePair("year", Year));

		}
		// A new client is made on each call, and its connection manager is shut down in finally,
		// even after an early return or an exception.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = null;
			if (CASE_TYPE.equals("A") || CASE_TYPE.equals("H")) {
				Log.i(TAG, getResources().getString(R.string.SanPoDyWSURL)
						+ "/getSMIS_A_H_CaseList");
				httppost = new HttpPost(
						getResources().getString(R.string.SanPoDyWSURL)
								+ "/getSMIS_A_H_CaseList");
			} else if (CASE_TYPE.equals("S")) {
				httppost = new HttpPost(
						getResources().getString(R.string.SanPoDyWSURL)
								+ "/getSMIS_S_CaseList");
				Log.i(TAG, getResources().getString(R.string.SanPoDyWSURL)
						+ "/getSMIS_S_CaseList");
			}

			{
				// The form fields are URL-encoded as UTF-8.
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpResponse httpresponse = httpclient.execute(httppost);
				bresponse = convertResponseToString(httpresponse);
				// An empty or null body ends the load without touching the current lists.
				if (bresponse == null)
					return;
				else if (bresponse.length() <= 0)
					return;
				// getJSONObject and getJSONArray throw a JSONException when a key is missing; the
				// catch below logs it and the lists stay as they were.
				JSONArray contentList = new JSONObject(bresponse)
						.getJSONObject("CONTAIN").getJSONObject("CASES")
						.getJSONArray("CASE");
				if (contentList == null) {
					return;
				}
				// Both lists are rebuilt together because the adapter indexes child by group
				// position; every kept case adds exactly one group entry and one single-element
				// child list, so the two sizes stay equal.
				final ArrayList<SanPoDyProject> newGroup = new ArrayList<SanPoDyProject>();
				final ArrayList<ArrayList<String>> newChild = new ArrayList<ArrayList<String>>();
				// Type A rows use SN and NAME and set CASEPROGRESS from CASEPROGRESS; H and S rows
				// use CASE_SN and TOWNNAME and set CASEPROGRESS from CLASS_STATUS.
				for (int i = 0; i < contentList.length(); i++) {
					if (CASE_TYPE.equals("A")) {
						// org.json returns the text "null" for a JSON null, so such rows are
						// skipped, and a long toast is posted for each skipped row.
						if (!contentList.getJSONObject(i).getString("SN")
								.equals("null")) {
							SanPoDyProject tmp1 = new SanPoDyProject();
							tmp1.projID = "" + 0;
							tmp1.projName = ""
									+ contentList.getJSONObject(i).getString(
											"NAME");
							tmp1.opType = "區公所";
							tmp1.SN = ""
									+ contentList.getJSONObject(i).getString(
											"SN");
							tmp1.NAME = ""
									+ contentList.getJSONObject(i).getString(
											"NAME");
							// A coordinate of "null" or "--" becomes the "null" marker; any other
							// value is read as a double and formatted to three decimals in the
							// default locale, e.g. 120.21356 becomes "120.214". Any other
							// non-numeric text makes getDouble throw, which aborts the whole load.
							if (contentList.getJSONObject(i).getString("LON")
									.equals("null")
									|| contentList.getJSONObject(i)
											.getString("LON").equals("--"))
								tmp1.longitude = "null";
							else
								tmp1.longitude = String.format("%.3f",
										contentList.getJSONObject(i)
												.getDouble("LON"));
							if (contentList.getJSONObject(i).getString("LAT")
									.equals("null")
									|| contentList.getJSONObject(i)
											.getString("LAT").equals("--"))
								tmp1.latitude = "null";
							else
								tmp1.latitude = String.format("%.3f",
										contentList.getJSONObject(i)
												.getDouble("LAT"));

							newGroup.add(tmp1);

							// This second object only supplies the SN and NAME that go into the
							// child string.
							SanPoDyProject tmp1_children = new SanPoDyProject();
							tmp1_children.projID = "" + 0;
							tmp1_children.projName = ""
									+ contentList.getJSONObject(i).getString(
											"NAME");
							tmp1_children.opType = "區公所";
							tmp1_children.SN = ""
									+ contentList.getJSONObject(i).getString(
											"SN");
							tmp1_children.NAME = ""
									+ contentList.getJSONObject(i).getString(
											"NAME");
							// tmp1 is already in newGroup, but the list holds the same reference,
							// so this progress value still reaches the group row.
							tmp1.CASEPROGRESS = ""
									+ contentList.getJSONObject(i).getString(
											"CASEPROGRESS");
							ArrayList<String> node = new ArrayList<String>();
							// Each child entry is "SN,NAME"; getChildView splits it on commas. A
							// name that contains a comma is cut at that comma, e.g. "12,East,
							// North" shows "East".
							node.add(tmp1_children.SN + ","
									+ tmp1_children.NAME);
							newChild.add(node);
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									mMakeTextToast("周遭無設施", true);
								}
							});
						}
					} else {
						if (!contentList.getJSONObject(i).getString("CASE_SN")
								.equals("null")) {
							SanPoDyProject tmp1 = new SanPoDyProject();
							tmp1.projID = "" + 0;
							tmp1.projName = ""
									+ contentList.getJSONObject(i).getString(
											"TOWNNAME");
							tmp1.opType = "區公所";
							tmp1.SN = ""
									+ contentList.getJSONObject(i).getString(
											"CASE_SN");
							tmp1.NAME = ""
									+ contentList.getJSONObject(i).getString(
											"TOWNNAME");
							tmp1.CASEPROGRESS = ""
									+ contentList.getJSONObject(i).getString(
											"CLASS_STATUS");
							// Only H rows carry DEAD_LINE; for A and S it is left unset, and
							// getGroupView skips it when it is null or "null".
							if (CASE_TYPE.equals("H"))
								tmp1.DEAD_LINE = contentList.getJSONObject(i)
										.getString("DEAD_LINE");
							if (contentList.getJSONObject(i).getString("LON")
									.equals("null")
									|| contentList.getJSONObject(i)
											.getString("LON").equals("--"))
								tmp1.longitude = "null";
							else
								tmp1.longitude = String.format("%.3f",
										contentList.getJSONObject(i)
												.getDouble("LON"));
							if (contentList.getJSONObject(i).getString("LAT")
									.equals("null")
									|| contentList.getJSONObject(i)
											.getString("LAT").equals("--"))
								tmp1.latitude = "null";
							else
								tmp1.latitude = String.format("%.3f",
										contentList.getJSONObject(i)
												.getDouble("LAT"));

							newGroup.add(tmp1);

							SanPoDyProject tmp1_children = new SanPoDyProject();
							tmp1_children.projID = "" + 0;
							tmp1_children.projName = ""
									+ contentList.getJSONObject(i).getString(
											"TOWNNAME");
							tmp1_children.opType = "區公所";
							tmp1_children.SN = ""
									+ contentList.getJSONObject(i).getString(
											"CASE_SN");
							tmp1_children.NAME = ""
									+ contentList.getJSONObject(i).getString(
											"TOWNNAME");
							// Only SN and NAME of this child object are used when the child string
							// is built below.
							tmp1_children.CASEPROGRESS = ""
									+ contentList.getJSONObject(i).getString(
											"CLASS_STATUS");
							ArrayList<String> node = new ArrayList<String>();
							node.add(tmp1_children.SN + ","
									+ tmp1_children.NAME);
							newChild.add(node);
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									mMakeTextToast("周遭無設施", true);
								}
							});
						}
					}
				}
				// The lists are replaced on the UI thread, so the adapter never reads a half-built
				// list. On the first load HSadapter1 is still null, and the adapter built by
				// setView picks up the data.
				runOnUiThread(new Runnable() {
					public void run() {
						group.clear();
						child.clear();
						group.addAll(newGroup);
						child.addAll(newChild);
						if (HSadapter1 != null)
							HSadapter1.updateList();
					}
				});
			}
		} catch (Exception e) {
			// Network, stream and JSON errors are only logged.
			Log.e(TAG, e.toString());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Builds the tap handler for a child row. It keeps the row's SN and NAME, saves SN and the
	 * case type to preferences, and publishes a SanPoDySMISInfoListProject through the static
	 * CURRENT_PP_PRJOECT before it starts SanPoDyRecordListActivity.
	 */
	View.OnClickListener myClickHandler1(final int groupPosition,
			final int childPosition, final String SN, final String NAME) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				SanPoDyRecordActivity.this.SN = SN;
				SanPoDyRecordActivity.this.NAME = NAME;
				SharedPreferencesModal.saveSharedPreferences(
						SanPoDyRecordActivity.this, "SN", SN);
				SharedPreferencesModal.saveSharedPreferences(
						SanPoDyRecordActivity.this, "TYPE", CASE_TYPE);
				Intent intent = new Intent();
				SanPoDySMISInfoListProject smisInfoProject = new SanPoDySMISInfoListProject();
				intent.setClass(SanPoDyRecordActivity.this,
						SanPoDyRecordListActivity.class);
				SanPoDySMISInfoListProject.CURRENT_PP_PRJOECT = smisInfoProject;
				// The object is already referenced by the static field, so filling it here, before
				// startActivity, is still seen through CURRENT_PP_PRJOECT.
				smisInfoProject.SN = SanPoDyRecordActivity.this.SN;
				smisInfoProject.TYPE = SanPoDyRecordActivity.this.CASE_TYPE;
				SanPoDyRecordActivity.this.startActivity(intent);
			}
		};
	}

	/**
	 * Reads the outer group and child lists directly, with no copy of its own, so updateList only
	 * has to signal a change after getData swaps the contents.
	 */
	public class ContactsInfoAdapter extends BaseExpandableListAdapter {

		public void updateList() {
			notifyDataSetChanged();
		}

		public Object getChild(int groupPosition, int childPosition) {
			// Relies on child having an entry for every group index, which getData keeps by adding
			// one child list per kept case.
			return child.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which matches hasStableIds returning false.
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View view,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(
					R.layout.child_layout_with_map_button, null);
			RelativeLayout layout = (RelativeLayout) v
					.findViewById(R.id.relativeLayout1);
			layout.setBackgroundColor(0xFFCCFFFF);
			Button button = (Button) v.findViewById(R.id.webButtonSelector);
			TextView tvChild = (TextView) v.findViewById(R.id.tvChild);
			tvChild.setTextColor(Color.BLACK);
			// The -1 limit keeps trailing empty fields, so "12," still gives two elements ("12"
			// and "") and rowpart[1] exists.
			String[] rowpart = child.get(groupPosition).get(childPosition)
					.split(",", -1);

			// Type A shows the name on its own line; H and S put a region label in front of the
			// town name.
			if (CASE_TYPE.equals("A")) {
				tvChild.setText("案件編號：" + rowpart[0] + "\n" + rowpart[1]);
			} else {
				tvChild.setText("案件編號：" + rowpart[0] + "\n區域：" + rowpart[1]);
			}
			tvChild.setOnClickListener(myClickHandler1(groupPosition,
					childPosition, rowpart[0], rowpart[1]));
			// The map screen receives the group's type, name, serial number and its formatted
			// coordinates, which may be the "null" marker.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SanPoDyRecordActivity.this,
							SanPoDyRecordMapActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("caseType", CASE_TYPE);
					intent.putExtra("caseNAME",
							group.get(groupPosition).NAME);
					intent.putExtra("caseSN",
							group.get(groupPosition).SN);
					intent.putExtra("caseLON",
							group.get(groupPosition).longitude);
					intent.putExtra("caseLAT",
							group.get(groupPosition).latitude);
					startActivity(intent);
				}
			});
			return v;
		}

		/**
		 * Builds a plain row 40 pixels high with a 36-pixel left indent and the text vertically
		 * centred.
		 */
		public TextView getGenericView(String text) {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 40);

			TextView textView = new TextView(SanPoDyRecordActivity.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setPadding(36, 0, 0, 0);
			textView.setText(text);
			return textView;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.group, null);

			LinearLayout textureHolder = (LinearLayout) v
					.findViewById(R.id.linearLayout5);
			ImageView arrow = (ImageView) v.findViewById(R.id.imageView31);
			ImageView blank = (ImageView) v.findViewById(R.id.imageView32);
			TextView textView = (TextView) v.findViewById(R.id.textView23);
			ImageView group_image = (ImageView) v.findViewById(R.id.imageView33);

			// Type A leaves out the region line. "No data" replaces the coordinates only when both
			// are "null"; if just one is "null", it prints, e.g., "(120.214, null)".
			String tmp = (CASE_TYPE.equals("A")) ? (group.get(groupPosition).longitude
					.equals("null") && group.get(groupPosition).latitude
					.equals("null")) ? "案件編號："
					+ group.get(groupPosition).SN + "\n經緯度：無資料"
					: "案件編號：" + group.get(groupPosition).SN + "\n經緯度：("
							+ group.get(groupPosition).longitude + ", "
							+ group.get(groupPosition).latitude + ")"
					: (group.get(groupPosition).longitude.equals("null") && group
							.get(groupPosition).latitude.equals("null")) ? "案件編號："
							+ group.get(groupPosition).SN
							+ "\n區域：" + group.get(groupPosition).NAME
							+ "\n經緯度：無資料" : "案件編號："
							+ group.get(groupPosition).SN + "\n區域："
							+ group.get(groupPosition).NAME + "\n經緯度："
							+ "(" + group.get(groupPosition).longitude + ", "
							+ group.get(groupPosition).latitude + ")";
			tmp += "\n狀態:" + group.get(groupPosition).CASEPROGRESS;

			// A real deadline is added after "_" and turns the text red for the expired label and
			// cyan for any other label.
			if (group.get(groupPosition).DEAD_LINE == null || group.get(groupPosition).DEAD_LINE
					.equals("null")){
				
			}else{
				tmp +="_"+ group.get(groupPosition).DEAD_LINE;
				if(group.get(groupPosition).DEAD_LINE.equals("已屆期")){
					textView.setTextColor(Color.RED);
				}else{
					textView.setTextColor(Color.CYAN);
				}
			}
			
			// The progress check runs after the deadline check, so a matching progress value
			// overrides the deadline colour; any other progress value keeps it.
			if (group.get(groupPosition).CASEPROGRESS.equals("超過公告日期30日"))
				textView.setTextColor(Color.RED);
			else if (group.get(groupPosition).CASEPROGRESS.equals("公告日期30日內"))
				textView.setTextColor(Color.YELLOW);
			else if (group.get(groupPosition).CASEPROGRESS.equals("公告日期20日內"))
				textView.setTextColor(Color.CYAN);
			Log.i(TAG, "content=" + tmp);
			textView.setText(tmp);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int screen_W = displaymetrics.widthPixels;
			LayoutParams lp = (LayoutParams) textureHolder.getLayoutParams();
			float scaleSize = ((textView.getTextSize()));
			float textLength = textView.getText().length();
			// The cast applies to the text size before the multiply: a size of 24.5 px becomes 24,
			// so the row is 24 * 6 + 1 = 145 px, room for about six lines of text.
			int rowHeight = (int) scaleSize * 6 + 1;
			lp.height = rowHeight;
			textureHolder.setLayoutParams(lp);
			return v;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		public Object getGroup(int arg0) {
			return group.get(arg0);
		}

		public int getGroupCount() {
			return group.size();
		}

	}

	/**
	 * Called after every load: it hides the group arrows and dividers and attaches a new adapter
	 * over the shared lists.
	 */
	private void setView() {
		HSlistview = (ExpandableListView) findViewById(R.id.ExpandManListView);
		HSlistview.setGroupIndicator(null);
		HSlistview.setDivider(null);
		HSadapter1 = new ContactsInfoAdapter();
		HSlistview.setAdapter(HSadapter1);
	}

	/**
	 * Inserts one row per key, taking element i of each array, so every array must be at least as
	 * long as key. It then walks every stored row and deletes those whose column 0 key fails the
	 * ListUtil.is_list_equal_string check against the given keys.
	 */
	private void insertNewsToSQLite(String[] key, String[] title,
			String[] date, String[] content, String[] url, boolean[] hasRead,
			String[] type) {
		try {
			News news = new News(SanPoDyRecordActivity.this, false);

			for (int i = 0; i < key.length; i++) {
				Log.e(TAG, "有insert資料,key=" + key[i]);
				news.insertNews(key[i], title[i], date[i], content[i], url[i],
						hasRead[i], type[i]);
			}

			// Any exception, including one raised partway through the inserts, is logged by the
			// catch below, and the rows already written stay.
			Cursor news_list = news.getNewsList();
			news_list.moveToFirst();
			for (int i = 0; i < news_list.getCount(); i++) {
				String tmp = "";
				for (int j = 0; j < news_list.getColumnCount(); j++) {
					tmp += j + " : " + news_list.getString(j) + " , ";
				}
				if (!ListUtil.is_list_equal_string(Arrays.asList(key),
						news_list.getString(0))) {
					Log.e(TAG, "需刪掉news , key=" + news_list.getString(0));
					news.deleteNews_by_key(news_list.getString(0));
				}
				news_list.moveToNext();
			}

			news_list.close();
			news.close();

		} catch (Exception e) {
			Log.e(TAG, "insertNewsToSQLite error >> " + e.toString());
		}
	}

	@Override
	public void setSpinnerAndShowData() {
		// Loads every stored news row and keeps those matching the spinner key, then packs each
		// one as "col0;col2;col1;" and splits it back into keys, titles and dates.
		News news = new News(SanPoDyRecordActivity.this, false);
		Cursor news_list = news.getNewsList();
		news_list.moveToFirst();
		List<String> selectedTitle = new ArrayList<String>();
		for (int i = 0; i < news_list.getCount(); i++) {

			// The key "0" keeps every row; any other key keeps only rows whose column 6 is
			// non-null and equal to it.
			if (news_ary_id.equals("0")) {
				selectedTitle.add(news_list.getString(0) + ";"
						+ news_list.getString(2) + ";"
						+ news_list.getString(1) + ";");
			} else {

				if (!news_list.isNull(6)) {
					if (news_list.getString(6).equals(news_ary_id)) {
						selectedTitle.add(news_list.getString(0) + ";"
								+ news_list.getString(2) + ";"
								+ news_list.getString(1) + ";");
					}
				}

			}

			news_list.moveToNext();
		}
		int listLength = selectedTitle.size();
		String[] keys = new String[listLength];
		String[] titles = new String[listLength];
		String[] dates = new String[listLength];
		for (int t = 0; t < listLength; t++) {
			// A ";" inside a stored value shifts the split fields, so the title or date would then
			// show only part of the text.
			keys[t] = selectedTitle.get(t).split(";")[0].toString();
			titles[t] = selectedTitle.get(t).split(";")[1].toString();
			dates[t] = selectedTitle.get(t).split(";")[2].toString();
		}
		news_list.close();
		news.close();
		this.createView(keys, titles, dates);
	}

	/**
	 * An empty result still shows the no-news dialog; the code then carries on and sets an empty
	 * adapter.
	 */
	private void createView(final String[] key, final String[] title,
			final String[] date) {
		if (key == null || key.length == 0) {
			new AlertDialog.Builder(getParent())
					.setMessage(
							getResources().getString(R.string.toast_nonews))
					.setPositiveButton(
							getResources().getString(R.string.btn_ok),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}

		LocalActivityManager lam = this.getLocalActivityManager();
		// Clears this screen's embedded child activities before the list is rebuilt.
		lam.removeAllActivities();

		ListView lv = (ListView) this.findViewById(R.id.MainListView);
		lv.setAdapter(new NewsListTwoFieldCustomAdapter(
				SanPoDyRecordActivity.this, date, title, key));

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				try {

					// The tapped item replaces everything in the parent group's empty_active_group
					// container with the target activity's window.
					LinearLayout LMain = (LinearLayout) ((ActivityGroup) SanPoDyRecordActivity.this
							.getParent()).getWindow().findViewById(
							R.id.empty_active_group);
					LMain.removeAllViews();

					TextView tv = (TextView) v.findViewById(R.id.TitleItem);
					String keyValue = tv.getTag().toString();
					News news = new News(SanPoDyRecordActivity.this, false);
					ContentValues cv = new ContentValues();
					// Marks the tapped news row as read before the target screen opens.
					cv.put("hasRead", true);
					news.updateNews(keyValue, cv);
					news.close();

					// Class.forName needs a fully qualified name, so the resource text must name
					// an existing class; if it does not, the catch below only logs the error.
					Intent intent = new Intent(a.getContext(), Class
							.forName(targetFullClassName));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle myBundle = new Bundle();

					myBundle.putString("id", keyValue);
					myBundle.putString(
							"activityName",
							SanPoDyRecordActivity.this.getResources().getString(
									R.string.NewsTainanContentActivityName));
					intent.putExtras(myBundle);

					LocalActivityManager lam1 = ((ActivityGroup) SanPoDyRecordActivity.this
							.getParent()).getLocalActivityManager();
					// Every tap starts the target under the same id, "SubBActivity", in the
					// parent's LocalActivityManager; its decor view is then sized to fill the
					// container.
					Window w = lam1.startActivity("SubBActivity", intent);
					View wd = w.getDecorView();
					LMain.addView(wd);

					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) wd
							.getLayoutParams();
					lp.width = LayoutParams.FILL_PARENT;
					lp.height = LayoutParams.FILL_PARENT;
					wd.setLayoutParams(lp);
				} catch (Exception e) {
					Log.e(TAG,
							"setOnItemClickListener error >> " + e.toString());
				}
			}
		});

	}

	/**
	 * Picks a long or short toast from the flag; it must run on the UI thread, which is why
	 * getData wraps its calls in runOnUiThread.
	 */
	public void mMakeTextToast(String str, boolean isLong) {
		if (isLong == true) {
			Toast.makeText(SanPoDyRecordActivity.this, str, Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(SanPoDyRecordActivity.this, str, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Holds the entity stream of the latest response read by convertResponseToString.
	 */
	private InputStream inputStream;

	/**
	 * Reads the response body as UTF-8, line by line, and joins the lines with no separator
	 * between them, which leaves JSON content intact.
	 */
	public String convertResponseToString(HttpResponse response)
			throws IllegalStateException, IOException {

		String res = "";
		StringBuffer buffer = new StringBuffer();
		inputStream = response.getEntity().getContent();

		StringBuilder total = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(
				inputStream, "UTF-8"));
		String line;
		while ((line = r.readLine()) != null) {
			total.append(line);
		}

		// getContentLength is negative when the server gives no length, and in that case the block
		// below is skipped.
		final int contentLength = (int) response.getEntity().getContentLength(); // 取得內容長度
		runOnUiThread(new Runnable() {
					public void run() {
					}
				});
		if (contentLength < 0) {
		} else {
			byte[] data = new byte[contentLength];
			int len = 0;
			try {
				while (-1 != (len = inputStream.read(data))) {
					buffer.append(new String(data, 0, len)); // 更新資料
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			res = buffer.toString();
			runOnUiThread(new Runnable() {
						public void run() {
						}
					});
		}
		// Only the line-joined text from the first read is returned to getData.
		return total.toString();
	}
}
