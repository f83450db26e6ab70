package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

/**
 * 画面間のデータ渡しに使用するクラスです。
 */
public class Dcv008ExtraValueSnd implements IExtraValue {

	// データ受け渡し用の名称
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv008FragmentSnd";
	/**
	 * Each field is a single byte, so only values from -128 to 127 fit.
	 */
	private byte action = 0;
	private byte operation = 0;
	private byte error = 0;
	/**
	 * detectG is stored as a byte like the other sound settings.
	 */
	private byte detectG = 0;

	/**
	 * @return action
	 */
	public byte getAction() {
		return action;
	}

	/**
	 * @param action
	 *            設定 action to set
	 */
	public void setAction(byte action) {
		this.action = action;
	}

	/**
	 * @return operation
	 */
	public byte getOperation() {
		return operation;
	}

	/**
	 * @param operation
	 *            設定 operation to set
	 */
	public void setOperation(byte operation) {
		this.operation = operation;
	}

	/**
	 * @return error
	 */
	public byte getError() {
		return error;
	}

	/**
	 * @param error
	 *            設定 error to set
	 */
	public void setError(byte error) {
		this.error = error;
	}

	/**
	 * @return detectG
	 */
	public byte getDetectG() {
		return detectG;
	}

	/**
	 * @param detectG
	 *            設定 detectG to set
	 */
	public void setDetectG(byte detectG) {
		this.detectG = detectG;
	}

	/**
	 * @return 名称
	 */
	@Override
	public String getName() {
		return EXTRA_VALUE_NAME;
	}

}
