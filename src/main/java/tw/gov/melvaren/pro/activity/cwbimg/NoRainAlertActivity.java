/*
 * Shows one remote drought image inside the shared one-menu template, with the spinner row hidden
 * because this screen has nothing to choose. onCreate sets the layout, then init sets up the
 * WebView and the back target, then the menu and the top buttons are wired. onStart loads the
 * fixed HTML in webData every time the screen becomes visible. Refresh reloads the WebView, and
 * share sends the image address taken out of that same HTML.
 */
package tw.gov.melvaren.pro.activity.cwbimg;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Hashtable;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;

public class NoRainAlertActivity extends OneMenuOneSpinnerTemplate{
	private static final String TAG=NoRainAlertActivity.class.getSimpleName();;
	private MenuButton menubutton;
	private String activityName="";
	private String sourceFullClassName = "";
	private WebView theWV;
	/**
	 * getImageAddress finds the image address by searching this HTML for src=", so the snippet
	 * must keep that attribute with a closing quote.
	 */
	private String webData="<HTML><BODY> <img src=\"http://fhy.wra.gov.tw/mobile/v1/api/image/Drought\"/><br/></BODY></HTML>";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.getSpinnerRow().setVisibility(View.GONE);
		setMenuTitle(getResources().getString(R.string.NoRainAlertActivityName));
		// The layout must be set before init runs, because init looks up R.id.webview in it.
		setAbstractContentView(R.layout.web);

		init();
		initMenuButton();
		initRefreshButton();
	}
	
	private void initMenuButton(){
		menubutton = new MenuButton(this, false);
		Cursor MenuButtonCursor = menubutton.getMenuButtonList_by_type("cwb");
		String[] id        = new String[MenuButtonCursor.getCount()];
		String[] classname = new String[MenuButtonCursor.getCount()];
		String[] type      = new String[MenuButtonCursor.getCount()];
		String[] name      = new String[MenuButtonCursor.getCount()];
		MenuButtonCursor.moveToFirst();
		// Columns 0 to 3 are read in order as id, class name, type and name, so the query
		// must return them in that order; an empty cursor gives empty arrays and an empty menu.
		for(int i=0;i<MenuButtonCursor.getCount();i++){
			id[i]        = MenuButtonCursor.getString(0);
			classname[i] = MenuButtonCursor.getString(1);
			type[i]      = MenuButtonCursor.getString(2);
			name[i]      = MenuButtonCursor.getString(3);
			MenuButtonCursor.moveToNext();
		}
		MenuButtonCursor.close();
		menubutton.close();
		// The current menu title is handed to the adapter along with the four column arrays.
		MenuButtonCustomAdapter adapter_menu = new MenuButtonCustomAdapter(this, id, classname, type, name, getMenuTitle().getText().toString());
		// The popup is placed using the pop_x and pop_y_cwb dimensions, converted to whole pixels.
		this.setMenuButton(adapter_menu, (int)getResources().getDimension(R.dimen.pop_x), (int)getResources().getDimension(R.dimen.pop_y_cwb));
	}
	
	private void initRefreshButton(){

		getRefreshButton().setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Reloading shows the content most recently loaded by loadData in onStart.
				theWV.reload();
			}
		});
		
		getShareButton().setVisibility(View.VISIBLE);
		getShareButton().setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				openShareDialog();
			}
		});
	}
	
	public void init(){
		// Records this screen under the "which_now_activity" preference key.
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", getResources().getString(R.string.NoRainAlertActivity));

		theWV = (WebView) findViewById(R.id.webview);
		// Overview mode together with a wide viewport scales the page so the image fits the screen
		// width.
		theWV.getSettings().setLoadWithOverviewMode(true);
		theWV.getSettings().setUseWideViewPort(true);
		WebSettings webSettings = theWV.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		sourceFullClassName = getResources().getString(R.string.StartActivity);
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null) {
			activityName = bundle.getString("activityName");
		}
		Hashtable<String, String> h = new Hashtable<String, String>();
		h.put("activityName", "Start~");
		// Back always leads to the start activity, with activityName set to "Start~".
		setBackActivity(sourceFullClassName,BundleModal.CreateBundle(h));
	}
	
	@Override
    protected void onStart() {
        super.onStart();
		// Loading here rather than in onCreate means the image is fetched again each time the
		// screen comes back into view.
		theWV.loadData(webData, "text/html", "UTF-8");
    }
	
	public void openShareDialog(){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享網址");
		// The share intent carries the address of the shown image as its text.
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getImageAddress());
		startActivity(Intent.createChooser(sharingIntent, "分享網址"));
	}

	private String getImageAddress(){
		// indexOf gives the position of src=", and adding 5 skips those five characters. For <img
		// src="X"/>, start lands on X, and the substring runs up to the next quote, giving X.
		int start = webData.indexOf("src=\"") + 5;
		return webData.substring(start, webData.indexOf('"', start));
	}
}
