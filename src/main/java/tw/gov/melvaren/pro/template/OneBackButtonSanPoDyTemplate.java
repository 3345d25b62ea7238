/*
 * Provides a base ActivityGroup for screens built on the one_back_button_template frame: a title,
 * a back text button, a refresh button, a column-name row and a content area. These screens run
 * inside a parent ActivityGroup. setListener makes the back button replace whatever the parent
 * shows in its empty_active_group container with a named activity, started through the parent's
 * local activity manager under the id "SubBActivity". After switching, it checks connectivity and
 * shows an error prompt on the parent when no network is connected. The hardware back key is only
 * logged and then passed on. A broadcast whose "msg" extra is "exit" finishes the screen.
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
import tw.gov.melvaren.pro.util.PromptMsg;

public class OneBackButtonSanPoDyTemplate extends ActivityGroup
{
    private static final String TAG = OneBackButtonSanPoDyTemplate.class.getSimpleName();
    
    private String sourceFullClassName = "";
    private Bundle back_bundle = null;
    Bundle bundle = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_back_button_template);
        Log.i(TAG, "onCreate() final");
    }

    /**
     * Inflates with no parent and appends to ContentLayout, so every call adds one more view.
     */
    public void setAbstractContentView(int layout_id)
    {
    	LinearLayout ContentLayout = (LinearLayout)findViewById(R.id.ContentLayout);
    	LayoutInflater linf = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	ContentLayout.addView(linf.inflate(layout_id, null));
    }

    /**
     * Stores the screen to return to and its extras; the back button behaviour itself comes from
     * setListener.
     */
    public void setBackActivity(String sourceFullClassName, Bundle back_bundle)
    {
        this.sourceFullClassName = sourceFullClassName;
        this.back_bundle = back_bundle;
    }

    /**
     * Writes into the layout's Title view; a String argument selects this overload instead of
     * Activity.setTitle(CharSequence).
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
     * These getters return views from the template layout and return null if they run before
     * setContentView.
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
     * The click handler reads the bundle field when the click happens, not the bundle parameter,
     * so a later setListener call changes the extras for every back button wired earlier.
     */
    public void setListener(TextView backBtn, final String className, final Bundle bundle){
    	this.bundle = bundle;
    	backBtn.setOnClickListener(new TextView.OnClickListener() {

            @Override
            public void onClick(View v) {
            	try {
		        	// getParent() must be an ActivityGroup whose window holds an
		        	// empty_active_group LinearLayout; otherwise the cast or lookup fails, the
		        	// catch below logs it, and no screen is started.
		        	LinearLayout root = (LinearLayout)((ActivityGroup)getParent()).getWindow().findViewById(R.id.empty_active_group);
		        	// The old child is removed first so the container shows only the new screen.
		        	root.removeAllViews();
		        	// className must be a fully qualified class name; Class.forName throws
		        	// ClassNotFoundException otherwise, which the catch below logs.
		        	Intent intent = new Intent(v.getContext(),Class.forName(className));
		        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	
		        	intent.putExtras(OneBackButtonSanPoDyTemplate.this.bundle);
		        	// Reusing the id "SubBActivity" with FLAG_ACTIVITY_CLEAR_TOP makes the
		        	// parent's local activity manager start the target again rather than return an
		        	// existing instance kept under that id.
		        	View view = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("SubBActivity", intent).getDecorView();
		        	root.addView(view);
		        	// The cast works because addView on the LinearLayout root has just given the
		        	// view LinearLayout parameters; both dimensions are then forced to fill the
		        	// container.
		        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		        	params.width = LinearLayout.LayoutParams.FILL_PARENT;
		        	params.height = LinearLayout.LayoutParams.FILL_PARENT;
		        	view.setLayoutParams(params);
					
					// Connectivity is checked only after switching screens, so the switch still
					// happens when offline and only a prompt is added on the parent.
					if(!checkInternetConnection()){
				    	PromptMsg.show_error_msg(OneBackButtonSanPoDyTemplate.this.getParent(), OneBackButtonSanPoDyTemplate.this.getResources().getString(R.string.toast_network_error),true, true,false);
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
    	// Returns false when there is no active network, and otherwise reports whether that
    	// network is connected.
    	ConnectivityManager conManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
    	if(networkInfo != null){
    		return (networkInfo.isConnected());
    	}
    	return false;
    }

    /**
     * Has the same three arguments as the overload in OneBackButtonTemplate, but keeps only the
     * class name and bundle.
     */
    public void setBackActivity(String sourceFullClassName, Bundle back_bundle, boolean bitmap_recycle)
    {
        this.sourceFullClassName = sourceFullClassName;
        this.back_bundle = back_bundle;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.i(TAG, "onKeyDown, keyCode=" + keyCode);

        switch (keyCode)
        {
            // The back key is logged only; the call then falls through to super.onKeyDown, so the
            // default back handling still applies.
            case KeyEvent.KEYCODE_BACK:
                Log.i(TAG, "onKeyDown() keyCode == KeyEvent.KEYCODE_BACK");
                //Do nothing

                break;
        }
		return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Finishes this activity only when the "msg" extra equals "exit"; any other value is ignored.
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
        // Registers for the finish action at the first resume, until onDestroy, so a broadcast
        // with that action can close the screen while it runs.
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
