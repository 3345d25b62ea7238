/*
 * Shows a tide chart image for a station chosen from a spinner, with station entries taken from a
 * string array resource. Each selection or refresh reads the selected row's tag as the image URL
 * and downloads and decodes it in a background task. The bitmap is handed to the static
 * ImageView_matrix state, and ImageView_matrix.showImgData is then called on the UI thread.
 * ImageView_matrix holds the image view, bitmap list, window manager and display flags used by
 * this activity, so init must register the view before any load.
 */
package tw.gov.melvaren.pro.activity.obs;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;
import tw.gov.melvaren.pro.util.ImageView_matrix;

/**
 * 本市潮汐資料
 * 
*/
public class ObsTidalTainanActivity extends OneMenuOneSpinnerTemplate {
	private static final String TAG = ObsTidalTainanActivity.class
			.getSimpleName();

	/** 潮汐圖片網址 */
	private String tidal_link = "";

	private MenuButton menubutton;

	private String activityName = "";
	/**
	 * Start screen class name, the back target.
	 */
	private String sourceFullClassName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The image layout is installed before init, because init looks up imgview in it.
		setAbstractContentView(R.layout.image);

		setMenuTitle(getResources().getString(R.string.ObsTidalTainanActivityName));

		init();
		initMenuButton();
		// No load starts in onCreate or onStart; images load only from the spinner's selection
		// callback or the refresh button.
		initSpinner();
		initRefreshButton();

	}

	public void init() {

		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity",
				getResources().getString(R.string.ObsTidalTainanActivity));

		// Registers the image view in ImageView_matrix's static field, which is shared with the
		// display code that later draws into it.
		ImageView_matrix.iv = (ImageView) this.findViewById(R.id.imgview);

		sourceFullClassName = getResources().getString(R.string.StartActivity);

		Hashtable<String, String> ht = new Hashtable<String, String>();
		// The back bundle carries the fixed activityName "Start~".
		ht.put("activityName", "Start~");
		setBackActivity(sourceFullClassName, BundleModal.CreateBundle(ht));
	}

	private void initMenuButton() {

		menubutton = new MenuButton(this, false);
		Cursor menuButtonCursor = menubutton.getMenuButtonList_by_type("obs");
		String[] menu_id = new String[menuButtonCursor.getCount()];
		String[] menu_activity = new String[menuButtonCursor.getCount()];
		String[] menu_type = new String[menuButtonCursor.getCount()];
		String[] menu_name = new String[menuButtonCursor.getCount()];
		menuButtonCursor.moveToFirst();
		for (int i = 0; i < menuButtonCursor.getCount(); i++) {
			menu_id[i] = menuButtonCursor.getString(0);
			menu_activity[i] = menuButtonCursor.getString(1);
			menu_type[i] = menuButtonCursor.getString(2);
			menu_name[i] = menuButtonCursor.getString(3);
			menuButtonCursor.moveToNext();
		}

		menuButtonCursor.close();
		menubutton.close();

		setMenuButton(
				new MenuButtonCustomAdapter(this, menu_id, menu_activity,
						menu_type, menu_name, getMenuTitle()
								.getText().toString()),
				(int) getResources().getDimension(R.dimen.pop_x),
				(int) getResources().getDimension(R.dimen.pop_y));
	}

	private void initRefreshButton() {
		getRefreshButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads using whatever URL the last selection stored; before any selection that
				// URL is empty and the download fails.
				showSelectData();

			}
		});
	}

	/** 設定spinner */
	private void initSpinner() {
		try {
			// Each entry is split at its commas, with part 0 as the station code and part 1 as the
			// name. An entry without a comma throws, and the catch below leaves the spinner
			// without an adapter.
			String[] m = getResources().getStringArray(R.array.Tidal);
			String[] station_code = new String[m.length];
			String[] station_name = new String[m.length];
			int j = 0;
			for (int i = 0; i < m.length; i++) {
				station_code[j] = m[i].split(",")[0];
				station_name[j] = m[i].split(",")[1];
				j++;
			}

			// Names are the labels and codes the values handed to the adapter.
			getOneSpinner().setAdapter(
					new OneFieldCustomAdapter(this, station_name, station_code));

			getOneSpinner().setOnItemSelectedListener(
					new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> a, View v,
								int position, long id) {
							// Looks up the MainItemName text view inside the spinner and takes its
							// tag as the image URL. If the view or tag is missing, the previous
							// URL stays and the load still runs.
							TextView tv = (TextView) a
									.findViewById(R.id.MainItemName);
							if (tv != null) {
								if (tv.getTag() != null) {
									tidal_link = tv.getTag().toString();
								}
							}

							showSelectData();

						}

						public void onNothingSelected(AdapterView<?> v) {
						}
					});

		} catch (Exception e) {
			// Setup errors are logged at verbose level only.
			Log.v(TAG, e.toString());
		}

	}

	/**
	 * 執行提供select的資料
	 */
	private void showSelectData() {

		try {

			// No parameters are passed; the task reads tidal_link when it runs.
			new LoadingDataAsyncTask().execute();

		} catch (Exception e) {
			Log.v(TAG, e.toString());
		}

	}

	/** 取得潮汐圖片 */
	private void getImgDataOld() {

		try {

			ImageView_matrix.isRun = false;
			ImageView_matrix.type = "Single";
			ImageView_matrix.bitmap_recycle();

			Bitmap bitmap = null;

			try {
				URL url = new URL(tidal_link);
				URLConnection conn = url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				bitmap = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}

			ImageView_matrix.bmList.add(bitmap);
			ImageView_matrix.bmCount = 0;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/** 取得潮汐圖片 */
	private void getImgData() {

		// Switches ImageView_matrix to single-image mode and recycles its previous bitmaps before
		// downloading. The recycle has therefore already happened even if this download then
		// fails.
		try {

			ImageView_matrix.isRun = false;
			ImageView_matrix.type = "Single";
			ImageView_matrix.bitmap_recycle();

			Bitmap bitmap = null;

			// An empty or malformed tidal_link throws here and skips the rest, so nothing is added
			// to bmList.
			URL url = new URL(tidal_link);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);

			bis.close();
			is.close();

			bis.close();
			is.close();

			// The decoded bitmap is appended and bmCount is reset to 0 for the display code.
			ImageView_matrix.bmList.add(bitmap);
			ImageView_matrix.bmCount = 0;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 異步加載資料
	 * 
	 */
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog sd = null;

		protected void onPreExecute() {
			sd = ProgressDialog.show(

			ObsTidalTainanActivity.this.getParent(), "",
					getResources().getString(R.string.dialog_loading), true,
					true);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs on a worker thread; it ignores params and returns null.
			getImgData();
			return null;
		}

		protected void onPostExecute(Integer result) {
			// The window manager is handed over on the UI thread just before showImgData is
			// called, and the dialog closes after that.
			ImageView_matrix.wm = getWindowManager();
			ImageView_matrix.showImgData();
			sd.dismiss();
		}

	}
}
