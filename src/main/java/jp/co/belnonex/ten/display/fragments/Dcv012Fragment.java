/*
 * Shows four instruction images in a ViewPager, with a page indicator and Prev, Next and "Got it"
 * buttons. The indicator's page-selected callback shows or hides the buttons according to the
 * current page. Both "Got it" and Back store a Dcv012ExtraValue with checked set to true as the
 * result data, then finish the activity. All views are created and wired once, on the first
 * initialize call.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv012ExtraValue;
import jp.co.belnonex.ten.display.view.custom.FtenCustomIndicatorView;

/**
 * Instruction pages shown in a pager.<br>
 */
public final class Dcv012Fragment extends AbstractFragment {

	/**
	 * Also acts as the initialized flag: a non-null value means the pager and buttons are already
	 * wired.
	 */
	private Activity context = null;
	private ViewPager viewPager = null;
	private FtenCustomIndicatorView indicator = null;
	private Button btnPrev = null;
	private Button btnNext = null;
	private Button btnGotit = null;

	@Override
	protected void initialize() {

		if (this.context == null) {
			this.context = getActivity();

			this.viewPager = (ViewPager) getView().findViewById(R.id.pager);
			this.viewPager.setAdapter(new ViewPagerAdapter(this.context));

			this.indicator = (FtenCustomIndicatorView) getView().findViewById(R.id.indicator);
			this.indicator.setViewPager(this.viewPager);
			this.indicator.setOnPageSelectedListener(new FtenCustomIndicatorView.OnPageSelectedListener() {
				@Override
				public void onPageSelected(final int position) {
					// Reads the pager's current item rather than the position argument. With 4
					// pages, end is 3: page 3 shows "Got it" and hides Next. Pages 0 to 2 show
					// Next, and Prev appears only on pages 1 and 2.
					int current = Dcv012Fragment.this.viewPager.getCurrentItem();
					int end = Dcv012Fragment.this.viewPager.getAdapter().getCount() - 1;

					// On the last page Prev keeps whatever visibility it had from the previous
					// page.
					if (current == end) {
						Dcv012Fragment.this.btnGotit.setVisibility(View.VISIBLE);
						Dcv012Fragment.this.btnNext.setVisibility(View.GONE);
					} else {
						Dcv012Fragment.this.btnGotit.setVisibility(View.GONE);
						Dcv012Fragment.this.btnNext.setVisibility(View.VISIBLE);
						Dcv012Fragment.this.btnPrev.setVisibility((current != 0) ? View.VISIBLE : View.GONE);
					}
				}
			});

			this.btnPrev = (Button) getView().findViewById(R.id.btn_prev);
			this.btnPrev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final int prev = Dcv012Fragment.this.viewPager.getCurrentItem() - 1;
					// On the first page prev is -1, so the click is ignored instead of moving out
					// of range.
					if (prev == -1) {
						return;
					}
					Dcv012Fragment.this.viewPager.setCurrentItem(prev, true);
				}
			});

			this.btnNext = (Button) getView().findViewById(R.id.btn_next);
			this.btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final int next = Dcv012Fragment.this.viewPager.getCurrentItem() + 1;
					// On the last page next equals the page count (4), so the click is ignored.
					if (next == Dcv012Fragment.this.viewPager.getAdapter().getCount()) {
						return;
					}
					Dcv012Fragment.this.viewPager.setCurrentItem(next, true);
				}
			});

			this.btnGotit = (Button) getView().findViewById(R.id.btn_got_it);
			this.btnGotit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					finish();
				}
			});
		}
	}

	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv012;
	}

	@Override
	public boolean onKeyEventBack(final KeyEvent keyEvent) {
		// Back acts like "Got it": it stores the checked result, finishes, and returns true.
		finish();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The result data is set before the activity is finished.
	 */
	private void finish() {
		Dcv012ExtraValue ext = new Dcv012ExtraValue();
		ext.setChecked(true);
		setResultData(ext);
		this.context.finish();
	}

	private final class ViewPagerAdapter extends PagerAdapter {

		/**
		 * The pages are built once in the constructor; instantiateItem adds these same instances
		 * to the pager and destroyItem removes them.
		 */
		private final ArrayList<ImageView> views = new ArrayList<ImageView>();

		public ViewPagerAdapter(final Activity context) {
			final int[] drawables = {
				 R.drawable.instruction_1
				,R.drawable.instruction_2
				,R.drawable.instruction_3
				,R.drawable.instruction_4
			};

			for (int res : drawables) {
				ImageView view = new ImageView(context);
				view.setImageResource(res);
				// FIT_START scales each image to fit and aligns it to the top-left of its page.
				view.setScaleType(ImageView.ScaleType.FIT_START);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				this.views.add(view);
			}
		}

		@Override
		public Object instantiateItem(final View container, final int position) {
			// The position indexes directly into views, from 0 to 3 for the four drawables.
			final ImageView view = this.views.get(position);
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(final View container, final int position, final Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			// Compares by identity, which works because each page object is the ImageView itself.
			return view == ((ImageView) object);
		}

		@Override
		public int getCount() {
			return this.views.size();
		}
	}
}
