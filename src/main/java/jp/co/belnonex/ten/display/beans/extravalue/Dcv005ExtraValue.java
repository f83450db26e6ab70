/*
 * Carries one list row's identity between screens: list type, row id, detect date, picture name,
 * an action and a list position, stored under the key returned by getName. The values -1 and null
 * mean not set.
 */
package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

/**
 * 画面間のデータ渡しに使用するクラスです。
 */
public class Dcv005ExtraValue implements IExtraValue {

	// データ受け渡し用の名称
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv005Fragment";

	private byte listType = -1;
	private int rowId = -1;
	/**
	 * Boxed Long so that null can mean no detect date, separate from any numeric value.
	 */
	private Long detectDate = null;
	private String pictureName = null;

	private int action = -1;
	private int listPos = -1;

	public byte getListType() {
		return listType;
	}

	public void setListType(byte listType) {
		this.listType = listType;
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public Long getDetectDate() {
		return detectDate;
	}

	public void setDetectDate(Long detectDate) {
		this.detectDate = detectDate;
	}

	public String getPictureName() {
		return pictureName;
	}

	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getListPos() {
		return listPos;
	}

	public void setListPos(int listPos) {
		this.listPos = listPos;
	}

	/**
	 * Subclasses override this, so the storage key follows the runtime type.
	 */
	@Override
	public String getName() {
		return EXTRA_VALUE_NAME;
	}
}
