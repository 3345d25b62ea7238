/*
 * Provides a page shell that runs inside a parent ActivityGroup. Its header holds a menu button,
 * an arrow, a title and a refresh button, and callers fill its content area through
 * setAbstractContentView. After setMenuButton supplies an adapter and a pop-up size, the button
 * and the arrow toggle a PopupWindow, built on first use, that lists the adapter's entries.
 * Choosing an entry replaces the parent's empty_active_group body with that entry's activity. One
 * fixed entry is refused with a dialog unless the saved preference isUnderPrivileged is "true".
 * setListener gives a TextView the same swap with extras, and a broadcast whose "msg" is "exit"
 * finishes the page.
 */
package tw.gov.melvaren.pro.template;

import android.app.ActivityGroup;
import android.app.AlertDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.util.PromptMsg;

public class OneMenuTemplate extends ActivityGroup {
	private static final String TAG = "OneMenuTemplate";

	private String sourceFullClassName = "";

	public static final String KEY = "key";

	private Bundle back_bundle = null;

	private PopupWindow window;

	private ListView list;

	private boolean isOpenPop = false;

	private ImageView arrow;

	private int window_width = 0;

	private int window_height = 0;

	MenuButtonCustomAdapter menubutton_adapter = null;

	ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	Context mContext;

	// popup_win_menu_button_click_listener
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {


		// A tap does one of two things. It either shows the refusal dialog and leaves the pop-up
		// open, or it shows a toast with the entry name, closes the pop-up and shows the entry's
		// activity in the parent's body.
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long id) {

			//Custom the check authority..
			if (menubutton_adapter.get_name_by_position(position)
					.equals("保全戶查詢")
					&& !SharedPreferencesModal.getSharedPreferences(
							OneMenuTemplate.this, "isUnderPrivileged").equals(
							"true")) {
				// Reached when the entry name equals the fixed name, also used as the dialog
				// title, and the stored isUnderPrivileged value is anything other than "true". The
				// dialog is built on the parent's context, and its button has no listener, so
				// tapping it only closes the dialog.
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						OneMenuTemplate.this.getParent());
				dialog.setTitle("保全戶查詢");
				dialog.setIcon(R.drawable.attention_icon);
				dialog.setMessage("您沒有此項功能權限，請洽系統管理人員!");
				dialog
				.setPositiveButton(
						"確定",
						null);
				dialog.show();
			} else {
				Toast.makeText(
						mContext,
						"導向"
								+ menubutton_adapter
										.get_name_by_position(position)
								+ ",請稍後...", Toast.LENGTH_SHORT)
						.show();

				// Closing fires the dismiss listener, which resets isOpenPop and the arrow icon.
				if (window != null) {
					window.dismiss();
				}

				String activity_name = menubutton_adapter
						.get_activity_by_position(position);

				// Any exception is caught and logged. Examples are a name that Class.forName
				// cannot load, or a parent without empty_active_group.
				try {
					// Show next
					ActivityGroup ag = (ActivityGroup) OneMenuTemplate.this
							.getParent();
					LinearLayout ll_body = (LinearLayout) ag.getWindow()
							.findViewById(R.id.empty_active_group);
					// The body is emptied first, so it holds only the page started below.
					ll_body.removeAllViews();
					Intent i = new Intent(arg1.getContext(),
							Class.forName(activity_name));
					i
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// The single fixed id "SubBActivity" keeps one child in the parent's
					// LocalActivityManager. CLEAR_TOP makes a running instance of the same
					// activity restart.
					Window w = ((ActivityGroup) OneMenuTemplate.this
							.getParent()).getLocalActivityManager()
							.startActivity("SubBActivity", i);
					View nextView = w.getDecorView();
					ll_body.addView(nextView);

					// check network
					if (!checkInternetConnection()) {
						// This is shown after navigation, so an offline device still lands on the
						// page.
						PromptMsg.show_error_msg(OneMenuTemplate.this
								.getParent(), getResources().getString(
								R.string.toast_network_error), true, true,
								false);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	};
	
	/**
	 * Listens for the action registered in onResume. Only a "msg" extra equal to "exit" finishes
	 * the page.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		 @Override
		 public void onReceive(Context context, Intent intent) {
		  String msgData = intent.getStringExtra("msg");
		  if (msgData.equals("exit")){
			  OneMenuTemplate.this.finish();		  
		  }
		 }
		};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_menu_template);

	}

	/**
	 * Must come before any changPopState call. It looks up the arrow and stores the adapter and
	 * size; the menu button and the arrow both toggle the pop-up.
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
	 * Flips the open state and swaps the arrow icon. It then shows the pop-up anchored on v, or
	 * dismisses it if it exists.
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
	 * The window is built once from the pop layout and the adapter, so its width and height are
	 * fixed at the first open. The settings below are applied again on every open.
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
		// Being focusable lets the pop-up take the back key, which closes it and fires the dismiss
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

		// The offsets are dimension resources truncated to int, measured from the top-left of v's
		// window.
		window.showAtLocation(v, Gravity.LEFT | Gravity.TOP,
				(int) getResources().getDimension(R.dimen.pop_layout_x),
				(int) getResources().getDimension(R.dimen.pop_layout_y));
	}

	// Check network
	public boolean checkInternetConnection() {
		// True only if an active network exists and is connected. With no active network the
		// result is false.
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
		// Each call appends one more inflated layout to ContentLayout rather than replacing
		// earlier ones.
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

	public LinearLayout getColumnNameLayout() {
		return (LinearLayout) findViewById(R.id.ColumnNameLayout);
	}

	/**
	 * A tap on tv shows activityClassName, with data as extras, in the parent's body. Errors are
	 * logged.
	 */
	public void setListener(TextView tv, final String activityClassName,
			final Bundle data) {
		tv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// Show next
					ActivityGroup ag = (ActivityGroup) OneMenuTemplate.this
							.getParent();
					LinearLayout ll_body = (LinearLayout) ag.getWindow()
							.findViewById(R.id.empty_active_group);
					ll_body.removeAllViews();
					Intent i = new Intent(v.getContext(),
							Class.forName(activityClassName));
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtras(data);
					Window w = ((ActivityGroup) OneMenuTemplate.this
							.getParent()).getLocalActivityManager()
							.startActivity("SubBActivity", i);
					View nextView = w.getDecorView();
					ll_body.addView(nextView);

					// The page is stretched to fill the body in place of the size addView
					// assigned.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nextView
							.getLayoutParams();
					params.width = LinearLayout.LayoutParams.MATCH_PARENT;
					params.height = LinearLayout.LayoutParams.MATCH_PARENT;
					nextView.setLayoutParams(params);

				} catch (Exception e) {
					Log.e("devtag", e.toString());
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
		// Every key press is logged, then handled by the default behaviour.
		Log.i(TAG, "onKeyDown  , keyCode=" + keyCode);
		return super.onKeyDown(keyCode, event);
	}

	private boolean receiverRegistered = false;

	public void onResume() {
		super.onResume();
		// The flag keeps later resumes from registering the receiver twice.
		if (receiverRegistered) return;
		IntentFilter intentFilter = new IntentFilter();
		// Registered at the first resume, until onDestroy; the broadcast finishes this page when
		// "msg" is "exit".
		intentFilter.addAction("tw.gov.melvaren.pro.activity.finish");
		registerReceiver(broadcastReceiver, intentFilter);
		receiverRegistered = true;
	}

	@Override
	protected void onDestroy() {
		// Unregistering only when registered avoids an IllegalArgumentException if the page ends
		// before its first resume.
		if (receiverRegistered) unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
}
