/*
 * Carries one boolean flag between screens as an IExtraValue. getName always returns the fixed
 * EXTRA_VALUE_NAME.
 */
package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

public final class Dcv012ExtraValue implements IExtraValue {

	// データ受け渡し用の名称
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv012Fragment";
	/**
	 * true: the how-to is not shown again.
	 */
	private boolean checked = false;

	/**
	 * False until setChecked(true) is called.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String getName() {
		return EXTRA_VALUE_NAME;
	}
}
