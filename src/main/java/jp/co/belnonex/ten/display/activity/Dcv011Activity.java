/*
 * Hosts Dcv011Fragment in the activity_dcv011 layout with the dcv_none menu; it adds no item
 * handling and on each resume calls initBackProcess after the superclass resume.
 */
package jp.co.belnonex.ten.display.activity;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.fragments.Dcv011Fragment;

/**
 *
 * Dcv011画面のActivityクラス
 *
 */
public class Dcv011Activity extends AbstractActivity {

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
		return new Dcv011Fragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dcv011;
	}

	@Override
	protected int getMenuId() {
		return R.menu.dcv_none;
	}
}
