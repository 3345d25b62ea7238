/*
 * Shows a full-screen photo grid. It adds FIImageGridFragment when the projectType extra equals
 * "4" and HSImageGridFragment in every other case, and it forwards the isIndependent extra (false
 * if no extras arrive) to that fragment.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import tw.gov.melvaren.pro.util.bitmapfun.FIImageGridFragment;
import tw.gov.melvaren.pro.util.bitmapfun.HSImageGridFragment;

public class ImagehsGridActivity extends FragmentActivity {
	private static final String TAG="ImagehsGridActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean isIndependent = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Log.i(TAG, "bundle is not null");
			isIndependent= bundle.getBoolean("isIndependent");
		}else{
			Log.i(TAG, "bundle is  null");
		}
		
		Log.e(TAG, "isIndependent = " + isIndependent);

		// The tag lookup lets a fragment restored after a configuration change be reused instead
		// of adding a duplicate on top of it.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			// Fragment get tagged by TAG in the fragment manager
			// for later if we need a reference to it again
			final FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();			
			
			// Here "4" selects the FI grid, whereas ImageGridActivity tests for "3"; a null bundle
			// or an absent key gives the HS grid.
			if (bundle != null && bundle.containsKey("projectType") && ("4".equals(bundle.getString("projectType")))){
				
				FIImageGridFragment fragment = new FIImageGridFragment();
				fragment.setIsIndependent(isIndependent);
				ft.add(android.R.id.content,fragment, TAG);
				ft.commit();
			}else{
				
				HSImageGridFragment fragment = new HSImageGridFragment();
				fragment.setIsIndependent(isIndependent);
				ft.add(android.R.id.content, fragment, TAG);
				ft.commit();
			}		
		}
	
	}
}
