package tw.gov.melvaren.pro;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part, not the app's: under Robolectric on SDK 35, LocalActivityManager.startActivity
 * (ActivityGroup, TabActivity, base.EmptyActiveGroup) asks this class whether the intent is an SDK
 * sandbox activity, which fails for lack of a system context. No intent of this app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
