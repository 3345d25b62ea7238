/*
 * Provides a page shell that runs inside a parent ActivityGroup. Its header holds a menu button,
 * an arrow, a title, a refresh button, a share button and one spinner, and callers fill its
 * content area through setAbstractContentView. Callers must call setMenuButton with an adapter and
 * a pop-up size before the menu works; the button and the arrow then toggle a PopupWindow, built
 * on first use, that lists the adapter's entries. Picking an entry clears three saved spinner
 * positions and replaces the parent's empty_active_group body with that entry's activity.
 * setListener gives a TextView the same swap with extras, and a broadcast whose "msg" is "exit"
 * finishes the page.
 */
package tw.gov.melvaren.pro.template;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.util.PromptMsg;

public class OneMenuOneSpinnerTemplate extends ActivityGroup {
	private static final String TAG = "OneMenuOneSpinnerTemplate";

	private String sourceFullClassName = "";

	public static final String KEY = "key";

	private Bundle back_bundle = null;

	private PopupWindow window;

	private ListView list;

	/**
	 * True while the pop-up is meant to be open. changPopState flips it and the dismiss listener
	 * resets it, so however the pop-up closes, the next click opens it again.
	 */
	private boolean isOpenPop = false;

	private ImageView arrow;

	/**
	 * Pop-up size in pixels, stored by setMenuButton. popAwindow reads it only when it first
	 * builds the window, so a later setMenuButton call does not resize a pop-up that already
	 * exists.
	 */
	private int window_width = 0;

	private int window_height = 0;

	MenuButtonCustomAdapter menubutton_adapter = null;

	ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	Context mContext;

	// popup_win_menu_button_click_listener
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

		// Runs when a pop-up row is tapped. It first blanks the three saved spinner positions to
		// empty strings, then shows a toast naming the entry, closes the pop-up and shows the
		// entry's activity in the parent's body.
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long id) {

			// check query keys clear
			SharedPreferencesModal.saveSharedPreferences(mContext,
					"region_area_spinner_position", "");
			SharedPreferencesModal.saveSharedPreferences(mContext,
					"valley_spinner_position", "");
			SharedPreferencesModal.saveSharedPreferences(mContext,
					"drain_spinner_position", "");

			Toast.makeText(
					mContext,
					"導向"
							+ menubutton_adapter.get_name_by_position(position)
							+ ",請稍後...", Toast.LENGTH_SHORT).show();

			if (window != null) {
				window.dismiss();
			}

			String activity_name = menubutton_adapter
					.get_activity_by_position(position);

			// Any exception is caught and only logged. Examples are a parent that is not an
			// ActivityGroup, a missing empty_active_group view, or an activity name that
			// Class.forName cannot load.
			try {
				// Show next
				ActivityGroup ag = (ActivityGroup) OneMenuOneSpinnerTemplate.this
						.getParent();
				LinearLayout ll_body = (LinearLayout) ag.getWindow()
						.findViewById(R.id.empty_active_group);
				// Old views are removed first, so the body holds only the newly started page.
				ll_body.removeAllViews();
				Intent i = new Intent(arg1.getContext(),
						Class.forName(activity_name));
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Every page is started under the same id "SubBActivity", so the parent's
				// LocalActivityManager keeps one child at that id. FLAG_ACTIVITY_CLEAR_TOP makes a
				// running instance of the same activity start afresh instead of being reused.
				Window w = ((ActivityGroup) OneMenuOneSpinnerTemplate.this
						.getParent()).getLocalActivityManager().startActivity(
						"SubBActivity", i);
				View nextView = w.getDecorView();
				ll_body.addView(nextView);

				// check network
				if (!checkInternetConnection()) {
					PromptMsg.show_error_msg(
							OneMenuOneSpinnerTemplate.this.getParent(),
							getResources().getString(
									R.string.toast_network_error), true, true,
							false);
				}
			} catch (Exception e) {
				Log.e(TAG, "listClickListener error >> " + e.toString());
			}
		}
	};

	/**
	 * Finishes this page only when the intent's "msg" string extra equals "exit"; other values are
	 * ignored.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgData = intent.getStringExtra("msg");
			if (msgData.equals("exit")) {
				OneMenuOneSpinnerTemplate.this.finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Inflates with the hosting parent's context, because this activity is shown embedded in
		// that group.
		LayoutInflater mInflater = LayoutInflater.from(this.getParent());
		View view = mInflater.inflate(R.layout.one_menu_one_spinner_template,
				null);

		setContentView(view);

	}

	/**
	 * Must run before changPopState or any use of the pop-up. It looks up the arrow and stores the
	 * adapter and size that popAwindow reads; after that, the menu button and the arrow toggle the
	 * same pop-up.
	 */
	public void setMenuButton(MenuButtonCustomAdapter adapter, int width,
			int height) {
		arrow = ((ImageView) findViewById(R.id.arrow));
		mContext = this;
		menubutton_adapter = adapter;
		window_width = width;
		window_height = height;
		getMenuButton().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				changPopState(v);
			}
		});
		arrow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				changPopState(v);
			}
		});
	}

	/**
	 * Flips the open state. When opening it shows the up arrow and the pop-up; when closing it
	 * shows the down arrow and dismisses the window. v serves as the anchor for showing.
	 */
	public void changPopState(View v) {

		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			arrow.setBackgroundResource(R.drawable.icon_arrow_up);
			popAwindow(v);
		} else {
			arrow.setBackgroundResource(R.drawable.icon_arrow_down);
			if (window != null) {
				window.dismiss();
			}
		}
	}

	/**
	 * Builds the window from the pop layout and the adapter only once, then reuses it. The
	 * background, focus and dismiss listener are set again on every open.
	 */
	private void popAwindow(final View v) {
		if (window == null) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mInflater.inflate(R.layout.pop, null);
			list = (ListView) view.findViewById(R.id.pop_list);
			list.setAdapter(menubutton_adapter);
			list.setItemsCanFocus(false);
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			list.setOnItemClickListener(listClickListener);
			list.setDividerHeight(2);
			window = new PopupWindow(view, window_width, window_height); // Pop
																			// uo
																			// window
																			// 长度
																			// 宽度
		}
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		// A focusable pop-up takes key input, so the back key closes it and fires the dismiss
		// listener.
		window.setFocusable(true);
		window.setOutsideTouchable(false);

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				isOpenPop = false;
				arrow.setBackgroundResource(R.drawable.icon_arrow_down);
			}
		});
		window.update();

		// The offsets come from dimension resources cast to int, which drops any fraction. They
		// are measured from the top-left of the window that holds v.
		window.showAtLocation(v, Gravity.LEFT | Gravity.TOP,
				(int) getResources().getDimension(R.dimen.pop_layout_x),
				(int) getResources().getDimension(R.dimen.pop_layout_y));
	}

	// Check network
	public boolean checkInternetConnection() {
		// Returns true only when an active network exists and reports connected. No active network
		// gives false.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if ((info != null)) {
			if (!info.isConnected())
				return false;
			else
				return info.isConnected();
		}
		return false;
	}

	// Create view
	public void setAbstractContentView(int layoutResID) {
		// Inflates the given layout and appends it to ContentLayout, so each call adds another
		// child rather than replacing the last one.
		LinearLayout layout = (LinearLayout) findViewById(R.id.ContentLayout);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = mInflater.inflate(layoutResID, null);
		layout.addView(view);
	}

	public Button getMenuButton() {
		return (Button) findViewById(R.id.menuButtonSelector);
	}

	public Button getRefreshButton() {
		return (Button) findViewById(R.id.refreshButtonSelector);
	}

	public TextView getMenuTitle() {
		return (TextView) findViewById(R.id.menuTitle);
	}

	public void setMenuTitle(String title) {
		((TextView) findViewById(R.id.menuTitle)).setText(title);
	}

	public Spinner getOneSpinner() {
		return (Spinner) findViewById(R.id.oneSpinner);
	}

	public TableRow getSpinnerRow() {
		return (TableRow) findViewById(R.id.spinnerRow);
	}

	public LinearLayout getContentLayout() {
		return ((LinearLayout) findViewById(R.id.ContentLayout));
	}

	public Button getShareButton() {
		return ((Button) findViewById(R.id.btnShare));
	}

	public LinearLayout getColumnNameLayout() {
		return (LinearLayout) findViewById(R.id.ColumnNameLayout);
	}

	/**
	 * A tap on tv replaces the parent's body with activityClassName, started with data as extras.
	 * Failures are only logged.
	 */
	public void setListener(TextView tv, final String activityClassName,
			final Bundle data) {
		tv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// Show next
					ActivityGroup ag = (ActivityGroup) OneMenuOneSpinnerTemplate.this
							.getParent();
					LinearLayout ll_body = (LinearLayout) ag.getWindow()
							.findViewById(R.id.empty_active_group);
					ll_body.removeAllViews();
					Intent i = new Intent(v.getContext(),
							Class.forName(activityClassName));
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtras(data);
					Window w = ((ActivityGroup) OneMenuOneSpinnerTemplate.this
							.getParent()).getLocalActivityManager()
							.startActivity("SubBActivity", i);
					View nextView = w.getDecorView();
					ll_body.addView(nextView);

					// Forces the decor view to fill the body in both directions, in place of the
					// size addView gave it.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nextView
							.getLayoutParams();
					params.width = LinearLayout.LayoutParams.MATCH_PARENT;
					params.height = LinearLayout.LayoutParams.MATCH_PARENT;
					nextView.setLayoutParams(params);

				} catch (Exception e) {
					Log.e(TAG, "setListener error >> " + e.toString());
				}
			}
		});
	}

	public void setBackActivity(String activity_str, Bundle bundle) {
		sourceFullClassName = activity_str;
		back_bundle = bundle;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "onKeyDown 按了返回鍵 , keyCode=" + keyCode);
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean receiverRegistered = false;

	public void onResume() {
		super.onResume();
		// The flag stops later resumes from registering the receiver again.
		if (receiverRegistered) return;
		// The receiver is registered at the first resume, until onDestroy, and finishes the page on
		// the broadcast action below.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("tw.gov.melvaren.pro.activity.finish");
		registerReceiver(broadcastReceiver, intentFilter);
		receiverRegistered = true;
	}

	@Override
	protected void onDestroy() {
		// Unregistering only after a registration avoids the IllegalArgumentException thrown for a
		// receiver never registered, as when the page is destroyed before its first resume.
		if (receiverRegistered) unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

}
