package jp.co.belnonex.ten;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's TabHost stand-in adds tab indicators to the host itself and never hides a tab's
 * content; this empty shadow and {@link Spec} let Android's own TabHost and TabSpec run, as on a
 * device (robolectric.properties names both).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * Empty as well, so TabSpec also runs Android's own code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
