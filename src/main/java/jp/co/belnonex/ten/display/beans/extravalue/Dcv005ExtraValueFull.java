/*
 * Extends the Dcv005 row payload with playback state: movie index, play flag, seek index and a
 * full-button flag. It stores under its own key, so it is kept apart from the plain Dcv005
 * payload.
 */
package jp.co.belnonex.ten.display.beans.extravalue;

public final class Dcv005ExtraValueFull extends Dcv005ExtraValue {

	// データ受け渡し用の名称
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv005Fragment_full";
	private int movieIdx = 0;
	private boolean playStatus = false;
	private int seekIndex = 0;
	private boolean clickBtnFull = false;

	public int getMovieIdx() {
		return movieIdx;
	}

	public void setMovieIdx(int movieIdx) {
		this.movieIdx = movieIdx;
	}

	public boolean isPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(boolean playStatus) {
		this.playStatus = playStatus;
	}

	public int getSeekIndex() {
		return seekIndex;
	}

	public void setSeekIndex(int seekIndex) {
		this.seekIndex = seekIndex;
	}

	public boolean isClickBtnFull() {
		return clickBtnFull;
	}

	public void setClickBtnFull(boolean clickBtnFull) {
		this.clickBtnFull = clickBtnFull;
	}

	/**
	 * Overrides getName; the static field only hides the parent's, so this override is what gives
	 * the object its own key.
	 */
	@Override
	public String getName() {
		return EXTRA_VALUE_NAME;
	}
}
