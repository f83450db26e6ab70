/*
 * Hosts the camera main screen's fragment and caches it after creation so menu selections and
 * touches can be forwarded to it. On each resume it switches the action bar to a custom layout,
 * then calls initBackProcess.
 */
package jp.co.belnonex.ten.display.activity;

import android.app.ActionBar;
import android.view.MenuItem;
import android.view.MotionEvent;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.fragments.Dcv000Fragment;

/**
 * カメラメイン画面のアクティビティクラス
 *
 */
public final class Dcv000Activity extends AbstractActivity {

	/** フラグメント */
	private Dcv000Fragment fragmentDcv000 = null;

	@Override
	protected void initialize() {
		// The cast holds because createFragment returns a Dcv000Fragment; the field stays null
		// until this runs, and dispatchTouchEvent depends on it.
		fragmentDcv000 = (Dcv000Fragment) getFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActionBar bar = getActionBar();

		bar.setCustomView(R.layout.action_bar);
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so only the custom view
		// is shown.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		super.initBackProcess();
	}

	@Override
	protected AbstractFragment createFragment() {
		return new Dcv000Fragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dcv000;
	}

	@Override
	protected int getMenuId() {
		return R.menu.dcv_default;
	}

	@Override
	protected void onOptionsItemSelectedEx(final MenuItem item) {
		switch (item.getItemId()) {
		// Every menu item, whatever its id, is routed to pushMenuInfo.
		default:
			fragmentDcv000.pushMenuInfo();
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// The label is hidden on every touch before normal dispatch, so the touch still reaches
		// the views.
		fragmentDcv000.hideTransferLabel();
		return super.dispatchTouchEvent(ev);
	}
}
