/*
 * Shows the user's favourite CCTV spots and opens a chosen one inside the parent ActivityGroup. On
 * create, an empty favourite list makes it load the pump-station activity into the parent's
 * empty_active_group container instead. Otherwise it sets up the title, menu and back target.
 * onStart rebuilds the popup menu and the list each time the screen becomes visible. A list click
 * maps the spot's type to a viewer activity and swaps that activity's view into the same
 * container.
 */
package tw.gov.melvaren.pro.activity.cctv;

import android.app.ActivityGroup;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Hashtable;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.CCTVHotSpotAdapter;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.template.OneMenuTemplate;

public class CCTVHotSpotActivity extends OneMenuTemplate implements BaseActivity{

	private static final String TAG = CCTVHotSpotActivity.class.getSimpleName();
	private MenuButton menubutton;
	private String activityName = "";
	private String sourceFullClassName = "";
	private String targetFullClassName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no favourites there is nothing to list. The parent's container is cleared, the
		// activity named by the CCTVPumpStationActivity resource is started there, and this one is
		// finished.
		if (0 == CCTVHotSpot.getCCTVList(this).size()) {
			LinearLayout linearLayout = (LinearLayout) ((ActivityGroup) 
					CCTVHotSpotActivity.this.getParent()).getWindow().findViewById(R.id.empty_active_group);
			linearLayout.removeAllViews();
			Intent intent = null;
			try {
				// The target is looked up by the class name held in a string resource rather than
				// by a class literal.
				intent = new Intent(CCTVHotSpotActivity.this, Class.forName(CCTVHotSpotActivity.this.getResources().getString(R.string.CCTVPumpStationActivity)));
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "class not found!");
			}

			Bundle bundle = new Bundle();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);

			// Every sub-screen is started under the single id SubBActivity in the parent's
			// LocalActivityManager, and its decor view is what gets placed in the container.
			Window subActivity = ((ActivityGroup) CCTVHotSpotActivity.this
					.getParent()).getLocalActivityManager().startActivity(
							"SubBActivity", intent);

			View subActivityView = subActivity.getDecorView();
			linearLayout.addView(subActivityView);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subActivityView
					.getLayoutParams();
			// The decor view is stretched to fill the container in both directions.
			layoutParams.width = LayoutParams.FILL_PARENT;
			layoutParams.height = LayoutParams.FILL_PARENT;

			subActivityView.setLayoutParams(layoutParams);
			this.finish();
		}
		setMenuTitle("我的最愛");
		getRefreshButton().setVisibility(View.GONE);
		setAbstractContentView(R.layout.listview_board);
		init();
	}
	
	/**
	 * Builds the parallel arrays for the cctv popup menu. Slot 0 is a fixed entry pointing back to
	 * this favourites screen, and the rows of the cctv menu query fill the rest. For a cursor of 3
	 * rows the arrays have length 4, and the loop fills indices 1 to 3 from columns 0 to 3 (id,
	 * class name, type, title).
	 */
	private void initMenuButton() {
        int count = 0;
        menubutton = new MenuButton(this,false);
        Cursor cursor = menubutton.getMenuButtonList_by_type("cctv");
        String id[] = new String[cursor.getCount() + 1];
        String menu_classname[] = new String[cursor.getCount() + 1];
        String type[] = new String[cursor.getCount() + 1];
        String title[] = new String[cursor.getCount() + 1];
        id[count] = "999";
        menu_classname[count] = "tw.gov.melvaren.pro.activity.cctv.CCTVHotSpotActivity";
        type[count] = "cctv";
        title[count] = "我的最愛";
        count++;
        cursor.moveToFirst();
        // count starts at 1 after the fixed entry, so the loop runs exactly cursor.getCount()
        // times and not at all for an empty cursor.
        while (count < cursor.getCount() + 1) {
            id[count] = cursor.getString(0);
            menu_classname[count] = cursor.getString(1);
            type[count] = cursor.getString(2);
            title[count] = cursor.getString(3);
            cursor.moveToNext();
            count++;
        }
        // The cursor and the MenuButton helper are closed once the arrays are copied, since the
        // adapter only needs the arrays.
        cursor.close();
        menubutton.close();
        // The current menu title, 我的最愛 as set in onCreate, is passed to the adapter.
        MenuButtonCustomAdapter adapter = new MenuButtonCustomAdapter(CCTVHotSpotActivity.this, id, menu_classname, type, title,getMenuTitle().getText().toString());
        setMenuButton(adapter,(int)getResources().getDimension(R.dimen.pop_x), (int)getResources().getDimension(R.dimen.pop_y_cctv));
    }

	@Override
	public void init() {
		// Records this screen as the current one in shared preferences under which_now_activity.
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", "tw.gov.melvaren.pro.activity.cctv.CCTVHotSpotActivity");
		// 返回事件
		sourceFullClassName = this.getResources().getString(R.string.StartActivity);
		// 取得上一個Activity的名稱
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			activityName = bundle.getString("activityName");
		}
		// 設定返回的搜尋清單
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		// The back target is the activity named by the StartActivity resource, opened with a
		// bundle whose activityName is start.
		hashtable.put("activityName", "start");
		// 變更返回事件
		setBackActivity(sourceFullClassName,BundleModal.CreateBundle(hashtable));

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Done on every start rather than in onCreate, so the menu and the favourite list reflect
		// changes made while this screen was hidden.
		initMenuButton();
		setSpinnerAndShowData();
	}
	@Override
	public void setSpinnerAndShowData() {
		showSelectData();
	}
	@Override
	public void getData(String index) {
	}

	private void showSelectData() {

		ArrayList<String> whatDay = new ArrayList<String>();
		int listSize = CCTVHotSpot.getCCTVList(this).size();
		for (int i = 0; i < listSize; i++) {
			whatDay.add("");

		}
		// Clears this activity's own local activities before the list is rebuilt.
		getLocalActivityManager().removeAllActivities();
		ListView main_lv = (ListView) findViewById(R.id.MainListView);
		// The adapter and the click handler both read the shared list from CCTVHotSpot, so a
		// clicked position indexes the same entry that was drawn.
		CCTVHotSpotAdapter hotSptAdapter = new CCTVHotSpotAdapter(this, CCTVHotSpot.getCCTVList(this));
		main_lv.setAdapter(hotSptAdapter);
		// 當listview item被點選時
		main_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				try {
					CCTVHotSpot tmpCCTVHotSpot = CCTVHotSpot.getCCTVList(CCTVHotSpotActivity.this).get(position);
					Intent intent = null;
					// TYPE_WRA opens the Wra viewer. TYPE_PUMPSTATION, TYPE_LOCALDRAIN,
					// TYPE_UNDERPASS and TYPE_OTHERS open the Local viewer. TYPE_POLICE opens the
					// Police viewer and TYPE_MUDSLIDE the MudSlide viewer. Any other type leaves
					// intent null, so the click does nothing.
					if (tmpCCTVHotSpot.type.equals(CCTVHotSpot.TYPE_WRA)) {
						targetFullClassName = "tw.gov.melvaren.pro.activity.cctv.CCTVHotSpotWraShowImgActivity";
						intent = new Intent(parent.getContext(), CCTVHotSpotWraShowImgActivity.class);
					} else if (tmpCCTVHotSpot.type.equals(CCTVHotSpot.TYPE_PUMPSTATION)
							|| tmpCCTVHotSpot.type.equals(CCTVHotSpot.TYPE_LOCALDRAIN)
							|| tmpCCTVHotSpot.type.equals(CCTVHotSpot.TYPE_UNDERPASS)
							|| tmpCCTVHotSpot.type.equals(CCTVHotSpot.TYPE_OTHERS)) {
						targetFullClassName = "tw.gov.melvaren.pro.activity.cctv.CCTVHotSpotLocalShowImgActivity";
						intent = new Intent(parent.getContext(), CCTVHotSpotLocalShowImgActivity.class);
					} else if (tmpCCTVHotSpot.type.equals(CCTVHotSpot.TYPE_POLICE)) {
						targetFullClassName = "tw.gov.melvaren.pro.activity.cctv.CCTVHotSpotPoliceShowImgActivity";
						intent = new Intent(parent.getContext(), CCTVHotSpotPoliceShowImgActivity.class);
					} else if (tmpCCTVHotSpot.type.equals(CCTVHotSpot.TYPE_MUDSLIDE)) {
						targetFullClassName = "tw.gov.melvaren.pro.activity.cctv.CCTVHotSpotMudSlideShowImgActivity";
						intent = new Intent(parent.getContext(), CCTVHotSpotMudSlideShowImgActivity.class);
					}
					if (null == intent) {
						return;
					}
					// The parent's container is cleared before the new view is added, so only one
					// sub-screen is visible at a time.
					LinearLayout mLayout = (LinearLayout) ((ActivityGroup) CCTVHotSpotActivity.this.getParent()).getWindow().findViewById(R.id.empty_active_group);
					mLayout.removeAllViews();

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// The viewer receives the spot's id, cameras_id, key and type, and its name
					// under the activityName key.
					Bundle bundle = new Bundle();
					bundle.putString("id", tmpCCTVHotSpot.id);
					bundle.putString("cameras_id", tmpCCTVHotSpot.cameras_id);
					bundle.putString("activityName", tmpCCTVHotSpot.name);
					bundle.putString("key", tmpCCTVHotSpot.key);
					bundle.putString("type", tmpCCTVHotSpot.type);
					intent.putExtras(bundle);

					Window subActivity = ((ActivityGroup) CCTVHotSpotActivity.this
							.getParent()).getLocalActivityManager().startActivity(
									"SubBActivity", intent);

					View subActivityView = subActivity.getDecorView();
					mLayout.addView(subActivityView);

					LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) subActivityView
							.getLayoutParams();
					mLayoutParams.width = LayoutParams.FILL_PARENT;
					mLayoutParams.height = LayoutParams.FILL_PARENT;

					subActivityView.setLayoutParams(mLayoutParams);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}

			}// onItemClick結束

		});
	}
}
