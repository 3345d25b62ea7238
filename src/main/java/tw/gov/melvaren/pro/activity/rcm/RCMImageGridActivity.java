/*
 * Shows the image grid by hosting RCMImageGridFragment in the activity's content view, passing it
 * the isIndependent flag read from the launching intent.
 */
package tw.gov.melvaren.pro.activity.rcm;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import tw.gov.melvaren.pro.util.bitmapfun.RCMImageGridFragment;

public class RCMImageGridActivity extends FragmentActivity {
	private static final String TAG = RCMImageGridActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stays false when the intent has no extras; getBoolean also returns false when the key is
		// absent.
		boolean isIndependent = false;
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			Log.i(TAG,"bundle is not null");
			isIndependent = bundle.getBoolean("isIndependent");
		} else {
			Log.i(TAG,"bundle is  null");
		}
		Log.e(TAG, "isIndependent = " + isIndependent);
		// On recreation the fragment manager restores the tagged fragment, so adding one only when
		// none exists avoids a second grid stacked on the first.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			final FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			final Fragment fragment = new RCMImageGridFragment();
			((RCMImageGridFragment)fragment).setIsIndependent(isIndependent);
			ft.add(android.R.id.content, fragment, TAG);
			ft.commit();
		}
	}
	
}
