/*
 * Stand-in for android.support.v4.widget.NestedScrollView (support library 25), written from the
 * app's callers: the framework's vertical ScrollView, reporting its scrolls to an
 * OnScrollChangeListener.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {
	public interface OnScrollChangeListener {
		void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
	}

	private OnScrollChangeListener mListener;

	public NestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScrollChange(this, l, t, oldl, oldt);
		}
	}
}
