/*
 * Puts a photo grid fragment over the whole screen. It adds FIImageGridFragment when the launching
 * intent's projectType extra is "3" and ImageGridFragment otherwise. The isIndependent extra,
 * false when there are no extras, is handed to whichever fragment is created.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import tw.gov.melvaren.pro.util.bitmapfun.FIImageGridFragment;
import tw.gov.melvaren.pro.util.bitmapfun.ImageGridFragment;

public class ImageGridActivity extends FragmentActivity {
	private static final String TAG="ImageGridActivity";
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

		// Skipping when a fragment with this tag already exists keeps a recreated activity, such
		// as after rotation, from stacking a second grid over the one the fragment manager
		// restored.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			// Fragment get tagged by TAG in the fragment manager
			// for later if we need a reference to it again
			final FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();			
			
			// A missing bundle, a missing key or any other value such as "1" falls through to the
			// default grid; calling equals on the literal avoids a null check on getString.
			if (bundle != null && bundle.containsKey("projectType") && ("3".equals(bundle.getString("projectType")))){
				FIImageGridFragment fragment = new FIImageGridFragment();
				fragment.setIsIndependent(isIndependent);
				ft.add(android.R.id.content,fragment, TAG);
				ft.commit();
				
			}else{
				
				ImageGridFragment fragment = new ImageGridFragment();
				fragment.setIsIndependent(isIndependent);
				ft.add(android.R.id.content, fragment, TAG);
				ft.commit();
				}
			
		}
		
	}
	
	

}
