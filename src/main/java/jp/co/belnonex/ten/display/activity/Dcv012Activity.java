/*
 * Hosts the how-to screen fragment with the dcv_none menu and, on each resume, chooses which
 * base-class setup to run from a stored app setting.
 */
package jp.co.belnonex.ten.display.activity;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.display.fragments.Dcv012Fragment;

/**
 *
 * 操作方法の画面
 *
 */
public class Dcv012Activity extends AbstractActivity {

	@Override
	protected void initialize() {
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new DAO rereads the setting on every resume; when getUndispHowTo is true
		// initBackProcess runs, otherwise setCallBackKeepAlive runs, never both.
		if (new AppSettingDao(this).select().getUndispHowTo()) {
			super.initBackProcess();
		} else {
			super.setCallBackKeepAlive();
		}
	}

	@Override
	protected AbstractFragment createFragment() {
		return new Dcv012Fragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dcv012;
	}

	@Override
	protected int getMenuId() {
		return R.menu.dcv_none;
	}
}
