/*
 * Full-screen tab screen with two tabs, inspection review and seepage records, each hosting
 * EmptyActiveGroup with extras that name the activity it should show. onCreate builds the tabs
 * first, then attaches click handlers that briefly switch to another tab before selecting the
 * clicked one, so even a tap on the current tab makes a real tab change. An optional "tab" extra
 * in the launching intent picks the start tab. The HOME key sends a finish broadcast and closes
 * this screen.
 */
package tw.gov.melvaren.pro.activity.sanpody;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.base.EmptyActiveGroup;

public class SanPoDyMainActivity extends TabActivity {
    private static final String TAG = "SanPoDyMainActivity";

    //圖磚選單
    TabHost tabHost;

    private String Select_x = "";
    private String Select_y = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tabhost);

        //圖磚
        tabHost = getTabHost();
        // Tabs must exist before the loop below, which reads the tab count and the tab widget
        // children.
        set_tainan_water_tabs(tabHost);

        //由按圖磚開啟Activity，而非由intent直接開的，首次構現時要重新載入資料
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            final int finalCount = i;
            tabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TabHost ignores setCurrentTab for the index already shown, so the handler
                    // first moves to a different tab, 1 when tab 0 is clicked and 0 otherwise, and
                    // then back to the clicked one, which forces the tab content to be shown
                    // again.
                    if (finalCount == 0) {
                        SanPoDyMainActivity.this.getTabHost().setCurrentTab(1);
                    } else {
                        SanPoDyMainActivity.this.getTabHost().setCurrentTab(0);
                    }
                    SanPoDyMainActivity.this.getTabHost().setCurrentTab(finalCount);
                }
            });
        }
        // Same trick on launch: going to tab 1 first means a requested tab 0 still counts as a
        // change; a missing "tab" key yields 0.
        if (getIntent().getExtras() != null) {
            this.getTabHost().setCurrentTab(1);
            this.getTabHost().setCurrentTab(getIntent().getExtras().getInt("tab"));
        } else {
            this.getTabHost().setCurrentTab(0);
        }
    }

    /**
     * The full-screen flag is set before the superclass call, while the window is being attached,
     * so the status bar stays hidden.
     */
    @Override
    public void onAttachedToWindow() {

        //隱藏狀態列
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onAttachedToWindow();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The broadcast carries action "tw.gov.melvaren.pro.activity.finish" with msg "exit" for
        // receivers listening for it, then this activity finishes; returning true consumes the
        // key, and all other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.e(TAG, "按了首頁~");


            Intent broadcastIntent_back = new Intent();
            broadcastIntent_back.setAction("tw.gov.melvaren.pro.activity.finish");
            broadcastIntent_back.putExtra("msg", "exit");
            sendBroadcast(broadcastIntent_back);
            finish();

            return true;
        } else {

            return super.onKeyDown(keyCode, event);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hsinspect_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //菜單圖磚
    private void set_tainan_water_tabs(TabHost th) {
        Resources res = getResources();
        Intent intent;
        Bundle bundle;
        //====================案件審查====================
        intent = new Intent().setClass(SanPoDyMainActivity.this, EmptyActiveGroup.class);
        bundle = new Bundle();

        // EmptyActiveGroup receives the class name to host under "fullclassName" and a display
        // name under "activityName", both read from string resources.
        bundle.putString("fullclassName", getResources().getString(R.string.SanPoDyInspect1Activity));
        bundle.putString("activityName", getResources().getString(R.string.SanPoDyInspect1ActivityName));
        intent.putExtras(bundle);    //記得把bundle塞給intent
        // CLEAR_TOP is set on each tab intent, and the tab tag and indicator label use the same
        // string.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //Spec
        th.addTab(th.newTabSpec(res.getString(R.string.sanpody_inspect_tap_name))
                .setIndicator(res.getString(R.string.sanpody_inspect_tap_name), res.getDrawable(R.drawable.icon_attention_s))
                .setContent(intent));

        //====================滲水記錄====================
        intent = new Intent().setClass(SanPoDyMainActivity.this, EmptyActiveGroup.class);
        bundle = new Bundle();

        // The second tab repeats the first tab's setup with the record activity's strings and the
        // same icon.
        bundle.putString("fullclassName", getResources().getString(R.string.SanPoDyRecordActivity));
        bundle.putString("activityName", getResources().getString(R.string.SanPoDyRecordActivityName));
        intent.putExtras(bundle);    //記得把bundle塞給intent
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //Spec
        th.addTab(th.newTabSpec(res.getString(R.string.sanpody_record_tap_name))
                .setIndicator(res.getString(R.string.sanpody_record_tap_name), res.getDrawable(R.drawable.icon_attention_s))
                .setContent(intent));

    }
}
