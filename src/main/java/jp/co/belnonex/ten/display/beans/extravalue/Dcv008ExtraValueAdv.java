package jp.co.belnonex.ten.display.beans.extravalue;

import jp.co.belnonex.ten.common.beans.IExtraValue;

/**
 * 画面間のデータ渡しに使用するクラスです。
 */
public class Dcv008ExtraValueAdv implements IExtraValue {

	// データ受け渡し用の名称
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv008FragmentAdv";
	/**
	 * Values default to false or zero until the settings screen fills them in.
	 */
	private boolean swAdvMode = false;
	/**
	 * A short holds the file count; callers must keep it within the short range.
	 */
	private short recordingFileCount = 0;
	private byte quality = 0;

	/**
	 * @return swAdvMode
	 */
	public boolean isSwAdvMode() {
		return swAdvMode;
	}

	/**
	 * @param swAdvMode
	 *            設定 swAdvMode to set
	 */
	public void setSwAdvMode(boolean swAdvMode) {
		this.swAdvMode = swAdvMode;
	}

	/**
	 * @return recordingFileCount
	 */
	public short getRecordingFileCount() {
		return recordingFileCount;
	}

	/**
	 * @param recordingFileCount
	 *            設定 recordingFileCount to set
	 */
	public void setRecordingFileCount(short recordingFileCount) {
		this.recordingFileCount = recordingFileCount;
	}

	/**
	 * @return quality
	 */
	public byte getQuality() {
		return quality;
	}

	/**
	 * @param quality
	 *            設定 quality to set
	 */
	public void setQuality(byte quality) {
		this.quality = quality;
	}

	/**
	 * @return 名称
	 */
	@Override
	public String getName() {
		return EXTRA_VALUE_NAME;
	}

}
