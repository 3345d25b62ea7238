/*
 * Shows one image-grid fragment, chosen by the caller's intent extras, in the activity's content
 * root. onCreate reads the Type number and the isIndependent flag, creates the matching fragment,
 * passes the flag to it and adds it under the activity's TAG to android.R.id.content. Types 1 to 8
 * each have their own fragment class.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import tw.gov.melvaren.pro.util.bitmapfun.HSDetentionpondImageGridFragment;
import tw.gov.melvaren.pro.util.bitmapfun.HSEmbankmentImageGridFragment;
import tw.gov.melvaren.pro.util.bitmapfun.HSFloodfacilitiesFragment;
import tw.gov.melvaren.pro.util.bitmapfun.HSGabionRevetmentImageGridFragment;
import tw.gov.melvaren.pro.util.bitmapfun.HSHybridDrainageImageGridFragment;
import tw.gov.melvaren.pro.util.bitmapfun.HSImageGridFragment;
import tw.gov.melvaren.pro.util.bitmapfun.HSPumpImageGridFragment;
import tw.gov.melvaren.pro.util.bitmapfun.HSSplashWallImageGridFragment;

public class HSImageGridActivity extends FragmentActivity {
    private static final String TAG = HSImageGridActivity.class.getSimpleName();
    /**
     * The grid kind, taken from the Type extra. It stays 0 when no extras are given, and 0 matches
     * no branch below.
     */
    private int type = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays false when the intent carries no bundle.
        boolean isIndependent = false;
        // bundle裡面存著參數isIndependent與Type
        Bundle bData = getIntent().getExtras();
        // Without extras both values keep their defaults, false and 0; with extras, a missing key
        // also gives false or 0.
        if (bData != null) {
            Log.i(TAG, "bundle is not null");
            // Bundle key值須一致否則錯誤
            isIndependent = bData.getBoolean("isIndependent");
            this.type = bData.getInt("Type");
        } else {
            Log.i(TAG, "bundle is  null");
        }

        Log.e(TAG, "isIndependent = " + isIndependent);

        // When the activity is recreated, the fragment manager brings back the fragment stored
        // under TAG, so this check keeps a second one from being added on top of it.
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Each type from 1 to 8 maps to one grid fragment, for example 3 gives
            // HSDetentionpondImageGridFragment and 8 gives HSHybridDrainageImageGridFragment. Any
            // other value adds nothing and leaves the screen empty.
            if(type==1){
            	HSImageGridFragment mainFragment = new HSImageGridFragment();
                mainFragment.setIsIndependent(isIndependent);
                ft.add(android.R.id.content, mainFragment, TAG);
                ft.commit();
            } else if(type==2){
            	HSPumpImageGridFragment mainFragment = new HSPumpImageGridFragment();
                mainFragment.setIsIndependent(isIndependent);
                ft.add(android.R.id.content, mainFragment, TAG);
                ft.commit();
            } else if(type==3){
            	HSDetentionpondImageGridFragment mainFragment = new HSDetentionpondImageGridFragment();
                mainFragment.setIsIndependent(isIndependent);
                ft.add(android.R.id.content, mainFragment, TAG);
                ft.commit();
            } else if(type==4){
            	HSFloodfacilitiesFragment mainFragment = new HSFloodfacilitiesFragment();
                mainFragment.setIsIndependent(isIndependent);
                ft.add(android.R.id.content, mainFragment, TAG);
                ft.commit();
            } else if(type==5){
            	HSEmbankmentImageGridFragment mainFragment = new HSEmbankmentImageGridFragment();
                mainFragment.setIsIndependent(isIndependent);
                ft.add(android.R.id.content, mainFragment, TAG);
                ft.commit();
            } else if(type==6){
            	HSSplashWallImageGridFragment mainFragment = new HSSplashWallImageGridFragment();
                mainFragment.setIsIndependent(isIndependent);
                ft.add(android.R.id.content, mainFragment, TAG);
                ft.commit();
            } else if(type==7){
            	HSGabionRevetmentImageGridFragment mainFragment = new HSGabionRevetmentImageGridFragment();
                mainFragment.setIsIndependent(isIndependent);
                ft.add(android.R.id.content, mainFragment, TAG);
                ft.commit();
            } else if(type==8){
            	HSHybridDrainageImageGridFragment mainFragment = new HSHybridDrainageImageGridFragment();
                mainFragment.setIsIndependent(isIndependent);
                ft.add(android.R.id.content, mainFragment, TAG);
                ft.commit();
            } 

        }
    }

}
