/*
 * Carries a password between screens as an IExtraValue. getName always returns the fixed
 * EXTRA_VALUE_NAME.
 */
package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

public final class Dcv000DialogExtraValue implements IExtraValue {

	// データ受け渡し用の名称
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv000DialogFragment";
	/**
	 * The password typed into the dialog.
	 */
	private String password = null;

	/**
	 * Null until setPassword is called.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getName() {
		return EXTRA_VALUE_NAME;
	}
}
