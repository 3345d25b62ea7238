package tw.gov.melvaren.pro.activity.hsinspect;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.util.Locale;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.HSLocation;

public class HS81Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hs81);
		
		// Longitude goes into x and latitude into y; Locale.US keeps the number format fixed
		// whatever the device locale is. The location is read without a null check, so it must be
		// set before this activity starts.
		String url = String.format(Locale.US, "http://203.0.113.81/soap/index.php/send-coord?x=%s&y=%s",
				HSLocation.CURRENT_LOCATION.longitide, HSLocation.CURRENT_LOCATION.latitude);
		
		WebView webView = (WebView)findViewById(R.id.webView);
		webView.loadUrl(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_hs81, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed here without doing anything; other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
