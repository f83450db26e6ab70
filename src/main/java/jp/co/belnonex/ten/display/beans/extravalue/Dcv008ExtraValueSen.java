/*
 * Passes three short values (master, horizontal axis, direction) between screens under the key
 * EXTRA_VALUE_Dcv008Fragment; each starts at 0.
 */
package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

/**
 * 画面間のデータ渡しに使用するクラスです。
 */
public class Dcv008ExtraValueSen implements IExtraValue {

	// データ受け渡し用の名称
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv008Fragment";
	private short master = 0;
	private short horizontalAxis = 0;
	private short direction = 0;

	public short getMaster() {
		return master;
	}

	public void setMaster(short master) {
		this.master = master;
	}

	public short getHorizontalAxis() {
		return horizontalAxis;
	}

	public void setHorizontalAxis(short horizontalAxis) {
		this.horizontalAxis = horizontalAxis;
	}

	public short getDirection() {
		return direction;
	}

	public void setDirection(short direction) {
		this.direction = direction;
	}

	@Override
	public String getName() {
		return EXTRA_VALUE_NAME;
	}
}
