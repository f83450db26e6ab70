/*
 * Plays the movies of one stored row full screen and hands the playing state back to the caller.
 * initialize reads the passed value, fixes or frees the orientation, and loads the row's one or
 * two movie paths from the database. It then starts the VideoView on the movie picked by the
 * passed index. onPrepared applies the passed seek position and play state, and onCompletion
 * chains from the first movie to the second. The back key, the close button and turning to
 * portrait all write the current index, position and play state into the passed value and set it
 * as the result.
 */
package jp.co.belnonex.ten.display.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.common.utils.DeviceOrientationEventHandler;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv005ExtraValueFull;

/***************************************************************************
 * [ファイル] Dcv005FragmentFull.java
 * [内容]
 * マルチメディアプレーヤの全画面表示クラス
 *
 **************************************************************************/
public final class Dcv005FragmentFull extends AbstractFragment
implements View.OnClickListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {

	/** メディア再生クラス */
	private VideoView videoView = null;

	/** 閉じるボタン */
	private ImageButton btnClose = null;

	/** 呼び元から渡された拡張値 */
	private Dcv005ExtraValueFull extraValue = null;

	/** 携帯の傾き変化を検知して、アクティビティの再表示を行うクラス */
	private DeviceOrientationEventHandler orientationHandler = null;

	/** 動画リスト */
	private List<String> movieList = new ArrayList<String>();

	/** 動画リストインデックス */
	private int idxMovie = 0;

	@Override
	protected void initialize() {
		this.extraValue = this.getExtraValue(
				"EXTRA_VALUE_Dcv005Fragment_full", Dcv005ExtraValueFull.class);

		// 全画面ボタン押下時は画面を横に固定化する
		this.getActivity().setRequestedOrientation(
				this.extraValue.isClickBtnFull()
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// 携帯の傾き変化を検知して、画面再描写処理を行うクラス
		this.orientationHandler = new DeviceOrientationEventHandler(
				this.getActivity(), DeviceOrientationEventHandler.Orientation.VERTICAL);
		// Stays enabled until onPause disables it.
		this.orientationHandler.enable();

		byte listType = this.extraValue.getListType();
		int rowId = this.extraValue.getRowId();

		// The row is matched on the SSID from WiFiDirectReceiver plus the passed list type and row
		// id, and only the first match is used.
		List<MovieInfoEntity> list = new MovieInfoDao(this.getActivity()).select(
				"ssid = ? and list_type = ? and row_id = ?", new String[]{
						WiFiDirectReceiver.getInstance().getSsid()
						, String.valueOf(listType), String.valueOf(rowId)});

		// Returning here leaves videoView and btnClose unset, so nothing plays and onKeyEventBack
		// hands the passed value back as it came.
		if(list.isEmpty()) {
			return;
		}

		// 対象項目のエンティティ
		MovieInfoEntity entity = list.get(0);

		this.movieList.add(entity.getFilePathMovie());
		if(entity.getFilePathMovie2() != null) {
			this.movieList.add(entity.getFilePathMovie2());
		}

		// The passed index selects from a list of one or two paths, so it must be 0, or 1 only
		// when the row has a second movie path.
		this.idxMovie = this.extraValue.getMovieIdx();
		String moviePath = this.movieList.get(this.idxMovie);

		// 動画再生のセットアップ
		this.videoView = (VideoView)this.getView().findViewById(R.id.video_view);
		this.videoView.setVideoURI(Uri.parse(moviePath));
		// Seeking and starting wait for onPrepared, because the player cannot seek before the URI
		// is prepared.
		this.videoView.setOnPreparedListener(this);
		this.videoView.setOnCompletionListener(this);
		this.videoView.setOnErrorListener(this);

		// コントローラーのセットアップ
		MediaController controller = new MediaController(this.getActivity());
		// The controller drives this VideoView and is placed over it, giving play, pause and seek
		// controls.
		controller.setMediaPlayer(this.videoView);
		controller.setAnchorView(this.videoView);
		controller.setEnabled(true);
		this.videoView.setMediaController(controller);

		// フォーカスセット
		this.videoView.requestFocus();

		this.btnClose = (ImageButton)this.getView().findViewById(R.id.btn_close);
		this.btnClose.setOnClickListener(this);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 元々縦向きレイアウトであるため縦向き状態を検知したら
		// 呼び元アクティビティに制御を戻す
		if(Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
			// The state is stored as result data before finish, so the caller receives the current
			// position.
			this.onKeyEventBack(null);
			this.getActivity().finish();
		} else {
			super.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv005_full;
	}

	@Override
	public boolean onKeyEventBack(KeyEvent event) {
		// With no stored row the player was never set up, and the passed values go back unchanged.
		if(this.videoView != null) {
			this.extraValue.setMovieIdx(this.idxMovie);
			// The position is the player's current time in milliseconds, and onPrepared later
			// seeks back to it.
			this.extraValue.setSeekIndex(this.videoView.getCurrentPosition());
			this.extraValue.setPlayStatus(this.videoView.isPlaying());
		}

		this.setResultData(this.extraValue);
		return false;
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		// Returning false marks the error as unhandled, so VideoView applies its own default error
		// handling.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Only the end of the first movie moves on; when the second, or a lone movie, ends,
		// playback simply stops.
		if(this.idxMovie == 0 && this.movieList.size() > 1) {
			this.idxMovie ++;

			// Resets the seek position and the play state so the second movie starts from 0 and
			// plays on when onPrepared runs, as the first one played to its end.
			this.extraValue.setSeekIndex(0);
			this.extraValue.setPlayStatus(true);
			String moviePath = this.movieList.get(this.idxMovie);
			this.videoView.setVideoURI(Uri.parse(moviePath));
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// On the first prepare this is the caller's position, for example 15000 ms resumes 15 s
		// in, while after onCompletion it is 0.
		mp.seekTo(this. extraValue.getSeekIndex());
		if(this.extraValue.isPlayStatus()) {
			mp.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the orientation callbacks while the screen is not in front.
		this.orientationHandler.disable();
	}

	@Override
	public void onDestroy() {

		this.videoView = null;
		this.btnClose = null;
		this.extraValue = null;
		this.orientationHandler = null;

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		case R.id.btn_close:

			// Treated like the back key, and then the activity is closed.
			this.onKeyEventBack(null);
			this.getActivity().finish();

			break;

		}
	}

}
