/*
 * Hosts the video and photo display fragment and maps action-bar items onto it. The home item
 * closes the screen, save and share open the same options dialog in different modes, and any other
 * item calls pushMenuInfo.
 */
package jp.co.belnonex.ten.display.activity;

import android.view.Menu;
import android.view.MenuItem;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv009ExtraValue;
import jp.co.belnonex.ten.display.fragments.Dcv005Fragment;

/**
 *
 * 映像・写真表示画面のActivityクラス
 *
 */
public final class Dcv005Activity extends AbstractActivity {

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
		return new Dcv005Fragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dcv005;
	}

	@Override
	protected int getMenuId() {
		return R.menu.dcv005;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Setting the icon and enabling the home button makes the icon selectable, so its tap
		// arrives as android.R.id.home.
		getActionBar().setIcon(R.drawable.ic_navigate_before_white_24dp);
		getActionBar().setHomeButtonEnabled(true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onOptionsItemSelectedEx(final MenuItem item) {
		// Ids other than home, save and share fall to the last branch and call pushMenuInfo.
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.menu_save) {
			((Dcv005Fragment) getFragment()).openDialogShareOptions(Dcv009ExtraValue.Mode.SAVE);

		} else if (id == R.id.menu_share) {
			((Dcv005Fragment) getFragment()).openDialogShareOptions(Dcv009ExtraValue.Mode.SHARE);

		} else {
			((Dcv005Fragment) getFragment()).pushMenuInfo();
		}
	}
}
