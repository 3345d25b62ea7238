/*
 * Hosts the main screen as a five-tab TabHost, each tab an EmptyActiveGroup told by fullclassName
 * and activityName extras which screen to show; the fourth tab shows saved CCTV favourites when
 * any exist and a pump station screen otherwise. Tabs are built in onCreate, and an incoming "tab"
 * extra picks the first one shown. The options menu offers an About dialog and a push setting
 * dialog, whose decline path fetches the Firebase token and unregisters it on a background task.
 * While resumed, a receiver shows incoming push messages as toasts; pressing Home sends a finish
 * broadcast and closes the activity.
 */
package tw.gov.melvaren.pro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.TNFirebaseMessagingService;
import tw.gov.melvaren.pro.activity.cctv.CCTVHotSpot;
import tw.gov.melvaren.pro.base.EmptyActiveGroup;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.gcm.CommonUtilities;

@SuppressWarnings({"deprecation"})
public class MainFrameActivity extends TabActivity {
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
    private static final String TAG = MainFrameActivity.class.getSimpleName();
    TabHost tabHost;

    // Menu item ids used by onCreateOptionsMenu and switched on in onOptionsItemSelected, so the
    // two values must stay distinct.
    protected static final int GCM = 2;
    protected static final int MENU_ABOUT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "此應用程式的pid=" + android.os.Process.myPid());

        setContentView(R.layout.tabhost);
        tabHost = getTabHost();
        // Tabs must exist before the loop below, which attaches a click listener to each tab
        // widget child.
        set_tainan_water_tabs(tabHost);

        //判斷點下哪一個tab元件
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            // Final copy of the loop index for the listener to capture.
            final int finalCount = i;
            tabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TabHost ignores setCurrentTab for the index already shown, so the click
                    // first moves to another tab (1 when tab 0 is clicked, otherwise 0) and then
                    // to the clicked one; a click on the current tab therefore switches tabs
                    // anyway instead of doing nothing.
                    if (finalCount == 0)
                        getTabHost().setCurrentTab(1);
                    else
                        getTabHost().setCurrentTab(0);
                    getTabHost().setCurrentTab(finalCount);
                }
            });
        }

        // Same bounce through tab 1 so the requested tab is applied even when it is tab 0, which
        // is current right after setup; a "tab" key missing from the extras reads as 0.
        if (getIntent().getExtras() != null) {
            getTabHost().setCurrentTab(1);
            getTabHost().setCurrentTab(getIntent().getExtras().getInt("tab"));
        } else {
            getTabHost().setCurrentTab(0);
        }


    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onAttachedToWindow() {
        // The fullscreen flag is set on the window before super attaches it.
        Window window = getWindow();
        // 全螢幕顯示
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onAttachedToWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the finish action with msg "exit" to receivers listening for it, then closes this
        // activity and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.e(TAG, "按了首頁~");
            Intent intent = new Intent();
            intent.setAction("tw.gov.melvaren.pro.activity.finish");
            intent.putExtra("msg", "exit");
            this.sendBroadcast(intent);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the push-settings item (id GCM) and the About item with stock edit and help icons.
        menu.add(0, GCM, 0, getResources().getString(R.string.menu_msg_config)).setIcon(
                android.R.drawable.ic_menu_edit);
        menu.add(0, MENU_ABOUT, 0, getResources().getString(R.string.menu_about)).setIcon(
                android.R.drawable.ic_menu_help);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case MENU_ABOUT:
                openOptiondialog();
                break;
            case GCM:
                GCMOptiondialog();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    // Closes this activity when a broadcast carries msg "exit"; other msg values are only logged.
    private BroadcastReceiver finishBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            Log.i(TAG, "接收關閉程式的廣播命令 , BroadcastReceiver msg=" + msg);
            if (msg.equals("exit")) {
                Log.e(TAG, "finishBroadcastReceiver.isInitialStickyBroadcast()="
                        + finishBroadcastReceiver.isInitialStickyBroadcast());
                Log.e(TAG, "finishBroadcastReceiver.isOrderedBroadcast()="
                        + finishBroadcastReceiver.isOrderedBroadcast());
                MainFrameActivity.this.finish();
            }
        }
    };

    /*  GCM 接收的廣播  */
    private final BroadcastReceiver gcmBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "廣播 收到gcm訊息");

            // Shows the "message" extra as a short toast; the receiver is registered only between
            // onResume and onPause.
            String message = intent.getExtras().getString("message");
            Toast.makeText(MainFrameActivity.this, message, Toast.LENGTH_SHORT).show();

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "before finishBroadcastReceiver.isInitialStickyBroadcast()="
                + finishBroadcastReceiver.isInitialStickyBroadcast());
        Log.i(TAG, "before finishBroadcastReceiver.isOrderedBroadcast()="
                + finishBroadcastReceiver.isOrderedBroadcast());


        // Builds a filter for the same action that onKeyDown broadcasts.
        IntentFilter finishIntentFilter = new IntentFilter();
        finishIntentFilter.addAction("tw.gov.melvaren.pro.activity.finish");

        Log.i(TAG, "after finishBroadcastReceiver.isInitialStickyBroadcast()="
                + finishBroadcastReceiver.isInitialStickyBroadcast());
        Log.e(TAG, "after finishBroadcastReceiver.isOrderedBroadcast()="
                + finishBroadcastReceiver.isOrderedBroadcast());


        /*  Firebase FCM Message廣播  */
        Log.i(TAG, "before gcmBroadcastReceiver.isInitialStickyBroadcast()="
                + gcmBroadcastReceiver.isInitialStickyBroadcast());
        Log.i(TAG, "before gcmBroadcastReceiver.isOrderedBroadcast()="
                + gcmBroadcastReceiver.isOrderedBroadcast());
        IntentFilter gcmIntentFilter = new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION);
        // From API 33 the RECEIVER_NOT_EXPORTED flag keeps broadcasts from other apps away from
        // this receiver; older releases use the plain two-argument call.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(gcmBroadcastReceiver, gcmIntentFilter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(gcmBroadcastReceiver, gcmIntentFilter);

        Log.i(TAG, "after  gcmBroadcastReceiver.isInitialStickyBroadcast()="
                + gcmBroadcastReceiver.isInitialStickyBroadcast());
        Log.i(TAG, "after gcmBroadcastReceiver.isOrderedBroadcast()="
                + gcmBroadcastReceiver.isOrderedBroadcast());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver is registered once per
        // foreground period; unregistering a receiver that is not registered throws.
        unregisterReceiver(gcmBroadcastReceiver);
    }

    // Shows the current push state from the isFCMPush preference, where "1" means on and any other
    // value off. Accept opens CheckDistrictActivity; decline asks Firebase for this device's token
    // and passes it to UnRegisterPushAsyncTask.
    private void GCMOptiondialog() {
        // 儲存變數，判斷現在是否接收推播
        String optionMsg = "";
        if (SharedPreferencesModal.getSharedPreferences(this, "isFCMPush").equals("1")) {
            optionMsg = "目前狀態：會接收推播";
        } else {
            optionMsg = "目前狀態：不接收推播";
        }


        new AlertDialog.Builder(this)
                .setIcon(R.drawable.gcm_register_icon)
                .setTitle(getResources().getString(R.string.dialog_msg_config))
                .setMessage(optionMsg)
                .setPositiveButton(
                        "接受推播", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(MainFrameActivity.this, CheckDistrictActivity.class);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(
                        "不接受推播", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The token arrives asynchronously and only a success listener is
                                // attached, so on failure nothing is unregistered and no progress
                                // dialog appears.
                                FirebaseInstanceId.getInstance().getInstanceId()
                                        .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                                            @Override
                                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                                Log.i(TAG, "onSuccess(InstanceIdResult instanceIdResult)");
                                                String deviceToken = instanceIdResult.getToken();
                                                Log.i(TAG, "deviceToken=" + deviceToken);
                                                new UnRegisterPushAsyncTask().execute(deviceToken);
                                            }
                                        });
                            }
                        }).show();

    }

    // About dialog whose single button opens the address from R.string.website through an
    // ACTION_VIEW intent.
    private void openOptiondialog() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(getResources().getString(R.string.dialog_about))
                .setMessage(R.string.about)
                .setPositiveButton(
                        getResources().getString(R.string.btn_website), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse(getResources().getString(R.string.website));
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }).show();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Tab order fixes the indexes that the "tab" extra and the click bounce rely on: 0
    // SummaryActivity, 1 ObsRstTainanMainActivity, 2 RainFallMainActivity, 3 the monitor tab, 4
    // NewsTainanListActivity. clearAllTabs first means a rebuild never duplicates tabs.
    private void set_tainan_water_tabs(TabHost tabHost) {
        tabHost.clearAllTabs();
        Resources resources = getResources();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each indicator gets a fifth of the screen width because exactly five tabs are added on
        // every path; a 1080 px wide display gives 216 px per tab.
        int width = dm.widthPixels / 5;
        Intent intent;
        Bundle bundle;
        /*	水情	*/
        intent = new Intent().setClass(this, EmptyActiveGroup.class);
        bundle = new Bundle();
        bundle.putString("fullclassName", getResources().getString(R.string.SummaryActivity));
        bundle.putString("activityName", getResources().getString(R.string.SummaryActivityName));
        intent.putExtras(bundle);
        // Each tab intent carries FLAG_ACTIVITY_CLEAR_TOP along with its Bundle of class name and
        // display name.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tabHost.addTab(tabHost.newTabSpec(resources.getString(R.string.warn_tap_name)).setIndicator(
                createTabIndicator(LayoutInflater.from(MainFrameActivity.this), tabHost, R.string.warn_tap_name, R.drawable.icon_attention_s, width))
                .setContent(intent));
        /*	雨量	*/
        intent = new Intent().setClass(this, EmptyActiveGroup.class);
        bundle = new Bundle();
        bundle.putString("fullclassName", getResources().getString(R.string.ObsRstTainanMainActivity));
        bundle.putString("activityName", getResources().getString(R.string.ObsRstTainanMainActivityName));
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tabHost.addTab(tabHost.newTabSpec(resources.getString(R.string.realinfo_tap_name)).setIndicator(createTabIndicator(LayoutInflater.from(MainFrameActivity.this), tabHost, R.string.realinfo_tap_name, R.drawable.icon_water_s, width))
                        .setContent(intent)
        );
        /*	日雨量	*/
        intent = new Intent().setClass(this, EmptyActiveGroup.class);
        bundle = new Bundle();
        bundle.putString("fullclassName", getResources().getString(R.string.RainFallMainActivity));
        bundle.putString("activityName", getResources().getString(R.string.RainFallMainActivityName));
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tabHost.addTab(tabHost.newTabSpec(resources.getString(R.string.cwb_tap_name)).setIndicator(createTabIndicator(LayoutInflater.from(MainFrameActivity.this), tabHost, R.string.cwb_tap_name, R.drawable.icon_maps_s, width))
                .setContent(intent));

        /*	水利署CCTV我的最愛	*/

        if (CCTVHotSpot.getCCTVList(this).size() > 0) {
            // At least one saved CCTV entry exists, so the fourth tab opens the favourites screen,
            // named by a literal class path and title rather than by resources.
            intent = new Intent().setClass(this, EmptyActiveGroup.class);
            bundle = new Bundle();
            bundle.putString("fullclassName", "tw.gov.melvaren.pro.activity.cctv.CCTVHotSpotActivity");
            bundle.putString("activityName", "我的最愛");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            tabHost.addTab(tabHost.newTabSpec(resources.getString(R.string.monitor_tap_name)).setIndicator(createTabIndicator(LayoutInflater.from(MainFrameActivity.this), tabHost, R.string.monitor_tap_name, R.drawable.icon_monitor_s, width))
                    .setContent(intent));

        } else {
            // No favourites: the same monitor tab, under the same tag, opens the pump station
            // screen instead.
            intent = new Intent().setClass(this, EmptyActiveGroup.class);
            bundle = new Bundle();
            bundle.putString("fullclassName", getResources().getString(R.string.CCTVPumpStationActivity));
            bundle.putString("activityName", getResources().getString(R.string.CCTVPumpStationActivityName));
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            tabHost.addTab(tabHost.newTabSpec(resources.getString(R.string.monitor_tap_name)).setIndicator(
                    createTabIndicator(LayoutInflater.from(MainFrameActivity.this), tabHost, R.string.monitor_tap_name, R.drawable.icon_monitor_s, width))
                    .setContent(intent));
        }


        /*	消息	 */
        intent = new Intent().setClass(this, EmptyActiveGroup.class);
        bundle = new Bundle();
        bundle.putString("fullclassName", getResources().getString(R.string.NewsTainanListActivity));
        bundle.putString("activityName", getResources().getString(R.string.NewsTainanListActivityName));
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tabHost.addTab(tabHost.newTabSpec(resources.getString(R.string.msg_tap_name)).setIndicator(createTabIndicator(LayoutInflater.from(MainFrameActivity.this), tabHost, R.string.msg_tap_name, R.drawable.icon_message_s, width))
                .setContent(intent));

    }

    // Inflates tab_indicator without attaching it, since TabHost adds the view itself; sets the
    // inner hold_layout width, then fills the title and icon from the label and Icon resource ids.
    public View createTabIndicator(LayoutInflater inflater, TabHost tabHost, int label, int Icon, int width) {
        View tabIndicator = inflater.inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
        LinearLayout holdLyaout = (LinearLayout) tabIndicator.findViewById(R.id.hold_layout);
        holdLyaout.getLayoutParams().width = width;
        ((TextView) tabIndicator.findViewById(android.R.id.title)).setText(label);
        ((ImageView) tabIndicator.findViewById(android.R.id.icon)).setImageResource(Icon);
        return tabIndicator;
    }

    // Unregisters the given token through TNFirebaseMessagingService on a worker thread, behind a
    // cancelable progress dialog shown on the UI thread.
    class UnRegisterPushAsyncTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog sd = null;

        protected void onPreExecute() {
            sd = ProgressDialog.show(MainFrameActivity.this, "", getResources().getString(R.string.dialog_loading), true, true);

        }

        @Override
        protected Boolean doInBackground(String... params) {

            String deviceToken = params[0];
            return TNFirebaseMessagingService.unregisterPush(MainFrameActivity.this, deviceToken);
        }

        protected void onPostExecute(Boolean result) {
            sd.dismiss();
            // Boolean.TRUE.equals also treats a null result as failure; only a true result blanks
            // the saved district.
            if (!Boolean.TRUE.equals(result)) {
                Toast.makeText(getApplicationContext(), "取消推播失敗", Toast.LENGTH_LONG).show();
                return;
            }
            SharedPreferencesModal.saveSharedPreferences(MainFrameActivity.this, "district", "");
        }
    }

}
