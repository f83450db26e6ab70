/*
 * Hosts the camera settings fragment with the dcv008 menu. The home item closes the screen without
 * calling the fragment, while the done item hands control to the fragment's onClickMenuDone; other
 * ids are ignored.
 */
package jp.co.belnonex.ten.display.activity;

import android.view.Menu;
import android.view.MenuItem;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.fragments.Dcv008Fragment;

/**
 *
 * カメラの各種設定画面のActivityクラス
 *
 */
public class Dcv008Activity extends AbstractActivity {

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
		return new Dcv008Fragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dcv008;
	}

	@Override
	protected int getMenuId() {
		return R.menu.dcv008;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Enables the home icon so its tap arrives as android.R.id.home.
		getActionBar().setIcon(R.drawable.ic_navigate_before_white_24dp);
		getActionBar().setHomeButtonEnabled(true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onOptionsItemSelectedEx(final MenuItem item) {
		int id = item.getItemId();

		// Home finishes directly; only menu_done reaches the fragment.
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.menu_done) {
			((Dcv008Fragment) getFragment()).onClickMenuDone();
		}

	}

}
