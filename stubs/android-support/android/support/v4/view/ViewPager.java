/*
 * Stand-in for android.support.v4.view.ViewPager (support library 25), written from the app's
 * callers: a ViewGroup showing its adapter's pages one at a time. setAdapter instantiates every
 * page at once, laid out side by side at the pager's size and scrolled so that only the current
 * page shows. setCurrentItem calls onPageSelected only when the page changes.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private final ArrayList<Object> mItems = new ArrayList<>();
	private PagerAdapter mAdapter;
	private int mCurItem;
	private OnPageChangeListener mListener;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			for (int i = 0; i < mItems.size(); i++) {
				mAdapter.destroyItem(this, i, mItems.get(i));
			}
		}
		mItems.clear();
		mAdapter = adapter;
		mCurItem = 0;
		scrollTo(0, 0);
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				mItems.add(adapter.instantiateItem(this, i));
			}
		}
		requestLayout();
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/** Pages are switched at once, whether smoothScroll or not. */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null || mItems.isEmpty()) {
			return;
		}
		item = Math.max(0, Math.min(item, mItems.size() - 1));
		if (item == mCurItem) {
			return;
		}
		mCurItem = item;
		scrollTo(item * getWidth(), 0);
		if (mListener != null) {
			// onPageScrolled and onPageScrollStateChanged are never called here; the library calls
			// them as pages scroll.
			mListener.onPageSelected(item);
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		// Padding is not taken off the page size here, unlike the library.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = positionOf(child) * width;
			child.layout(left, 0, left + width, b - t);
		}
		scrollTo(mCurItem * width, 0);
	}

	/** The page a child view belongs to, as the adapter tells. */
	private int positionOf(View child) {
		for (int i = 0; mAdapter != null && i < mItems.size(); i++) {
			if (mAdapter.isViewFromObject(child, mItems.get(i))) {
				return i;
			}
		}
		return 0;
	}
}
