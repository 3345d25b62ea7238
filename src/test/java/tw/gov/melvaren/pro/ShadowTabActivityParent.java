package tw.gov.melvaren.pro;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * The host's part, not the app's: ShadowActivityParent's getParent for TabActivity (MainFrameActivity), whose
 * TabHost is then the one of its layout, set up by the framework as on a device (Robolectric's TabHost shadow
 * still records the tabs and starts no tab activity).
 */
@Implements(TabActivity.class)
public class ShadowTabActivityParent extends ShadowActivityGroupParent {
}
