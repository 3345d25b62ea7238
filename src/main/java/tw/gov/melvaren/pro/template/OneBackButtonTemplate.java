/*
 * Provides a base ActivityGroup for one_back_button_template screens. It adds optional bitmap
 * recycling and its own back-key navigation to the back button set up by setListener.
 * setBackActivity must run first, because it stores the screen to return to, its extras and the
 * recycle flag. On the back key it optionally recycles bitmaps, clears the parent's
 * empty_active_group container, and then either starts the configured StartActivity as a normal
 * activity or embeds the source screen through the parent's local activity manager. onKeyDown
 * consumes every key, and a broadcast whose "msg" extra is "exit" finishes the screen.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.util.BitmapUtil_cctv;
import tw.gov.melvaren.pro.util.PromptMsg;

public class OneBackButtonTemplate extends ActivityGroup
{
    private static final String TAG = OneBackButtonTemplate.class.getSimpleName();
    
    private String sourceFullClassName = "";
    private Bundle back_bundle = null;
    /**
     * Set only by setBackActivity; both the back-button click and the back key call
     * BitmapUtil_cctv.bitmap_recycle when it is true.
     */
    private boolean bitmap_recycle = false;	//回收圖片資源
    Bundle bundle = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_back_button_template);
        Log.i(TAG, "onCreate() final");
    }

    /**
     * Each call inflates layout_id with no parent and appends another child to ContentLayout.
     */
    public void setAbstractContentView(int layout_id)
    {
    	LinearLayout ContentLayout = (LinearLayout)findViewById(R.id.ContentLayout);
    	LayoutInflater linf = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	ContentLayout.addView(linf.inflate(layout_id, null));
    }

    /**
     * A String argument selects this overload, so the text goes into the Title view instead of the
     * window title.
     */
    public void setTitle(String title){
        TextView Title = (TextView)findViewById(R.id.Title);
        Title.setText(title);
    }

    public void setBackBtnTitle(String back_btn_title){
    	TextView backBtn = (TextView)findViewById(R.id.BackBtn);
    	backBtn.setText(back_btn_title);
    }

    /**
     * These getters return null if they run before setContentView has set up the template layout.
     */
    public Button getRefreshButton(){
    	Button refreshButton = (Button)findViewById(R.id.refreshButtonSelector);
    	return refreshButton;
    }

    public TextView getBackBtn(){
    	TextView backBtn = (TextView)findViewById(R.id.BackBtn);
    	return backBtn;
    }

    public LinearLayout getColumnNameLayout(){
    	LinearLayout columnNameLayout = (LinearLayout)findViewById(R.id.ColumnNameLayout);
    	return columnNameLayout;
    }

    /**
     * The click handler reads the bundle field when clicked, so the most recent setListener call
     * decides the extras for every back button wired through it.
     */
    public void setListener(TextView backBtn, final String className, final Bundle bundle){
    	this.bundle = bundle;
    	backBtn.setOnClickListener(new TextView.OnClickListener() {

            @Override
            public void onClick(View v) {
            	try {
            		//回收圖片資源
                    if(bitmap_recycle){
                    	BitmapUtil_cctv.bitmap_recycle();
                    }

                    // Needs an ActivityGroup parent whose window contains an empty_active_group
                    // LinearLayout; any cast or lookup failure is caught below and only logged.
                    LinearLayout root = (LinearLayout)((ActivityGroup)getParent()).getWindow().findViewById(R.id.empty_active_group);
                    root.removeAllViews();
                    // className must be fully qualified, or Class.forName throws and the catch
                    // logs it.
                    Intent intent = new Intent(v.getContext(),Class.forName(className));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtras(OneBackButtonTemplate.this.bundle);
                    // Starts the target under the shared id "SubBActivity" with CLEAR_TOP, so the
                    // parent's local activity manager starts it again, and embeds its decor view
                    // in place of the removed one.
                    View view = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("SubBActivity", intent).getDecorView();
                    root.addView(view);
                    // The cast holds because addView on the LinearLayout has just assigned
                    // LinearLayout parameters; both sizes are then set to fill the container.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.width = LinearLayout.LayoutParams.FILL_PARENT;
                    params.height = LinearLayout.LayoutParams.FILL_PARENT;
                    view.setLayoutParams(params);

                    //判斷是否有網路
                    if(!checkInternetConnection()){
			    	    // The warning is shown on the parent's context after navigation, so being
			    	    // offline does not stop the switch.
			    	    PromptMsg.show_error_msg(OneBackButtonTemplate.this.getParent(), OneBackButtonTemplate.this.getResources().getString(R.string.toast_network_error),true, true,false);
			        }
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
            }
        });
    }
    
    //判斷網路是否有連接
    public boolean checkInternetConnection()
    {
    	ConnectivityManager conManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
    	if(networkInfo != null){
    		return (networkInfo.isConnected());
    	}
    	return false;
    }

    //比對Activity, 是否需回收圖示
    public void setBackActivity(String sourceFullClassName, Bundle back_bundle, boolean bitmap_recycle)
    {
        this.sourceFullClassName = sourceFullClassName;
        this.back_bundle = back_bundle;
        this.bitmap_recycle = bitmap_recycle;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.i(TAG, "onKeyDown, keyCode=" + keyCode);

        // Only KEYCODE_BACK does any work; every other key reaches the final return without
        // action.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                Log.i(TAG, "onKeyDown() keyCode == KeyEvent.KEYCODE_BACK");
                try {
	            	if(bitmap_recycle){
	            		BitmapUtil_cctv.bitmap_recycle();
	                }
	
	                LinearLayout root = (LinearLayout)((ActivityGroup)getParent()).getWindow().findViewById(R.id.empty_active_group);
	                root.removeAllViews();
	
	                // If the name equals the StartActivity string resource, it is started as a
	                // normal activity with CLEAR_TOP and no extras, and the emptied container
	                // stays empty; any other name is embedded in the container like the click
	                // path.
	                if(sourceFullClassName.equals(getResources().getString(R.string.StartActivity))){
	                    Intent intent = new Intent();
	                    intent.setClass(this, Class.forName(sourceFullClassName));
	                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    startActivity(intent);
	                }else{
	                	Log.i(TAG, "sourceFullClassName=" + sourceFullClassName);
                        Intent intent = new Intent(this, Class.forName(sourceFullClassName));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // back_bundle comes from setBackActivity and is put into the intent for
                        // the embedded screen.
                        intent.putExtras(back_bundle);
	                    View view = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("SubBActivity", intent).getDecorView();
	                    root.addView(view);
	                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
	                    params.width = LinearLayout.LayoutParams.FILL_PARENT;
	                    params.height = LinearLayout.LayoutParams.FILL_PARENT;
	                    view.setLayoutParams(params);
	                }
                } catch (Exception e) {
					// Failures are only logged, for example a class name that Class.forName cannot
					// load or a parent without the container.
					Log.e(TAG, e.toString());
				}
                break;
        }
        // Returning true for every key means no key ever reaches super.onKeyDown, so the default
        // back handling never runs here.
        return true;
    }

	/**
	 * Finishes this activity when the "msg" extra equals "exit"; any other value is ignored.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent)
		{
            String message = intent.getStringExtra("msg");
            if (message.equals("exit"))
            {
            	finish();
            }
		}
    };

    private boolean receiverRegistered = false;

    @Override
    public void onResume()
    {
        super.onResume();
        if (receiverRegistered) return;
        // The receiver is registered for the finish action at the first resume, until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("tw.gov.melvaren.pro.activity.finish");
        registerReceiver(broadcastReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    protected void onDestroy()
    {
        if (receiverRegistered) unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

}
