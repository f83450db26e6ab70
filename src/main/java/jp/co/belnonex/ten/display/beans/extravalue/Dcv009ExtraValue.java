package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

/**
 * 画面間のデータ渡しに使用するクラスです。
 */
public final class Dcv009ExtraValue implements IExtraValue {

	// データ受け渡し用の名称
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv009Fragment";
	/**
	 * Mode and contents stay null until set, so callers must check them before using either in a
	 * switch.
	 */
	private Mode mode = null;
	private ContentType contents = null;
	/**
	 * The four flags say which overlays go with the saved or shared content; all default to false.
	 */
	private boolean time = false;
	private boolean speed = false;
	private boolean accel = false;
	private boolean gps = false;

	/**
	 * @return Mode
	 */
	public Mode getMode() {
		return mode;
	}

	/**
	 * @param mode
	 *            Mode
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * @return contents
	 */
	public ContentType getContents() {
		return contents;
	}

	/**
	 * @param contents
	 *            contents
	 */
	public void setContents(ContentType contents) {
		this.contents = contents;
	}

	/**
	 * @return time
	 */
	public boolean isTime() {
		return time;
	}

	/**
	 * @param time
	 *            設定 time to set
	 */
	public void setTime(boolean time) {
		this.time = time;
	}

	/**
	 * @return speed
	 */
	public boolean isSpeed() {
		return speed;
	}

	/**
	 * @param speed
	 *            設定 speed to set
	 */
	public void setSpeed(boolean speed) {
		this.speed = speed;
	}

	/**
	 * @return accel
	 */
	public boolean isAccel() {
		return accel;
	}

	/**
	 * @param accel
	 *            設定 accel to set
	 */
	public void setAccel(boolean accel) {
		this.accel = accel;
	}

	/**
	 * @return gps
	 */
	public boolean isGps() {
		return gps;
	}

	/**
	 * @param gps
	 *            設定 gps to set
	 */
	public void setGps(boolean gps) {
		this.gps = gps;
	}

	/**
	 * @return 名称
	 */
	@Override
	public String getName() {
		return EXTRA_VALUE_NAME;
	}

	/**
	 * 保存／共有モード
	 */
	public enum Mode {
		/**
		 * SAVE writes the content to the device, and SHARE passes it to another app.
		 */
		SAVE, SHARE
	}

	/**
	 * コンテンツ種別
	 */
	public enum ContentType {
		/**
		 * 動画
		 */
		VIDEO,
		/**
		 * 静止画
		 */
		PHOTO,
		/**
		 * 地図
		 */
		MAP
	}
}
