/*
 * Reads isIndependent and Type from the launching intent's extras and adds one of three image grid
 * fragments to the content view, passing isIndependent to it through setIsIndependent. With no
 * extras, Type stays 0 and isIndependent is false, so no fragment is added.
 */
package tw.gov.melvaren.pro.activity.sanpody;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import tw.gov.melvaren.pro.util.bitmapfun.SanPoDyMDImageGridFragment;
import tw.gov.melvaren.pro.util.bitmapfun.SanPoDySWCBImageGridFragment;
import tw.gov.melvaren.pro.util.bitmapfun.SanPoDyoutlawImageGridFragment;

/**
 * Hosts one of the image grid fragments, chosen by the "Type" extra.
 *
 */

public class SanPoDyImageGridActivity extends FragmentActivity {
	private static final String TAG = SanPoDyImageGridActivity.class
			.getSimpleName();


    private int type=0;
    private boolean isIndependent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			Log.i(TAG, "bundle is not null");
			isIndependent = bundle.getBoolean("isIndependent");
			// getInt gives 0 when Type is absent and getBoolean gives false for a missing
			// isIndependent, so extras without these keys behave like no extras.
			type = bundle.getInt("Type");
		}else{
			Log.i(TAG, "bundle is  null");
			isIndependent = false;
		}
		Log.e(TAG,"isIndependent = "+isIndependent);
		// The fragment is tagged with TAG, so when the activity is recreated the fragment manager
		// already holds it and no second copy is added.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			// Only Type 1, 2 and 3 pick a fragment; any other value commits nothing and leaves the
			// screen empty.
			if(type == 1) {
				final SanPoDySWCBImageGridFragment fragment = new SanPoDySWCBImageGridFragment();
				fragment.setIsIndependent(isIndependent);
				ft.add(android.R.id.content, fragment, TAG);
				ft.commit();
			}else if(type == 2){
				final SanPoDyoutlawImageGridFragment fragment = new SanPoDyoutlawImageGridFragment();
				fragment.setIsIndependent(isIndependent);
				ft.add(android.R.id.content, fragment, TAG);
				ft.commit();
			}else if(type == 3){
				final SanPoDyMDImageGridFragment fragment = new SanPoDyMDImageGridFragment();
				fragment.setIsIndependent(isIndependent);
				ft.add(android.R.id.content, fragment, TAG);
				ft.commit();
			}

		}
	}
}
