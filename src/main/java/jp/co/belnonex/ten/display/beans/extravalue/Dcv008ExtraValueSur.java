package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

/**
 * 画面間のデータ渡しに使用するクラスです。
 */
public class Dcv008ExtraValueSur implements IExtraValue {

	// データ受け渡し用の名称
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv008FragmentSur";
	/**
	 * These parking-recording values default to false or zero until set.
	 */
	private boolean parkRec = false;
	private byte recMode = 0;
	/**
	 * Action time is stored as a short, while start and notice time are bytes; a value outside a
	 * byte's range wraps when cast.
	 */
	private short parkActionTime = 0;
	private byte parkStartTime = 0;
	private byte noticeTime = 0;
	/**
	 * The detect level is stored as a short.
	 */
	private short parkGDetectLevel = 0;

	/**
	 * @return parkRec
	 */
	public boolean isParkRec() {
		return parkRec;
	}

	/**
	 * @param parkRec
	 *            設定 parkRec to set
	 */
	public void setParkRec(boolean parkRec) {
		this.parkRec = parkRec;
	}

	/**
	 * @return recMode
	 */
	public byte getRecMode() {
		return recMode;
	}

	/**
	 * @param recMode
	 *            設定 recMode to set
	 */
	public void setRecMode(byte recMode) {
		this.recMode = recMode;
	}

	/**
	 * @return parkActionTime
	 */
	public short getParkActionTime() {
		return parkActionTime;
	}

	/**
	 * @param parkActionTime
	 *            設定 parkActionTime to set
	 */
	public void setParkActionTime(short parkActionTime) {
		this.parkActionTime = parkActionTime;
	}

	/**
	 * @return parkStartTime
	 */
	public byte getParkStartTime() {
		return parkStartTime;
	}

	/**
	 * @param parkStartTime
	 *            設定 parkStartTime to set
	 */
	public void setParkStartTime(byte parkStartTime) {
		this.parkStartTime = parkStartTime;
	}

	/**
	 * @return noticeTime
	 */
	public byte getNoticeTime() {
		return noticeTime;
	}

	/**
	 * @param noticeTime
	 *            設定 noticeTime to set
	 */
	public void setNoticeTime(byte noticeTime) {
		this.noticeTime = noticeTime;
	}

	/**
	 * @return parkGDetectLevel
	 */
	public short getParkGDetectLevel() {
		return parkGDetectLevel;
	}

	/**
	 * @param parkGDetectLevel
	 *            設定 parkGDetectLevel to set
	 */
	public void setParkGDetectLevel(short parkGDetectLevel) {
		this.parkGDetectLevel = parkGDetectLevel;
	}

	/**
	 * @return 名称
	 */
	@Override
	public String getName() {
		return EXTRA_VALUE_NAME;
	}

}
