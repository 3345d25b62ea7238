/*
 * Provides a base screen that runs inside an activity group, with a title, a menu button and an
 * arrow that open and close a popup list, and a content area that callers fill through
 * setAbstractContentView. After onCreate sets the template layout, setMenuButton must be called
 * before either button is tapped, because the click handlers and the popup read the adapter, the
 * arrow and the popup size it stores. Picking a popup item starts the activity whose class name
 * the adapter gives for that position, then finishes this screen. setListener instead swaps a
 * detail activity into the parent group's container, and a broadcast receiver finishes the screen
 * on an "exit" message.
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
import tw.gov.melvaren.pro.util.PromptMsg;

public class OneMenuTemplateForQuery extends ActivityGroup {
	private static final String TAG = "OneMenuTemplateForQuery";
	/**
	 * Flipped by changPopState and reset to false by the popup's dismiss listener, so the arrow
	 * icon and the next tap stay in step however the popup closed.
	 */
	private boolean isOpenPop = false;// 彈出式選單的狀態控制
	/**
	 * Popup size in pixels, used only when the PopupWindow is first built, so a later
	 * setMenuButton call with other sizes does not resize an existing popup.
	 */
	private int window_width = 0;
	private int window_height = 0;
	MenuButtonCustomAdapter menubutton_adapter = null;
	ArrayList<Map<String, Object>> items = new ArrayList<>();
	private ListView list;
	/**
	 * Created lazily on the first open and reused afterwards, together with its list and adapter.
	 */
	private PopupWindow window;
	private ImageView arrow;
	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_menu_template);

	}

	public void setMenuButton(MenuButtonCustomAdapter menubutton_adapter,int window_width,int window_height) {
		// Must run after onCreate, since the arrow is looked up in the layout that setContentView
		// installed.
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
		// Example: false becomes true on the first tap and opens the popup, and the next tap makes
		// it false and dismisses it.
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
		// The popup's view, list and listener are built only once; each later open reuses them and
		// only reapplies the settings below.
		if (window == null) { // popupwinow沒东西再去获取
			// 引入窗口配置檔
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

			View view = inflater.inflate(R.layout.pop, null);
			// 實體化PopupWindow
			list = (ListView) view.findViewById(R.id.pop_list);
			list.setAdapter(menubutton_adapter);
			list.setItemsCanFocus(false);
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			list.setOnItemClickListener(listClickListener);
			list.setDividerHeight(2);

			// A PopupWindow constructed this way is sized in pixels; the values come from
			// setMenuButton.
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

			Toast.makeText(mContext, "導向" + menubutton_adapter.get_name_by_position(position) + ",請稍後...",
					Toast.LENGTH_SHORT).show();
			if (window != null) {
				window.dismiss();
			}

			String subB_ClassName = menubutton_adapter.get_activity_by_position(position);
			try {
				Intent intent = new Intent();
				// The adapter must hold a fully qualified class name; if Class.forName fails, the
				// exception is logged and this screen is neither replaced nor finished.
				intent.setClass(OneMenuTemplateForQuery.this, Class.forName(subB_ClassName));
				startActivity(intent);
				finish();

				// The network check runs after navigation and shows its error on the parent
				// activity, so a missing connection is reported but does not stop the switch.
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
		// Returns true only when an active network exists and reports itself connected; a null
		// NetworkInfo gives false.
		if (networkInfo == null || !networkInfo.isConnected()) {
			return false;
		} else
			return networkInfo.isConnected();
	}

	/**
	 * Each call appends another inflated view to ContentLayout without removing earlier ones.
	 */
	public void setAbstractContentView(int id) {
		LinearLayout ll_content = (LinearLayout) findViewById(R.id.ContentLayout);
		LayoutInflater li = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(id, null);
		ll_content.addView(view);
	}

	/**
	 * The getters search the view tree on every call and return null if the current layout has no
	 * view with that id.
	 */
	public Button getMenuButton() {
		return (Button) this.findViewById(R.id.menuButtonSelector);
	}

	public Button getRefreshButton() {
		return (Button) this.findViewById(R.id.refreshButtonSelector);
	}

	public TextView getMenuTitle() {
		return (TextView) this.findViewById(R.id.menuTitle);
	}

	public void setMenuTitle(String title) {
		((TextView) this.findViewById(R.id.menuTitle)).setText(title);
	}

	public LinearLayout getColumnNameLayout() {
		return ((LinearLayout) this.findViewById(R.id.ColumnNameLayout));
	}

	public void setListener(TextView textview, final String subB_ClassName, final Bundle bundle) {

		textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The container in the parent group's window shows only one child at a time,
					// so it is emptied before the new activity's view is added.
					LinearLayout layout = (LinearLayout) ((ActivityGroup) getParent()).getWindow().findViewById(
							R.id.empty_active_group);
					layout.removeAllViews();
					Intent intent = new Intent(v.getContext(), Class.forName(subB_ClassName));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtras(bundle);

					// The fixed id "SubBActivity" together with FLAG_ACTIVITY_CLEAR_TOP lets the
					// local activity manager replace the activity already running under that id
					// with a new one that carries these extras.
					final Window w = ((ActivityGroup) getParent()).getLocalActivityManager().startActivity(
							"SubBActivity", intent);
					final View v2 = w.getDecorView();
					layout.addView(v2);
					// The params are read after addView, so the cast relies on the container
					// having given the view LinearLayout params; they are then widened to fill the
					// container.
					final LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) v2.getLayoutParams();
					l.width = LinearLayout.LayoutParams.FILL_PARENT;
					l.height = LinearLayout.LayoutParams.FILL_PARENT;
					v2.setLayoutParams(l);
				} catch (Exception e) {
					Log.e("vendorlog", e.toString());
				}

			}
		});
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("msg");
			// Any other value of "msg" is ignored, so the receiver closes this screen only on
			// "exit".
			if(action.equals("exit"))
				finish();
		}
	};
	private boolean receiverRegistered = false;

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs each time the screen returns, and this flag keeps the receiver from being
		// registered a second time.
		if (receiverRegistered) return;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("tw.gov.melvaren.pro.activity.finish");
		// The receiver is registered at the first resume, until onDestroy; the "exit" message
		// closes this screen.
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
