/*
 * Builds a page inside a parent ActivityGroup with a menu button, title, two spinners and a
 * content area, and gives callers access to those views by id. Callers must call setMenuButton
 * after onCreate. It stores the adapter and popup size that popAwindow reads later. The menu
 * button and the arrow both call changPopState, which opens or closes a drop-down list. Choosing a
 * row, or tapping a view wired by setListener, clears the parent's empty_active_group container
 * and puts in the decor view of a newly started activity, always under the id "SubBActivity".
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
import android.view.WindowManager;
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
import tw.gov.melvaren.pro.util.PromptMsg;

public class OneMenuTwoSpinnerTemplate extends ActivityGroup{
	public static final String KEY = "key";
	private static final String TAG = OneMenuTwoSpinnerTemplate.class.getSimpleName();
	private String sourceFullClassName = "";
	private Bundle back_bundle = null;

	private boolean isOpenPop = false;
    /**
     * Built on the first opening and then reused, so the adapter and size it took at that point
     * stay in effect even if setMenuButton is called again.
     */
    private PopupWindow window;
    private ListView list;
    private ImageView arrow;
    
	private int window_width = 0, window_height = 0;
	Context mContext;
	
	MenuButtonCustomAdapter menubutton_adapter = null;
	
	ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflates through the hosting parent's context, so getParent() must be non-null and this
		// screen has to run inside an ActivityGroup.
		View view = LayoutInflater.from(this.getParent())
        .inflate(R.layout.one_menu_two_spinner_template, null);

		setContentView(view);
	}
	
	/**
	 * Call this after onCreate, because it looks up the arrow and the menu button in the inflated
	 * layout. Tapping either view toggles the same popup through changPopState.
	 */
	public void setMenuButton(MenuButtonCustomAdapter menubutton_adapter, int window_width, int window_height){
        arrow = (ImageView)findViewById(R.id.arrow);

		mContext = this;

		this.menubutton_adapter = menubutton_adapter;
		this.window_width = window_width;
		this.window_height = window_height;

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
	 * Handles a tap on a drop-down row. It shows a toast naming the target, closes the popup, and
	 * then swaps in the activity that the adapter gives for that row. Any failure, such as an
	 * unknown class name, is only logged. If the failure comes after removeAllViews, the container
	 * stays empty.
	 */
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			//讓可拉出來的選單收起來(點任何一個item時)
			Toast.makeText(mContext, "導向"+menubutton_adapter.get_name_by_position(position)+",請稍後...", Toast.LENGTH_SHORT).show();
			if(window != null)
				window.dismiss();
			
			String className = menubutton_adapter.get_activity_by_position(position);
			Log.i(TAG, "className="+className);
			try {
				LinearLayout childView = (LinearLayout) getParent().getWindow()
						.findViewById(R.id.empty_active_group);
				childView.removeAllViews();
				Intent intent = new Intent(arg1.getContext(), Class
						.forName(className));
				// The id "SubBActivity" is fixed and FLAG_ACTIVITY_CLEAR_TOP is set. So the local
				// activity manager finishes whatever page held that id and starts the chosen class
				// fresh.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				View view = ((ActivityGroup) getParent())
						.getLocalActivityManager().startActivity("SubBActivity",
								intent).getDecorView();

				childView.addView(view);
				// The check runs after the new page is already shown. A missing connection only
				// adds an error prompt over the page and never blocks the switch.
				if(!checkInternetConnection())
				{
					
					PromptMsg.show_error_msg(OneMenuTwoSpinnerTemplate.this.getParent(), getResources().getString(R.string.toast_network_error), true, true, false);
				}
	        } catch (Exception ex) {
				Log.e(TAG, ex.toString());
	        }
			
		}
	};

	/**
	 * Toggles the drop-down. From closed, the flag becomes true, the arrow points up and
	 * popAwindow shows the list. From open, the flag becomes false, the arrow points down and the
	 * popup is dismissed if it exists.
	 */
	public void changPopState(View v) {
		isOpenPop = !isOpenPop;
        if(isOpenPop){
        	arrow.setBackgroundResource(R.drawable.icon_arrow_up);
        	popAwindow(v);
        }else {
        	arrow.setBackgroundResource(R.drawable.icon_arrow_down);
        	if(window != null){
        	window.dismiss();
        	}
        }
        
}

	/**
	 * @param view 主界面上面的controller對象
	*/
	private void popAwindow(View view)
	{

		if (null == window) {

            //通過布局文件裝載一個視圖
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = layoutInflater.inflate(R.layout.pop, null);

            //裝載好的視圖加載到這個窗體中來
			list = (ListView) layout.findViewById(R.id.pop_list);
			list.setAdapter(menubutton_adapter);
			list.setItemsCanFocus(false);
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			list.setOnItemClickListener(listClickListener);
			list.setDividerHeight(2);
			
			//實例化這個彈出窗體
			window = new PopupWindow(layout, window_width, window_height);
        }

		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));

		window.setFocusable(true);
        window.setOutsideTouchable(false);
        // Runs on every dismissal, including the one from a row click. This resets the flag and
        // the arrow even when changPopState did not close the popup.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				isOpenPop = false;
		    	arrow.setBackgroundResource(R.drawable.icon_arrow_down);
			}
		});

        window.update();

        // 以左上角為基準, 依設定的位移顯示選單
        window.showAtLocation(view, Gravity.TOP |Gravity.LEFT, (int) getResources().getDimension(R.dimen.pop_layout_x), (int) getResources().getDimension(R.dimen.pop_layout_y));
	}

    public boolean checkInternetConnection() {
		boolean isConnected = false;
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (null != info && info.isConnected()) {
			isConnected = info.isConnected();				
		}

		return isConnected;
	}
	
	
	
	/**
	 * Inflates the layout and appends it to ContentLayout, so each call adds a view rather than
	 * replacing one. Because the parent is null, the root's layout_ attributes are dropped and
	 * ContentLayout's default parameters apply.
	 */
	public void setAbstractContentView(int view_id){
		LinearLayout ContentLayout = (LinearLayout)findViewById(R.id.ContentLayout);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(view_id, null);
		ContentLayout.addView(view);
	}
	
	/**
	 * These lookups search the layout on each call and return null if onCreate has not set it yet.
	 */
	public Button getMenuButton(){
		return (Button)findViewById(R.id.menuButtonSelector);
	}
	
	public Button getRefreshButton(){
		return (Button)findViewById(R.id.refreshButtonSelector);
	}
	
	public TextView getMenuTitle(){
		return (TextView)findViewById(R.id.menuTitle);
	}
	
	public void setMenuTitle(String menutitle){
		((TextView)findViewById(R.id.menuTitle)).setText(menutitle);
	}
	
	public Spinner getLeftSpinner(){
		return (Spinner) findViewById(R.id.LeftSpinner);
	}
	
	public Spinner getRightSpinner(){
		return (Spinner) findViewById(R.id.RightSpinner);
	}

	public LinearLayout getColumnNameLayout(){
		return (LinearLayout) findViewById(R.id.ColumnNameLayout);
	}

	public Button getShareButton(){
		return (Button) findViewById(R.id.btnShare);
	}
	
	public LinearLayout getContentLayout(){
		return (LinearLayout)findViewById(R.id.ContentLayout);
	}
	
	/**
	 * Makes a tap on the text view open className as the new page, using the same container swap
	 * as a drop-down row. It also passes bundle as extras and stretches the page to fill the
	 * container. It does no network check.
	 */
	public void setListener(TextView targetTextView, final String className, final Bundle bundle){

		targetTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
		            LinearLayout childView = (LinearLayout) getParent().getWindow()
		                    .findViewById(R.id.empty_active_group);
		            childView.removeAllViews();
		            Intent intent = new Intent(v.getContext(), Class
		                    .forName(className));
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent.putExtras(bundle);
		            View view = ((ActivityGroup) getParent())
		                    .getLocalActivityManager().startActivity("SubBActivity",
		                            intent).getDecorView();

		            childView.addView(view);
		            
		            // 讓子頁面填滿容器
		            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		            params.width = WindowManager.LayoutParams.MATCH_PARENT;
		            params.height = WindowManager.LayoutParams.MATCH_PARENT;    
		            view.setLayoutParams(params);

		        } catch (Exception ex) {
		        	Log.e("tainanWaterError", ex.toString());
		        }
				
			}
		});
	}
	
	public void setBackActivity(String sourceFullClassName, Bundle back_bundle) {
		this.sourceFullClassName = sourceFullClassName;
		this.back_bundle = back_bundle;
	}
	
	
	/**
	 * Finishes this screen when a broadcast's "msg" extra equals "exit". Senders must include that
	 * extra, because equals is called on it directly.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("msg").equals("exit")) {
				finish();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }
	
	private boolean receiverRegistered = false;

	/**
	 * Registers at the first resume, until onDestroy, for the same finish action that the other
	 * templates in this package use, so one broadcast closes all of them that are registered.
	 */
	public void onResume(){
		super.onResume();
		if (receiverRegistered) return;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("tw.gov.melvaren.pro.activity.finish");
		registerReceiver(broadcastReceiver, intentFilter);
		receiverRegistered = true;
	}

	@Override
	protected void onDestroy() {
		if (receiverRegistered) unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

}
