/*
 * Settings screen for adventure recording, with an on/off switch and a seek bar that picks 1 to
 * 100 files. It shows an estimated recording time and data size for that file count and the passed
 * quality. initialize reads the passed Dcv008ExtraValueAdv, then posts a task to the main looper
 * that looks up the views, fills them and only then registers listeners. The switch shows or hides
 * the seek bar and its labels, and moving the seek bar recalculates time and size. Back writes the
 * switch state and the file count (progress + 1) into the passed value, sets it as the result and
 * finishes the activity.
 */
package jp.co.belnonex.ten.display.fragments;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.math.BigDecimal;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv008ExtraValueAdv;

/***********************************************************************************
 * [ファイル名]		Dcv008FragmentAdv.java
 * [概要]		環境設定ドライブレコーダー視聴録設定画面Fragment
 *********************************************************************************/
public class Dcv008FragmentAdv extends AbstractFragment
	implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	/** 動画録画1ファイルのサイズ(MB) */
	private static final float VIDEO_RECORDING_SIZE = 36.0f;

	/** MegaByte→GigaByte変換係数 */
	private static final float PER_GIGABYTE = 1024f;

	/** 60秒(1分) */
	private static final float PER_MINUTES = 60f;

	/** アダルベンチュレコーダーファイル数最大 */
	private static final int MAX_ADVENTURE_RECORDING_FILECOUNT = 100;

	/** アダルベンチュレコーダファイル数最小 */
	private static final int MIN_ADVENTURE_RECORDING_FILECOUNT = 1;

	/** 画質(高画質：低圧縮率、長時間画質：高圧縮率)レベル */
	private class QualityLevel {
		/** 高画質 */
		private static final byte HIGHQUALITY = 0;

		/** 標準画質 */
		private static final byte STANDARDQUALITY = 1;

		/** 長時間画質 */
		private static final byte LONGTIMEQUALITY = 2;
	}

	/** 高画質時の録画時間（秒） */
	private static final int HIGH_QUALITY_RECORDING_TIME = 40;

	/** 標準画質時の録画時間（秒） */
	private static final int NORMAL_QUALITY_RECORDING_TIME = 52;

	/** 長時間画質時の録画時間（秒） */
	private static final int LONG_TIME_QUALITY_RECORDING_TIME = 79;

	/** 描写するActivity */
	private AbstractActivity activity = null;

	/** Handler */
	private Handler mainHandler = null;

	/** 親Viewに返す内容を格納 */
	private Dcv008ExtraValueAdv resultDataAdv = null;

	/** アドベンチャーモードのon/off用Switch */
	private Switch swAdvAdventureMode = null;

	/** ファイル数設定用のseekbar */
	private SeekBar seekAdvFileCount = null;

	/** データ容量 */
	private TextView txtAdvRecordingMemory = null;

	/** 録画できる時間（秒） */
	private TextView txtAdvRecordingTime = null;

	/** 容量割当←→ファイル数表示選択ラベル */
	private LinearLayout layoutAdvMemoryAllocate = null;

	/** 容量割当→選択ファイル数表示フラグSW */
	private LinearLayout layoutAdvMemoryLabel = null;

	/** 合計の容量割当 */
	private LinearLayout layoutAdvNote = null;

	/** 録画できる時間のラベル */
	private LinearLayout layoutAdvSeekLabel = null;

	/**
	 * The view fields stay null until the posted task runs, which is after this method returns.
	 */
	@Override
	protected void initialize() {

		// The Handler and activity are created once, but the passed value below is read again on
		// every call.
		if(this.activity == null) {
			this.mainHandler = new Handler(Looper.getMainLooper());
			this.activity = (AbstractActivity)this.getActivity();
		}
		this.resultDataAdv =
			this.getExtraValue("EXTRA_VALUE_Dcv008FragmentAdv",
					Dcv008ExtraValueAdv.class);

		// The posted task finds views through the activity and runs after initialize; onDestroy
		// drops it with removeCallbacksAndMessages if it is still pending.
		this.mainHandler.post(new Runnable() {

			@Override
			public void run() {
				Dcv008FragmentAdv.this.displayAdventureMode(); // アドバイザーンチャーモード動画設定
				Dcv008FragmentAdv.this.setCallbackHandler(); // コールバック設定
			}
		});
	}

	@Override
	public int getFragmentId() {
		// The layout is also used as a child row of the settings list.
		return R.layout.ften_custom_dcv008_row_child_adventure;
	}

	@Override
	public boolean onKeyEventBack(KeyEvent event) {
		// Back does the same as the menu back action: it sets the result and finishes.
		this.onClickMenuBack();
		return false;
	}

	@Override
	public void onDestroy() {
		// Drops the view references; the Handler is emptied and released below.
		this.activity = null;
		this.swAdvAdventureMode = null;
		this.seekAdvFileCount = null;
		this.txtAdvRecordingMemory = null;
		this.txtAdvRecordingTime = null;
		this.layoutAdvMemoryAllocate = null;
		this.layoutAdvMemoryLabel = null;
		this.layoutAdvNote = null;
		this.layoutAdvSeekLabel = null;

		// Handlerのインスタンス破棄
		this.mainHandler.removeCallbacksAndMessages(null);
		this.mainHandler = null;

		this.resultDataAdv = null;

		super.onDestroy();
	}

	/**
	 * アドバイザーンチャーモード動画設定
	 */
	private void displayAdventureMode() {
		this.swAdvAdventureMode =
			(Switch)this.getActivity().findViewById(R.id.sw_adv_mode);
		this.seekAdvFileCount =
			(SeekBar)this.getActivity().findViewById(R.id.seek_adventure);
		this.txtAdvRecordingTime = (TextView)this.getActivity().findViewById(R.id.txt_adv_time);
		this.txtAdvRecordingMemory =
				(TextView)this.getActivity().findViewById(
						R.id.txt_adv_memory);
		this.layoutAdvMemoryAllocate =
				(LinearLayout)this.getActivity().findViewById(R.id.layout_adv_memory_allocate);
		this.layoutAdvMemoryLabel =
				(LinearLayout)this.getActivity().findViewById(R.id.layout_adv_memory_label);
		this.layoutAdvNote =
				(LinearLayout)this.getActivity().findViewById(R.id.layout_adv_note);
		this.layoutAdvSeekLabel =
				(LinearLayout)this.getActivity().findViewById(R.id.layout_adv_seek_label);

		// アドベンチャーレコーダーON/OFF
		boolean isAdventureMode = this.resultDataAdv.isSwAdvMode();
		// No listener is registered yet at this point, so setting the switch does not fire
		// onCheckedChanged, and the visibility is applied directly a few lines below.
		this.swAdvAdventureMode.setChecked(isAdventureMode);

		// ファイル数
		short recordingFileCount = this.resultDataAdv.getRecordingFileCount();

		// ファイル数設定されていない時とEP値範囲外の時には、初期化とする
		final short iniFileCount = Dcv008FragmentAdv.MAX_ADVENTURE_RECORDING_FILECOUNT;
		// A count outside 1 to 100, for example 0 when none was set, falls back to the maximum of
		// 100.
		if(recordingFileCount < Dcv008FragmentAdv.MIN_ADVENTURE_RECORDING_FILECOUNT
				|| recordingFileCount > iniFileCount) {
			recordingFileCount = iniFileCount;

		}

		// SeekBarの位置は、ファイル数-1とする
		this.seekAdvFileCount.setProgress(recordingFileCount - 1);
		// The seek bar progress is the count minus 1, so progress 0 to 99 stands for 1 to 100
		// files.
		this.setAdventureModeOnOff(isAdventureMode);

		// The factor is the seconds per file at the chosen quality divided by 60. With standard
		// quality and 100 files it gives 52 / 60 × 100 = 86.67, shown as 87.
		float recordingTimeFactor;
		// 画質設定を取得
		byte quality = this.resultDataAdv.getQuality();
		// Unknown quality values fall back to standard, as in displayAdventureRecordingTime and on
		// the settings screen.
		switch(quality) {
		// Any quality value other than long-time or high uses the standard factor, matching
		// displayAdventureRecordingTime.
		case QualityLevel.STANDARDQUALITY:
		default:
			// 録画容量(MB)：分
			recordingTimeFactor = Dcv008FragmentAdv.NORMAL_QUALITY_RECORDING_TIME / Dcv008FragmentAdv.PER_MINUTES;
			break;
		case QualityLevel.LONGTIMEQUALITY:
			// 録画容量(MB)：分
			recordingTimeFactor = Dcv008FragmentAdv.LONG_TIME_QUALITY_RECORDING_TIME / Dcv008FragmentAdv.PER_MINUTES;
			break;
		case QualityLevel.HIGHQUALITY:
			// 録画容量(MB)：分
			recordingTimeFactor = Dcv008FragmentAdv.HIGH_QUALITY_RECORDING_TIME / Dcv008FragmentAdv.PER_MINUTES;
			break;
		}

		// 録画時間(秒)表示
		this.txtAdvRecordingTime.setText(
				String.valueOf(this.calcRecordingTime(recordingTimeFactor, recordingFileCount).intValue()));

		// 容量表示(GB)
		this.txtAdvRecordingMemory.setText(
				String.valueOf(this.calcRecordingSize(recordingFileCount)));
	}

	/**
	 * アドベンチャーモード設定ON OFF
	 * @param isAdventureMode アドベンチャーモードがON/OFF
	 */
	private void setAdventureModeOnOff(boolean isAdventureMode) {
		// アドベンチャーモードのon/off
		int visibility = View.GONE;
		if(isAdventureMode) {
			visibility = View.VISIBLE;
		}
		this.seekAdvFileCount.setVisibility(visibility);
		this.layoutAdvMemoryAllocate.setVisibility(visibility);
		this.layoutAdvMemoryLabel.setVisibility(visibility);
		this.layoutAdvNote.setVisibility(visibility);
		this.layoutAdvSeekLabel.setVisibility(visibility);
	}

	/**
	 * 録画時間計算
	 * @param recordingTimeFactor
	 * @param recordingFileCount
	 */
	private BigDecimal calcRecordingTime(float recordingTimeFactor, short recordingFileCount) {

		// The float product becomes a BigDecimal, and ROUND_UP at scale 0 raises any fraction: 40
		// / 60 × 100 = 66.67 becomes 67.
		BigDecimal ret = new BigDecimal(recordingTimeFactor * recordingFileCount);
		ret = ret.setScale(0, BigDecimal.ROUND_UP);

		return ret;
	}

	/**
	 * 容量計算
	 * @param recordingFileCount
	 * @return
	 */
	private double calcRecordingSize(short recordingFileCount) {

		// Size in GB is count × 36 MB / 1024, rounded up to 2 decimals: 100 files give 3.515625,
		// shown as 3.52, and 1 file gives 0.03515625, shown as 0.04.
		BigDecimal ret = new BigDecimal(
				recordingFileCount * Dcv008FragmentAdv.VIDEO_RECORDING_SIZE / Dcv008FragmentAdv.PER_GIGABYTE);
		ret = ret.setScale(2, BigDecimal.ROUND_UP);

		// Returned as a double, so String.valueOf drops trailing zeros in the display.
		return ret.doubleValue();
	}

	/**
	 * アドベンチャーモード時録画時間表示
	 * @param quality 画質設定
	 */
	private void displayAdventureRecordingTime(byte quality) {

		// The file count here comes from the seek bar (progress + 1), not from the passed value,
		// so the display follows the user's drag.
		float recordingTimeFactor;

		// 画質設定を取得
		switch(quality) {
		case QualityLevel.HIGHQUALITY:
			// 録画容量(MB)：分
			recordingTimeFactor = Dcv008FragmentAdv.HIGH_QUALITY_RECORDING_TIME / Dcv008FragmentAdv.PER_MINUTES;
			break;
		case QualityLevel.LONGTIMEQUALITY:
			// 録画容量(MB)：分
			recordingTimeFactor = Dcv008FragmentAdv.LONG_TIME_QUALITY_RECORDING_TIME / Dcv008FragmentAdv.PER_MINUTES;
			break;
		case QualityLevel.STANDARDQUALITY:
		default:
			// 録画容量(MB)：分
			recordingTimeFactor = Dcv008FragmentAdv.NORMAL_QUALITY_RECORDING_TIME / Dcv008FragmentAdv.PER_MINUTES;
			break;
		}

		// ファイル数
		short recordingFileCount = (short)(this.seekAdvFileCount.getProgress() + 1);

		// 録画時間(秒)表示
		this.txtAdvRecordingTime.setText(
				String.valueOf(this.calcRecordingTime(recordingTimeFactor, recordingFileCount).intValue()));

		// 容量表示(GB)
		this.txtAdvRecordingMemory.setText(
				String.valueOf(this.calcRecordingSize(recordingFileCount)));

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the adventure seek bar is handled, and changes made by the user or by code both
		// recalculate the display.
		switch(seekBar.getId()) {

		// アドベンチャーモードのファイル数の変更
		case R.id.seek_adventure:
			// アドバイザーターモード時録画時間表示
			this.displayAdventureRecordingTime(this.resultDataAdv.getQuality());
			// The quality always comes from the passed value, because this screen offers no way to
			// change it.
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 選択変更の対象を特定
		switch(buttonView.getId()) {

		// アドベンチャーモード時のON/OFF
		case R.id.sw_adv_mode:
			// Changes only what is visible; the switch state is written to the result only in
			// onClickMenuBack.
			this.setAdventureModeOnOff(isChecked);
			break;
		}
	}

	/**
	 * イベントハンドラを登録
	 */
	private void setCallbackHandler() {
		// Registered after displayAdventureMode has set the first values, so the initial setup
		// does not trigger these callbacks.
		this.swAdvAdventureMode.setOnCheckedChangeListener(this);
		this.seekAdvFileCount.setOnSeekBarChangeListener(this);
	}

	/**
	 * 戻る時に設定値を返して画面を終了する
	 */
	public final void onClickMenuBack() {

		// アドベンチャーモードのON/OFF
		this.resultDataAdv.setSwAdvMode(this.swAdvAdventureMode.isChecked());
		// ファイル数
		this.resultDataAdv.setRecordingFileCount((short)(this.seekAdvFileCount.getProgress() + 1));

		// データ返す
		this.setResultData(this.resultDataAdv);

		// Finishes the activity only after the result data has been set, so the caller receives
		// the updated values.
		this.activity.finish();
	}
}
