package tw.gov.melvaren.pro;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * The host's part, not the app's: ShadowActivityParent's getParent, for the ActivityGroups (base.EmptyActiveGroup
 * and the page templates, which are themselves pages inside a group). Robolectric's own ActivityGroup shadow is
 * not a ShadowActivityParent, so these would fail; their current activity is the framework's own.
 */
@Implements(ActivityGroup.class)
public class ShadowActivityGroupParent extends ShadowActivityParent {
}
