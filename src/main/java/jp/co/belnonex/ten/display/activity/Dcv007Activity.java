/*
 * Hosts the save-destination selection fragment with the dcv_none menu; any action-bar item,
 * including the enabled home icon, closes the screen.
 */
package jp.co.belnonex.ten.display.activity;

import android.view.Menu;
import android.view.MenuItem;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.fragments.Dcv007Fragment;

/**
 *
 * 保存先選択画面のActivityクラス
 *
 */
public class Dcv007Activity extends AbstractActivity {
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
		return new Dcv007Fragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dcv007;
	}

	@Override
	protected int getMenuId() {
		return R.menu.dcv_none;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Enabling the home button makes the icon selectable; its tap reaches
		// onOptionsItemSelectedEx like any other item.
		getActionBar().setIcon(R.drawable.ic_navigate_before_white_24dp);
		getActionBar().setHomeButtonEnabled(true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onOptionsItemSelectedEx(final MenuItem item) {
		// The id is read but discarded, so finish runs for every item.
		item.getItemId();

		finish();
	}

}
