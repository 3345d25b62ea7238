/*
 * Provides a base screen that runs inside an activity group, with a title, two spinners, a query
 * button, a menu button and an arrow that toggle a popup list, and a content area that callers
 * fill. setMenuButton must be called after onCreate and before either button is tapped, because it
 * stores the adapter, the arrow and the popup size. Picking a popup item first checks a stored
 * permission flag for one named entry, then loads the chosen activity into the parent group's
 * container and keeps this screen alive. setListener does the same for detail screens with extras,
 * and a broadcast receiver finishes the screen on an "exit" message.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.util.PromptMsg;

public class OneMenuTwoSpinnerAndButtonTemplate extends ActivityGroup {
	private static final String TAG = "OneMenuTwoSpinnerAndButtonTemplate";
	/**
	 * Both start empty (empty string and null) and are set only through setBackActivity.
	 */
	private String sourceFullClassName = "";
	private Bundle back_bundle = null;
	/**
	 * Flipped by changPopState and reset to false by the dismiss listener, keeping the arrow icon
	 * and the next tap in step.
	 */
	private boolean isOpenPop = false;// 彈出式選單的狀態控制
	/**
	 * Popup size in pixels, used only when the PopupWindow is first built; later setMenuButton
	 * calls do not resize an existing popup.
	 */
	private int window_width = 0;
	private int window_height = 0;
	MenuButtonCustomAdapter menubutton_adapter = null;
	ArrayList<Map<String, Object>> items = new ArrayList<>();
	private Button ivQueryBtn;
	private ListView ivListView;
	private PopupWindow window;
	private ImageView arrow;
	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with the parent's inflater, so this screen requires a parent
		// activity, as an activity group provides.
		setContentView(LayoutInflater.from(getParent()).inflate(R.layout.one_menu_two_spinner_template_and_button, null));

	}

	public void setMenuButton(MenuButtonCustomAdapter menubutton_adapter,int window_width,int window_height) {
		// Must follow onCreate, since the arrow is found in the layout set there.
		arrow = (ImageView) findViewById(R.id.arrow);
		mContext = this;
		this.menubutton_adapter = menubutton_adapter;
		this.window_width = window_width;
		this.window_height = window_height;

		getMenuButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changPopState(v);
			}
		});
		arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changPopState(v);
			}
		});


	}

	/**
	 * 變更popup狀態
	 */
	public void changPopState(View v) {
		// Each tap inverts the state: true opens the popup and false dismisses it.
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			arrow.setBackgroundResource(R.drawable.icon_arrow_up);
			popAwindow(v);

		} else {
			arrow.setBackgroundResource(R.drawable.icon_arrow_down);
			if(window!=null){
				window.dismiss();
			}
		}

	}

	// 彈出式選單的實作方法
	private void popAwindow(View v) {
		// The popup's view, list and listener are built once; later opens reuse them and only
		// reapply the settings below.
		if (window == null) { // popupwinow沒东西再去获取
			// 引入窗口配置檔
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

			View view = inflater.inflate(R.layout.pop, null);
			// 實體化PopupWindow
			ivListView = (ListView) view.findViewById(R.id.pop_list);
			ivListView.setAdapter(menubutton_adapter);
			ivListView.setItemsCanFocus(false);
			ivListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			ivListView.setOnItemClickListener(listClickListener);
			ivListView.setDividerHeight(2);

			window = new PopupWindow(view, window_width, window_height);
		}

		// 設定popup window外觀
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		// 設定popup可取得焦點
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		// 當window dismiss
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isOpenPop = false;
				arrow.setBackgroundResource(R.drawable.icon_arrow_down);
			}
		});
        window.update();
		// 設定視窗產生位置
        window.showAtLocation(v, Gravity.LEFT | Gravity.TOP, (int)getResources().getDimension(R.dimen.pop_layout_x), (int) getResources().getDimension(R.dimen.pop_layout_y));
	}

	/**
	 * popupwindow內的item點擊事件
	 */
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the item with this exact name is gated: unless the stored "isUnderPrivileged"
			// preference equals "true", a dialog is shown and the method returns before the toast,
			// the dismiss and the navigation, leaving the popup open.
			if (menubutton_adapter.get_name_by_position(position).equals("保全戶查詢")) {
				String underPrivileged = SharedPreferencesModal
						.getSharedPreferences(OneMenuTwoSpinnerAndButtonTemplate.this, "isUnderPrivileged");
				if (!underPrivileged.equals("true")) {
					// The dialog is built on the parent activity, the same context the network
					// error prompt below uses.
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle("保全戶查詢");
					builder.setIcon(R.drawable.attention_icon);
					builder.setMessage("您沒有此項功能權限，請洽系統管理人員!");
					builder.setPositiveButton("確定", null);
					builder.show();
					return;
				}
			}
			Toast.makeText(mContext, "導向" + menubutton_adapter.get_name_by_position(position) + ",請稍後...",
					Toast.LENGTH_SHORT).show();
			if (window != null) {
				window.dismiss();
			}

			String subB_ClassName = menubutton_adapter.get_activity_by_position(position);
			try {
				// Unlike a plain startActivity, the chosen activity is run by the parent group's
				// local activity manager and its decor view replaces whatever the container
				// showed, so this screen is not finished.
				LinearLayout layout = (LinearLayout) ((ActivityGroup) getParent()).getWindow().findViewById(R.id.empty_active_group);
				layout.removeAllViews();
				// No extras are attached here, unlike setListener; a class name that fails
				// Class.forName ends in the catch block and leaves the emptied container as it is.
				Intent intent = new Intent(view.getContext(), Class.forName(subB_ClassName));

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// The id "SubBActivity" with FLAG_ACTIVITY_CLEAR_TOP lets the manager replace the
				// activity already running under that id.
				layout.addView(((ActivityGroup) getParent()).getLocalActivityManager().startActivity("SubBActivity", intent).getDecorView());

				// The network check follows navigation, so a missing connection is reported on the
				// parent but does not block the switch.
				if (!checkInternetConnection())
					PromptMsg.show_error_msg(getParent(), getResources().getString(R.string.toast_network_error), true,
							true, false);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};
	/**
	 * 檢查網路狀態
	 */
	public boolean checkInternetConnection() {
		NetworkInfo networkInfo = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Returns true only when an active network exists and is connected; a null NetworkInfo
		// gives false.
		if (networkInfo == null || !networkInfo.isConnected()) {
			return false;
		} else
			return networkInfo.isConnected();
	}

	/**
	 * Each call appends another inflated view to ContentLayout and keeps the earlier ones.
	 */
	public void setAbstractContentView(int id) {
		LinearLayout ll_content = (LinearLayout) findViewById(R.id.ContentLayout);
		LayoutInflater li = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(id, null);
		ll_content.addView(view);
	}

	/**
	 * The getters look up the view each time and return null if the current layout has no view
	 * with that id.
	 */
	public Button getMenuButton() {
		return (Button) this.findViewById(R.id.menuButtonSelector);
	}

	public Button getRefreshButton() {
		return (Button) this.findViewById(R.id.refreshButtonSelector);
	}

	public Button getQueryButton() {
		return (Button) this.findViewById(R.id.ivQueryBtn);
	}

	public TextView getMenuTitle() {
		return (TextView) this.findViewById(R.id.menuTitle);
	}

	public void setMenuTitle(String title) {
		((TextView) this.findViewById(R.id.menuTitle)).setText(title);
	}

	public Spinner getLeftSpinner() {
		return (Spinner) this.findViewById(R.id.LeftSpinner);
	}

	public Spinner getRightSpinner() {
		return (Spinner) this.findViewById(R.id.RightSpinner);
	}

	public LinearLayout getColumnNameLayout() {
		return ((LinearLayout) this.findViewById(R.id.ColumnNameLayout));
	}

	public void setListener(TextView textview, final String subB_ClassName, final Bundle bundle) {
		// 設定細部畫面（明細）導向動作
		textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The parent group's container is emptied first, so only the new detail
					// activity's view is shown.
					LinearLayout layout = (LinearLayout) ((ActivityGroup) getParent()).getWindow().findViewById(
							R.id.empty_active_group);
					layout.removeAllViews();
					Intent intent = new Intent(v.getContext(), Class.forName(subB_ClassName));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The bundle passed to setListener travels as the new activity's extras; with
					// the fixed id and CLEAR_TOP, a new activity replaces the one under
					// "SubBActivity" and receives them.
					intent.putExtras(bundle);

					final Window w = ((ActivityGroup) getParent()).getLocalActivityManager().startActivity(
							"SubBActivity", intent);
					final View v2 = w.getDecorView();
					layout.addView(v2);
					// The params are read after addView, so the cast relies on the container
					// having given the view LinearLayout params; they are then set to fill the
					// container.
					final LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) v2.getLayoutParams();
					l.width = LinearLayout.LayoutParams.FILL_PARENT;
					l.height = LinearLayout.LayoutParams.FILL_PARENT;
					v2.setLayoutParams(l);
				} catch (Exception e) {
					Log.e("tainanWaterError", e.toString());
				}

			}
		});
	}

	
	/**
	 * Stores the class name and bundle given by the caller; within this class they are only kept
	 * in the two fields.
	 */
	public void setBackActivity(String clsName, Bundle bundle) {
		this.sourceFullClassName = clsName;
		this.back_bundle = bundle;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling is left entirely to the default behaviour.
		return super.onKeyDown(keyCode, event);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("msg");
			// Only a "msg" extra of "exit" finishes the screen; other values are ignored.
			if(action.equals("exit"))
				finish();
		}
	};
	private boolean receiverRegistered = false;

	@Override
	public void onResume() {
		super.onResume();
		// The flag keeps later resumes from registering the receiver again.
		if (receiverRegistered) return;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("tw.gov.melvaren.pro.activity.finish");
		// Registered at the first resume, until onDestroy; the "exit" message finishes this screen.
		registerReceiver(broadcastReceiver, intentFilter);
		receiverRegistered = true;

	}

	@Override
	protected void onDestroy() {
		// The flag guards the call, because unregistering a receiver that was never registered
		// throws IllegalArgumentException.
		if (receiverRegistered) unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	public static final String KEY = "key";

}
