/*
 * Lists inspection projects of either the regular or the irregular class, fetched by a form POST
 * to a URL from string resources, and opens a map screen for the tapped project. onCreate builds
 * the UI and starts GetPPInspectProjsAsyncTask, which shows a progress dialog and calls getData on
 * its worker thread. getData starts a second thread, waits for it with join, and that thread posts
 * the parsed JSON array to the UI thread, where setView binds a fresh adapter. The isIrregular
 * flag, set from the popup's two choices, drives both the request body and the extras passed to
 * the map screen; refresh and each popup choice start a new task with the current flag.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.datatype.HSInspectByYearProject;

public class HSInspectByYearActivity extends Activity {
	private static final String TAG = HSInspectByYearActivity.class.getSimpleName();

	/**
	 * Only convertResponseToString assigns this field; getData reads through a local variable of
	 * the same name instead.
	 */
	private InputStream inputStream;

	HSInspectProjAdapter ivAdapter;
	/**
	 * Null until the first response is handled, then replaced by a new list on the UI thread for
	 * every response; setView hands whichever list is current to a new adapter.
	 */
	private ArrayList<HSInspectByYearProject> ivHSInspProjList;

	protected LinearLayout wrapperContentListView = null;

	private Button menuButtonSelector = null;
	private Button refreshButtonSelector = null;

	/**
	 * Private and never reassigned in this class, so it stays 0: setUI hides the record and
	 * gallery buttons, and record and gotoPhotoGallary pass 0 as the "Type" extra.
	 */
	private int type = 0;
	private String Select_x = "";
	private String Select_y = "";
	/**
	 * False selects the regular class and true the irregular one; only the popup's image handlers
	 * change it, and each change is followed by a new fetch.
	 */
	private boolean isIrregular = false;
	private PopupWindow popupWindow;
	private Button recordButton = null;
	private Button photoGallyButton = null;

	/**
	 * Binds project names to rows; tapping a row's name text opens HSInspectMapActivity for that
	 * row's project.
	 */
	private class HSInspectProjAdapter extends BaseAdapter {
		private Activity context;
		private List<HSInspectByYearProject> ivHSProjList;

		public HSInspectProjAdapter(Activity context, List<HSInspectByYearProject> ivHSProjList) {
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
		public View getView(final int position, View view, ViewGroup parent) {
			View rowView = view;
			// Inflates only when the ListView offers no recycled row, so each bind must reset
			// every field it shows.
			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				rowView = inflater.inflate(R.layout.hsinspect_proj_listitem, null);

			}

			TextView projectNameTV = (TextView) rowView
					.findViewById(R.id.projectName);

			// Reset on every bind because a recycled row may carry state from another position.
			rowView.setBackgroundColor(Color.WHITE);

			final HSInspectByYearProject project = ivHSProjList
					.get(position);

			projectNameTV.setText(project.ProjectName);
			// ProjectIdx and the project stored in CURRENT_id_PRJOECT are both taken from the
			// list the adapter was built with.
			final String ProjectIdx = project.ProjectIdx;

			((TextView) rowView.findViewById(R.id.projectName))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Looks the project up again at click time, by the position captured
							// when the row was bound.
							HSInspectByYearProject project = ivHSProjList
									.get(position);

							Intent intent = new Intent();
							intent.setClass(HSInspectByYearActivity.this,
									HSInspectMapActivity.class);
							Bundle bundle = new Bundle();
							// isIrregular is read when the row is tapped, not when the list was
							// built, so it reflects the popup's current choice.
							bundle.putBoolean("isIrregular", isIrregular);
							bundle.putString("ProjectIdx", ProjectIdx);
							intent.putExtras(bundle);
							// Set on the shared static field before startActivity, so it already
							// holds this project when the new screen is started.
							HSInspectByYearProject.CURRENT_id_PRJOECT = project;
							startActivity(intent);
						}
					});
			return rowView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hsinspect_year);

		// Must follow setContentView, since every findViewById in setUI looks in that layout.
		setUI();

		// The first fetch runs with isIrregular still false, so the regular class is loaded first.
		GetPPInspectProjsAsyncTask gpipAsyncTask = new GetPPInspectProjsAsyncTask();
		gpipAsyncTask.execute(String.valueOf(isIrregular));
	}

	private void setUI() {

		recordButton = (Button) findViewById(R.id.recordButton);
		recordButton.setOnClickListener(recordButtonEvent);
		photoGallyButton = (Button) findViewById(R.id.photoGallyButton);
		photoGallyButton.setOnClickListener(photoGallyButtonEvent);

		// With type always 0 here, this branch hides both buttons.
		if (type == 0) {
			recordButton.setVisibility(View.GONE);
			photoGallyButton.setVisibility(View.GONE);
		} else {
			recordButton.setVisibility(View.VISIBLE);
			photoGallyButton.setVisibility(View.VISIBLE);
		}

		menuButtonSelector = (Button) findViewById(R.id.menuButtonSelector);// 主選單
		menuButtonSelector.setOnClickListener(menuButtonEvent);

		refreshButtonSelector = (Button) findViewById(R.id.refreshButtonSelector);
		refreshButtonSelector.setOnClickListener(refreshButtonEvent);

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated once; the same PopupWindow is shown again on each menu press, so the highlight
		// set by the last choice persists.
		View layout = inflater.inflate(R.layout.popup, null);

		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_year_backup_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		LinearLayout check = (LinearLayout) layout.findViewById(R.id.check);
		LinearLayout checkun = (LinearLayout) layout
				.findViewById(R.id.checkun);
		final ImageView imgcheck = (ImageView) layout
				.findViewById(R.id.imgcheck);
		final ImageView imgcheckun = (ImageView) layout
				.findViewById(R.id.imgcheckun);
		TextView txtcheck = (TextView) layout.findViewById(R.id.txtcheck);
		TextView txtcheckun = (TextView) layout.findViewById(R.id.txtcheckun);
		final TextView txtcheck_f = txtcheck;
		final TextView txtcheckun_f = txtcheckun;

		// Both row containers forward their clicks to the image views, so tapping anywhere in a
		// row runs the same handler as tapping its image.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imgcheck.performClick();
			}
		});
		checkun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 imgcheckun.performClick();
			}
		});

		// Choosing the regular class highlights it, greys the other option, and starts a new fetch
		// even if regular was already selected.
		imgcheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isIrregular = false;//定期
				txtcheck_f.setTextColor(ColorStateList.valueOf(Color.BLUE));
				imgcheck.setBackgroundResource(R.drawable.check_ok_style1);
				txtcheckun_f.setTextColor(ColorStateList.valueOf(Color.GRAY));
				imgcheckun.setBackgroundResource(R.drawable.check_not_ok_style1);

				GetPPInspectProjsAsyncTask gpipAsyncTask = new GetPPInspectProjsAsyncTask();
				gpipAsyncTask.execute(String.valueOf(isIrregular));
				popupWindow.dismiss();
			}
		});
		// Mirror of the regular handler with the colours and drawables swapped and the flag set to
		// true.
		imgcheckun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isIrregular = true;//不定期
				txtcheckun_f.setTextColor(ColorStateList.valueOf(Color.BLUE));
				imgcheckun.setBackgroundResource(R.drawable.check_ok_style1);
				txtcheck_f.setTextColor(ColorStateList.valueOf(Color.GRAY));
				imgcheck.setBackgroundResource(R.drawable.check_not_ok_style1);

				GetPPInspectProjsAsyncTask gpipAsyncTask = new GetPPInspectProjsAsyncTask();
				gpipAsyncTask.execute(String.valueOf(isIrregular));
				popupWindow.dismiss();
			}
		});
	}

	public void record() {
		Intent intent = new Intent();
		intent.setClass(this, HSInspectRecordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("Type", type);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void gotoPhotoGallary() {
		Intent intent = new Intent();
		intent.setClass(this, HSImageGridActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isIndependent", true);
		intent.putExtras(bundle);
		bundle.putInt("Type", type);
		// putExtras copies the bundle's current entries into the intent, so this second call is
		// what adds "Type" put after the first.
		intent.putExtras(bundle);
		startActivity(intent);
	}


	View.OnClickListener recordButtonEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			record();
		}
	};

	View.OnClickListener photoGallyButtonEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoPhotoGallary();
		}
	};

	/**
	 * left menu event
	 */
	View.OnClickListener menuButtonEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//設置卷標小箭頭位子
			popupWindow.showAsDropDown(menuButtonSelector,(int)getResources().getDimension(R.dimen.pop_layout_x)
					,(int)getResources().getDimension(R.dimen.pop_layout_y_year));
		}
	};

	/**
	 * 重新整理
	 */
	View.OnClickListener refreshButtonEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Refetches with the current flag, so the list shown matches the last popup choice.
			GetPPInspectProjsAsyncTask gpipAsyncTask = new GetPPInspectProjsAsyncTask();
			gpipAsyncTask.execute(String.valueOf(isIrregular));
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_hsinspect, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here and does nothing else.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a form-encoded body by URL-encoding each name and value as UTF-8 and joining pairs
	 * with "&"; for example, pairs (a, 1) and (b, "x y") give "a=1&b=x+y", and an empty list gives
	 * "".
	 */
	private String getQuery(List<NameValuePair> nameValuePairs)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : nameValuePairs) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	private void getData(String ProjectClass) {
		String Shared_Account_Info = "";
		if (SharedPreferencesModal.getSharedPreferences(
				this, "account") != null
				&& SharedPreferencesModal.getSharedPreferences(this, "account")
						.length() > 0) {
			Shared_Account_Info = SharedPreferencesModal.getSharedPreferences(this,
					"account");
		}
		// Without an active connected network nothing is sent and the list is left as it was; the
		// task still dismisses its dialog.
		if (checkInternetConnection()) {

			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if(isIrregular)
				nameValuePairs.add(new BasicNameValuePair("ProjectClass", "不定期"));//Irregular
			else
				nameValuePairs.add(new BasicNameValuePair("ProjectClass", "定期"));//Regular
			
			// The request runs on its own thread and the caller waits for it below, so the
			// AsyncTask worker is blocked until the response is read and the list update has been
			// posted.
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String the_string_response = "";
						URL url = new URL(getString(R.string.GetProjectNameURL));
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						try {

					    conn.setRequestMethod("POST");
					    conn.setDoInput(true);
					    // setDoOutput is needed before getOutputStream can write the request body.
					    conn.setDoOutput(true); //use a post method

					    OutputStream os = conn.getOutputStream();
					    BufferedWriter writer = new BufferedWriter(
					            new OutputStreamWriter(os, "UTF-8"));
					    //收集要post的資料
					    writer.write(getQuery(nameValuePairs));
					    writer.flush();
					    writer.close();
					    os.close();
					    //post
					    conn.connect();
					    ///Get the response
					    InputStream inputStream = conn.getInputStream();
					    // Lines are appended without separators, so a multi-line reply arrives as
					    // one string; JSON parsing is unaffected.
					    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
					    try {
						StringBuffer the_string_response_buffer = new StringBuffer();
						String the_result_line;
						while ((the_result_line = rd.readLine()) != null) {
							the_string_response_buffer.append(the_result_line);

						}
						the_string_response = the_string_response_buffer.toString();
					    } finally {
					    	rd.close();
					    }
						} finally {
							// Runs even when writing or reading throws, so the connection is
							// released before the outer catch shows its toast.
							conn.disconnect();
						}
						Log.i(TAG, "the_string_response = " + the_string_response);

						Log.i(TAG, the_string_response);
						final String the_string_response_f = the_string_response;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// The list field is replaced before parsing, but setView only
									// runs for a non-empty response or after a parse failure, so an
									// empty reply leaves the adapter still bound to the previous list.
									ivHSInspProjList = new ArrayList<HSInspectByYearProject>();

									// An empty reply parses nothing and skips setView.
									if (the_string_response_f != null && the_string_response_f.length() > 0) {
										JSONArray JAprojectList = new JSONArray(the_string_response_f);
										for (int i = 0; i < JAprojectList.length(); i++) {
											// Entries whose ProjectIdx equals the string "null"
											// are skipped with a toast each; a missing key makes
											// get throw, which jumps to the catch below.
											if (!JAprojectList.getJSONObject(i).get("ProjectIdx")
													.equals("null")) {
												HSInspectByYearProject hsip = new HSInspectByYearProject();
												// Concatenation with "" turns any JSON value into
												// text, e.g. the number 12 becomes "12".
												hsip.ProjectIdx = ""
														+ JAprojectList.getJSONObject(i).get("ProjectIdx");
												hsip.ProjectName = ""
														+ JAprojectList.getJSONObject(i).get("ProjectName");
												ivHSInspProjList.add(hsip);
											} else {
												Toast.makeText(
														getApplicationContext(),
														"無年度專案", Toast.LENGTH_LONG).show();
											}
										}

										setView();
									}
								} catch (Exception e) {
									// Binds whatever entries were added before the failure; if the
									// first entry fails, the list shown is empty.
									setView();
									Toast.makeText(
											getApplicationContext(),
											"ERROR " + e.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}
						});
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										"ERROR " + e.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
			th.start();
			try {
				th.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag and returns without waiting, so the dialog can close
				// before the response arrives.
				Thread.currentThread().interrupt();
			}
		}
	}

	private void setView() {
		// Guards the case where no response has been handled yet.
		if (ivHSInspProjList == null)
			return;

		ListView ivHSProjectList = (ListView) this
				.findViewById(R.id.ivHSProjectList);
		// A new adapter is built each time because the list object itself is replaced, not edited
		// in place.
		ivAdapter = new HSInspectProjAdapter(this, ivHSInspProjList);

		ivHSProjectList.setAdapter(ivAdapter);
	}

	/**
	 * Returns true only when an active network exists and reports itself connected; otherwise
	 * false.
	 */
	public boolean checkInternetConnection() {
		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		if (connec.getActiveNetworkInfo() != null
				&& connec.getActiveNetworkInfo().isConnected()) {
			return connec.getActiveNetworkInfo().isConnected();
		} else
			return false;
	}

	class GetPPInspectProjsAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		ProgressDialog sd = null;

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is String.valueOf(isIrregular), so it is "true" or "false".
			String isIrregular = params[0];

			getData(isIrregular);

			// Always returns null, so onPostExecute receives null and only closes the dialog.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// doInBackground returns once getData's thread has finished, so the dialog stays up
			// until the response has been received and the list update posted to the UI thread.
			sd.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and cancelable: backing out closes the dialog, but the request thread
			// keeps running and still updates the list.
			sd = ProgressDialog.show(HSInspectByYearActivity.this, "",
					"資料下載中，請稍後!", true, true);
		}
	}
	/**
	 * Reads the entity content line by line, as UTF-8, into a string without line separators, and
	 * returns that string.
	 */
	public String convertResponseToString(HttpResponse response)
			throws IllegalStateException, IOException {
		StringBuffer the_string_response_buffer_return = new StringBuffer();

		inputStream = response.getEntity().getContent();
		StringBuilder out = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		String line = reader.readLine();
		while (line != null) {
			out.append(line);
			line = reader.readLine();
		}

		// The entity length is cast to int; an unknown length is negative and takes the else
		// branch.
		int ContentLength = (int) response.getEntity().getContentLength();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
		if (ContentLength > 0) {
			byte[] data = new byte[ContentLength];

			int numRead = 0;

			try {
				while ((numRead = inputStream.read(data)) != -1) {
					the_string_response_buffer_return.append(new String(data, 0, numRead));

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				inputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			String complete_json = the_string_response_buffer_return.toString();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});

		} else {
			// For a zero or unknown length the stream is closed and only the line-read text is
			// returned.
			inputStream.close();
		}
		 return out.toString();
	}
}
