/*
 * Hosts Dcv008FragmentSnd with the dcv_none menu, so only the home icon enabled in
 * onCreateOptionsMenu is handled. Home is passed to the fragment's onClickMenuBack instead of
 * calling finish here.
 */
package jp.co.belnonex.ten.display.activity;

import android.view.Menu;
import android.view.MenuItem;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.fragments.Dcv008FragmentSnd;

/**
 *
 * 設定画面のActivityクラス
 *
 */
public class Dcv008ActivitySnd extends AbstractActivity {

	@Override
	protected void initialize() {
	}

	@Override
	protected void onResume() {
		super.onResume();

		super.initBackProcess();
	}

	@Override
	protected AbstractFragment createFragment() {
		return new Dcv008FragmentSnd();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dcv008_snd;
	}

	@Override
	protected int getMenuId() {
		return R.menu.dcv_none;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Makes the icon selectable so it arrives as android.R.id.home.
		getActionBar().setIcon(R.drawable.ic_navigate_before_white_24dp);
		getActionBar().setHomeButtonEnabled(true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onOptionsItemSelectedEx(final MenuItem item) {
		int id = item.getItemId();

		// Ids other than home are ignored.
		if (id == android.R.id.home) {
			((Dcv008FragmentSnd) getFragment()).onClickMenuBack();
		}

	}

}
