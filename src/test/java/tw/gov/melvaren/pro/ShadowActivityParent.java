package tw.gov.melvaren.pro;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, not the app's: Robolectric's Activity shadow answers getParent() with a parent of its
 * own that only tests set, so a page that an ActivityGroup (base.EmptyActiveGroup, the templates) starts
 * through its LocalActivityManager would see no parent. Here it answers the parent that the framework
 * attached, as on a device.
 */
@Implements(Activity.class)
public class ShadowActivityParent extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
    }
}
