/*
 * Hosts a PPImageGridFragment as the whole screen, passing it the optional "isIndependent" extra,
 * which is false when absent. The fragment is added only when none with tag TAG exists, so
 * recreation reuses the restored fragment instead of adding a second one.
 */
package tw.gov.melvaren.pro.activity.ppinspect;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import tw.gov.melvaren.pro.util.bitmapfun.PPImageGridFragment;

public class PPImageGridActivity extends FragmentActivity {

    private static final String TAG = "PPImageGridActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isIndependentActivity = false;

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            Log.i(TAG,"bundle is not null");
            // A bundle without the key also yields false.
            isIndependentActivity = b.getBoolean("isIndependent");
        }
        else{
            Log.i(TAG,"bundle is  null");
        }

        Log.e(TAG, "isIndependent = "+isIndependentActivity);
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            final FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            final PPImageGridFragment fragment = new PPImageGridFragment();
            fragment.setIsIndependent(isIndependentActivity);
            ft.add(android.R.id.content, fragment, TAG);
            ft.commit();
        }
    }
}
