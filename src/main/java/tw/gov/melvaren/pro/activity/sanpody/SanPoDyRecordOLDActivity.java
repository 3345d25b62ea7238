/*
 * Lists cases from a web service in an expandable list and, when a case row is tapped, posts that
 * case to a second endpoint and opens SanPoDyRecordLogActivity. The refresh button starts
 * LoadingDataAsyncTask, whose getData posts SDATE, EDATE and CASE_TYPE on a worker thread, then on
 * the UI thread refills the shared group and child lists and rebuilds the adapter through setView.
 * A row click stores the row's SN and NAME in fields and starts LoadingDataAsyncTaskNEXT, whose
 * getDataNEXT posts them to NewSMIS and, on status 1, publishes the case through
 * SanPoDyProject.CURRENT_PP_PRJOECT before starting the log activity.
 */
package tw.gov.melvaren.pro.activity.sanpody;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.datatype.SanPoDyProject;
import tw.gov.melvaren.pro.template.OneMenuTemplate;

public class SanPoDyRecordOLDActivity extends OneMenuTemplate {
	private static final String TAG = "SanPoDyRecordOLDActivity";
	/**
	 * Message code for myMessageHandler; a message with this what carries its toast text in obj.
	 */
	private static final int MAKE_TOAST_TEXT = 1;

	private EditText editedtae;
	private EditText editsdtae;
	private Spinner spinner;
	private ImageView searchSanPoDy;
	private ExpandableListView HSlistview;
	private ContactsInfoAdapter HSadapter1;
	private String activityName = "";

	private MenuButton menubutton;
	private SimpleDateFormat dateFormatter;
	private DatePickerDialog fromDatePickerDialog;
	private DatePickerDialog fromDatePickerEDialog;
	private InputStream inputStream = null;

	private String sourceFullClassName = "";
	private String targetFullClassName = "";

	private ArrayList<SanPoDyProject> groupa = null;
	private ArrayList<ArrayList<String>> childa = new ArrayList<ArrayList<String>>();

	/**
	 * group and child are parallel: child.get(i) holds the rows under group.get(i), and getData
	 * clears and appends to both together, one group and a one-row list per case, which the
	 * adapter relies on when it indexes child by group position.
	 */
	private ArrayList<SanPoDyProject> group = new ArrayList<SanPoDyProject>();
	private ArrayList<ArrayList<String>> child = new ArrayList<ArrayList<String>>();

	private String[] id = null;
	private String[] key = null;
	private String[] name = null;

	private int type = 1;

	/**
	 * Written by a row click and read by getDataNEXT when it builds its request; NAME also becomes
	 * projName of the project handed to the log activity.
	 */
	private String SN = "";
	private String NAME = "";

	/**
	 * Request parameters for getData: EDATE is sent only when CASE_TYPE is "0" or "1", and
	 * CASE_TYPE also picks the endpoint.
	 */
	private String SDATE = "";
	private String EDATE = "";
	private String CASE_TYPE = "";

	@Override
	public void onCreate(Bundle savedInstanceData) {
		// setMenuTitle runs before initMenuButton because the menu adapter is built with the
		// title's current text.
		super.onCreate(savedInstanceData);

		setMenuTitle(getResources().getString(R.string.SanPoDyRecordActivityName));
		initMenuButton();
		initRefreshButton();

		setAbstractContentView(R.layout.sanpodyrecord_expandable_listview_board);
		init();
	}

	private void initMenuButton() {
		menubutton = new MenuButton(this, false);

		menubutton.close();

		// Columns 0 to 3 are copied into the id, activity, type and name arrays, each sized to the
		// row count; an empty cursor gives zero-length arrays and the loop does not run.
		Cursor list = menubutton.getMenuButtonList_by_type("sanpody");

		String[] menu_id = new String[list.getCount()];
		String[] menu_activity = new String[list.getCount()];
		String[] menu_type = new String[list.getCount()];
		String[] menu_name = new String[list.getCount()];

		list.moveToFirst();

		for (int i = 0; i < list.getCount(); i++) {
			menu_id[i] = list.getString(0);
			menu_activity[i] = list.getString(1);
			menu_type[i] = list.getString(2);
			menu_name[i] = list.getString(3);

			list.moveToNext();
		}

		list.close();

		menubutton.close();

		// The popup offsets come from the pop_x and pop_y_cctv dimensions in pixels, and the int
		// cast drops any fraction.
		setMenuButton(new MenuButtonCustomAdapter(SanPoDyRecordOLDActivity.this,
				menu_id, menu_activity, menu_type, menu_name, getMenuTitle()
						.getText().toString()), (int) getResources()
				.getDimension(R.dimen.pop_x),
				(int) getResources().getDimension(R.dimen.pop_y_cctv));
	}

	private void initRefreshButton() {
		getRefreshButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The refresh button is the only trigger in this class for loading the case list.
				showSelectData();
			}
		});
	}

	public void init() {
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity",
				getResources().getString(R.string.SanPoDyRecordActivity));

		sourceFullClassName = getResources().getString(
				R.string.SanPoDyRecordActivity);

		targetFullClassName = getResources().getString(
				R.string.SanPoDyRecordLogActivity);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			activityName = bundle.getString("activityName");
		}

		// setting default start activity is myself
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("activityName", "start");
		setBackActivity(sourceFullClassName,
				BundleModal.CreateBundle(hashtable));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// 執行取得表單資料程序
	private void showSelectData() {
		// The task's doInBackground calls getData, which starts its own thread and returns at
		// once, so the task finishes before the response is handled.
		new LoadingDataAsyncTask().execute();
	}
	

	public void getData() {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

		postParameters.add(new BasicNameValuePair("SDATE", SDATE));

		// EDATE is included only for case types "0" and "1", which share the A_H endpoint below.
		if (CASE_TYPE.equals("0") || CASE_TYPE.equals("1")) {
			postParameters.add(new BasicNameValuePair("EDATE", EDATE));

		}

		postParameters.add(new BasicNameValuePair("CASE_TYPE", CASE_TYPE));

		final List<NameValuePair> tempPostParameters = postParameters;

		Thread t = new Thread(new Runnable() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					HttpPost httppost = null;

					// CASE_TYPE "0" or "1" selects getSMIS_A_H_CaseList and "2" selects
					// getSMIS_S_CaseList; any other value leaves httppost null, so setEntity
					// throws and the outer catch shows the error toast.
					if (CASE_TYPE.equals("0") || CASE_TYPE.equals("1")) {
						httppost = new HttpPost(getResources().getString(
								R.string.SanPoDyWSURL)
								+ "/getSMIS_A_H_CaseList");
					} else if (CASE_TYPE.equals("2")) {
						httppost = new HttpPost(getResources().getString(
								R.string.SanPoDyWSURL)
								+ "/getSMIS_S_CaseList");
					}

					httppost.setEntity(new UrlEncodedFormEntity(
							tempPostParameters, HTTP.UTF_8));

					HttpResponse response = client.execute(httppost);

					final String the_string_response = convertResponseToString(response);

					// Parsing and list changes are posted to the UI thread because the adapter
					// reads group and child there.
					runOnUiThread(new Runnable() {
						public void run() {

							try {
								if (the_string_response != null) {
									if (the_string_response.length() > 0) {
										JSONObject jsonObj = new JSONObject(
												the_string_response);

										// Expects an object CONTAIN holding CASES holding the
										// array CASE; a missing level throws JSONException before
										// the lists are cleared, so the catch shows a toast and
										// setView redraws the previous results.
										JSONObject jsonObjContain = jsonObj
												.getJSONObject("CONTAIN");

										JSONArray jsonArray = jsonObjContain
												.getJSONObject("CASES")
												.getJSONArray("CASE");

										if (jsonArray != null) {
											group.clear();
											child.clear();

											for (int i = 0; i < jsonArray
													.length(); i++) {

												// A CASE_SN that is the literal text "null" skips
												// that case and shows a toast instead, once for each
												// such entry.
												if (!jsonArray.getJSONObject(i)
														.getString("CASE_SN")
														.equals("null")) {

													// For {"CASE_SN":"A12","TOWNNAME":"East"} this adds
													// a group with SN A12 and NAME East, and a child
													// list holding the single row "A12,East".
													SanPoDyProject mProject = new SanPoDyProject();
													mProject.projID = "0";
													mProject.projName = ""
															+ jsonArray
																	.getJSONObject(
																			i)
																	.getString(
																			"TOWNNAME");

													mProject.opType = "區公所";

													mProject.SN = ""
															+ jsonArray
																	.getJSONObject(
																			i)
																	.getString(
																			"CASE_SN");

													mProject.NAME = ""
															+ jsonArray
																	.getJSONObject(
																			i)
																	.getString(
																			"TOWNNAME");

													group.add(mProject);

													// mProject2 carries the same values as mProject and
													// is used only to build the child row text.
													SanPoDyProject mProject2 = new SanPoDyProject();
													mProject2.projID = "0";
													mProject2.projName = ""
															+ jsonArray
																	.getJSONObject(
																			i)
																	.getString(
																			"TOWNNAME");

													mProject2.opType = "區公所";

													mProject2.SN = ""
															+ jsonArray
																	.getJSONObject(
																			i)
																	.getString(
																			"CASE_SN");

													mProject2.NAME = ""
															+ jsonArray
																	.getJSONObject(
																			i)
																	.getString(
																			"TOWNNAME");

													ArrayList<String> children = new ArrayList<String>();

													children.add(mProject2.SN
															+ ","
															+ mProject2.NAME);

													child.add(children);

												} else {
													Toast.makeText(
															getApplicationContext(),
															"周遭無設施",
															Toast.LENGTH_LONG)
															.show();
												}

											}
										} else {

										}
									}
								}
							} catch (Exception ex) {
								Toast.makeText(getApplicationContext(),
										"ERROR " + ex.getMessage(),
										Toast.LENGTH_LONG).show();
							}

							// Runs after the try whether parsing succeeded or not, so the list is
							// rebuilt from whatever group and child hold at that moment.
							setView();
						}
					});
				} catch (final Exception ex) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"ERROR " + ex.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		});
		t.start();
	}

	private void setView() {
		// A new adapter is created and set on every call rather than notifying the old one; it
		// reads group and child directly, so those lists must change only on the UI thread.
		HSlistview = (ExpandableListView) findViewById(R.id.ExpandManListView);

		// 設置要去掉原本前面的圖片icon
		HSlistview.setGroupIndicator(null);

		// 去除分隔線
		HSlistview.setDivider(null);

		HSadapter1 = new ContactsInfoAdapter();
		// 设置ExpandableListView的适配器
		HSlistview.setAdapter(HSadapter1);
	}

	// 檢查是否有網路
	@Override
	public boolean checkInternetConnection() {
		// Returns true only when an active network exists and reports connected; a null
		// NetworkInfo means there is no active network.
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null || !info.isConnected()) {
			return false;
		} else if (info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	// 處理WebService response處理為字串
	public String convertResponseToString(HttpResponse response)
			throws IllegalStateException, IOException {

		String response_text = null;
		final StringBuffer sb = new StringBuffer();
		InputStream inputStream = null;

		inputStream = response.getEntity().getContent();

		StringBuilder stringBuilder = new StringBuilder();

		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream, "UTF-8"));

		// The body is read line by line to its end, so the returned text has its line breaks
		// removed: a body of {\n"a":1\n} comes back as {"a":1}.
		String line = bufferedReader.readLine();

		while (line != null) {
			stringBuilder.append(line);
			line = bufferedReader.readLine();
		}

		response_text = stringBuilder.toString();
		// getContentLength is negative when the length is unknown, and then the block below, which
		// also closes the stream, is skipped.
		final int contentLength = (int) response.getEntity().getContentLength();

		runOnUiThread(new Runnable() {
			public void run() {
			}
		});

		// 當HTTP回應小於零,表示異常狀況
		if (contentLength >= 0) {
			// The buffer is sized to the declared length, so a length of zero makes read return 0,
			// which ends the loop.
			byte[] data = new byte[contentLength];

			try {
				int read;
				while ((read = inputStream.read(data)) > 0) {
					sb.append(new String(data, 0, read));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Close the input stream
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			sb.toString();

			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}

		return response_text;
	}

	/**
	 * Adapter over the activity's own group and child lists, holding no copies, so a change to
	 * either list shows on the next bind; group count is group.size() and a group's child count is
	 * the size of child at the same index.
	 */
	public class ContactsInfoAdapter extends BaseExpandableListAdapter {

		int CP = 0;
		int GP = 0;

		public void updateList() {
			notifyDataSetChanged();
		}

		public Object getChild(final int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View view,
				ViewGroup viewgroup) {
			LayoutInflater inflater = (LayoutInflater) SanPoDyRecordOLDActivity.this
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View tempView = inflater.inflate(R.layout.item, null);

			LinearLayout item = (LinearLayout) tempView.findViewById(R.id.item);

			ImageView imageView29 = (ImageView) tempView
					.findViewById(R.id.imageView29);

			ImageView imageView24 = (ImageView) tempView
					.findViewById(R.id.imageView24);

			TextView textView20 = (TextView) tempView
					.findViewById(R.id.textView20);

			TextView textView5 = (TextView) tempView
					.findViewById(R.id.textView5);

			ImageView imageView30 = (ImageView) tempView
					.findViewById(R.id.imageView30);

			GP = groupPosition;
			CP = childPosition;

			// The row text is "SN,NAME"; the split limit of -1 keeps empty parts, so "A12," gives
			// ["A12",""], and a name containing a comma is cut: "A12,East,North" shows East as the
			// name and passes East to the click handler.
			String[] temp = child.get(groupPosition).get(childPosition)
					.split(",", -1);

			textView20.setText(temp[0]);
			textView5.setText(temp[1]);

			// Each row gets its own listener bound to the SN and name split from its text.
			item.setOnClickListener(myClickHandler1(groupPosition,
					childPosition, temp[0], temp[1]));

			return tempView;
		}

		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		public int getGroupCount() {
			return group.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public TextView getGenericView(String s) {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 40);

			TextView tv = new TextView(SanPoDyRecordOLDActivity.this);
			tv.setLayoutParams(layoutParams);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tv.setPadding(36, 0, 0, 0);
			tv.setText(s);
			return tv;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup viewgroup) {
			LayoutInflater inflater = (LayoutInflater) SanPoDyRecordOLDActivity.this
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View tempView = inflater.inflate(R.layout.group, null);

			LinearLayout linearLayout5 = (LinearLayout) tempView
					.findViewById(R.id.linearLayout5);

			ImageView imageView31 = (ImageView) tempView
					.findViewById(R.id.imageView31);

			ImageView imageView32 = (ImageView) tempView
					.findViewById(R.id.imageView32);

			TextView textView23 = (TextView) tempView
					.findViewById(R.id.textView23);

			ImageView imageView33 = (ImageView) tempView
					.findViewById(R.id.imageView33);

			// The group row shows the case's NAME, which getData takes from TOWNNAME.
			textView23.setText(group.get(groupPosition).NAME);
			textView23.setTextSize(36);
			imageView32.setPadding(0, 10, 0, 0);
			return tempView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return false;
		}
	}

	View.OnClickListener myClickHandler1(final int groupPosition,
			final int childPosition, final String sn, final String name) {
		// The listener captures sn and name per row, so each click sends its own row's values
		// regardless of which row was bound last.
		return new OnClickListener() {
			public void onClick(View v) {
				// Stored in fields because getDataNEXT reads SN and NAME.
				SN = sn;
				NAME = name;
				showSelectDataNEXT();
			}
		};
	}

	// 執行取得表單資料程序
	private void showSelectDataNEXT() {
		new LoadingDataAsyncTaskNEXT().execute();
	}

	public void getDataNEXT() {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("CASE_TYPE", "A"));
		postParameters.add(new BasicNameValuePair("SN", SN));

		String name = SharedPreferencesModal.getSharedPreferences(this, "name");

		postParameters.add(new BasicNameValuePair("PEOPLE", name));

		final List<NameValuePair> tempPostParameters = postParameters;
		// NAME is copied into a final local on the calling thread, so the worker and its UI
		// callback use this request's name even if another row is clicked meanwhile.
		final String projName = NAME;

		Thread t = new Thread(new Runnable() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {

					HttpPost httppost = new HttpPost(getResources().getString(
							R.string.SanPoDyWSURL)
							+ "/NewSMIS");
					httppost.setEntity(new UrlEncodedFormEntity(
							tempPostParameters, HTTP.UTF_8));

					HttpResponse response = client.execute(httppost);

					final String the_string_response = convertResponseToString(response);

					runOnUiThread(new Runnable() {
						public void run() {
							try {
								if (the_string_response != null) {
									if (the_string_response.length() > 0) {
										JSONObject jsonObj = new JSONObject(
												the_string_response);

										// The response uses lowercase contain with status, message
										// and MANAGER_ID; all three are read before status is
										// checked, so a missing MANAGER_ID throws and shows the
										// error toast even when status is not 1.
										JSONObject jsonObjContain = jsonObj
												.getJSONObject("contain");

										int status = jsonObjContain.getInt("status");
										String message = jsonObjContain
												.getString("message");
										String MANAGER_ID = jsonObjContain
												.getString("MANAGER_ID");

										// On status 1 the project, with opType A, projID set to
										// MANAGER_ID and projName set to the clicked row's name,
										// is stored in the static CURRENT_PP_PRJOECT before
										// startActivity, so it is already set when the log
										// activity starts.
										if (status == 1) {
											SanPoDyProject mProject = new SanPoDyProject();
											mProject.opType = "A";
											mProject.projID = MANAGER_ID;
											mProject.projName = projName;
											Intent intent = new Intent();
											intent.setClass(
													SanPoDyRecordOLDActivity.this,
													SanPoDyRecordLogActivity.class);
											SanPoDyProject.CURRENT_PP_PRJOECT = mProject;

											startActivity(intent);

										} else {
											// Any other status shows the service's message as a
											// short toast through myMessageHandler.
											myMessageHandler.obtainMessage(
													SanPoDyRecordOLDActivity.MAKE_TOAST_TEXT,
													message).sendToTarget();
										}

									}
								}
							} catch (Exception ex) {
								Toast.makeText(getApplicationContext(),
										"ERROR " + ex.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					});
				} catch (final Exception ex) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"ERROR " + ex.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		});
		t.start();
	}

	class LoadingDataAsyncTaskNEXT extends AsyncTask<String, Integer, Integer> {
		ProgressDialog sd = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... url) {
			getDataNEXT();

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}
	}

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread's
	 * looper; only MAKE_TOAST_TEXT is acted on, and its obj must be non-null because toString is
	 * called on it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAKE_TOAST_TEXT:
				mMakeTextToast(msg.obj.toString(), false);
				break;
			}

			super.handleMessage(msg);
		}
	};

	public void mMakeTextToast(String str, boolean isLong) {
		if (isLong == true) {
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}

	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog sd = null;

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cancelable, and is attached to the parent activity
			// from getParent() rather than to this activity; onPostExecute dismisses it.
			sd = ProgressDialog.show(SanPoDyRecordOLDActivity.this.getParent(),
					"",
					getResources().getString(R.string.dialog_loading), true,
					true);
		}

		@Override
		protected Integer doInBackground(String... url) {
			getData();

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			sd.dismiss();
		}
	}
}
