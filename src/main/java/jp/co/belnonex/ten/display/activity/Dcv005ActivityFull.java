/*
 * Hosts Dcv005FragmentFull in the activity_dcv005_full layout with the dcv_none menu; it adds no
 * item handling and on each resume only calls initBackProcess after the superclass resume.
 */
package jp.co.belnonex.ten.display.activity;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.fragments.Dcv005FragmentFull;

/**
 *
 * 映像・写真表示画面のActivityクラス
 *
 */
public class Dcv005ActivityFull extends AbstractActivity {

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
		return new Dcv005FragmentFull();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dcv005_full;
	}

	@Override
	protected int getMenuId() {
		return R.menu.dcv_none;
	}

}
