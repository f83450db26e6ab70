/*
 * Stand-in for android.support.v4.widget.DrawerLayout (support library 25), written from the
 * app's callers: a framework FrameLayout whose children with a horizontal layout_gravity
 * (start, end, left, right) are drawers, hidden until openDrawer and hidden again by
 * closeDrawer. As in the library, the content view comes first and the drawers after it.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public LayoutParams(int width, int height, int gravity) {
			super(width, height, gravity);
		}
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (isDrawerView(child)) {
			child.setVisibility(View.INVISIBLE);
		}
	}

	public void openDrawer(View drawerView) {
		// Any view is shown here; the library throws for a view that is not a drawer.
		drawerView.setVisibility(View.VISIBLE);
	}

	public void closeDrawer(View drawerView) {
		drawerView.setVisibility(View.INVISIBLE);
	}

	public boolean isDrawerOpen(View drawer) {
		return drawer.getVisibility() == View.VISIBLE;
	}

	private static boolean isDrawerView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int gravity = lp instanceof FrameLayout.LayoutParams ? ((FrameLayout.LayoutParams) lp).gravity : 0;
		int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		return gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
				&& (horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT);
	}
}
