/*
 * Stand-in for android.support.v4.view.PagerAdapter (support library 25), written from the app's
 * callers: the pages of a ViewPager. As in the library, the ViewGroup-based instantiateItem and
 * destroyItem call the older View-based ones, which a subclass overrides if it does not
 * override the ViewGroup-based ones.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	public Object instantiateItem(ViewGroup container, int position) {
		return instantiateItem((View) container, position);
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		destroyItem((View) container, position, object);
	}

	/** @deprecated use {@link #instantiateItem(ViewGroup, int)} */
	@Deprecated
	public Object instantiateItem(View container, int position) {
		throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
	}

	/** @deprecated use {@link #destroyItem(ViewGroup, int, Object)} */
	@Deprecated
	public void destroyItem(View container, int position, Object object) {
		throw new UnsupportedOperationException("Required method destroyItem was not overridden");
	}
}
