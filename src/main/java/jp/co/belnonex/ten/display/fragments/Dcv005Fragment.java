/*
 * Plays back one or two recorded MP4 files for a list entry and keeps the speed, motion and time
 * labels, the seek bar and a Google Map marker in step with the playback position. refreshViews
 * loads the stored movie row, parses each file into per-second blocks of VideoFrame maps and picks
 * a start block. setVideoViewParams then binds a VideoView and MediaPlayer callbacks. onPrepared
 * starts a SyncMovieInfoToMapAsyncTask, whose progress callbacks post run() on the main thread,
 * and run() redraws labels and map whenever the block index changes. Next/previous buttons
 * download a neighbouring entry, store it in the movie table, then re-run initializeViews and
 * refreshViews on this same fragment. Share and save actions copy the movie, a video snapshot or a
 * map snapshot to external storage, then show an app chooser or a completion dialog once the media
 * scan finishes.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.AR;
import jp.co.belnonex.ten.api.beans.Event;
import jp.co.belnonex.ten.api.beans.MovieInfo;
import jp.co.belnonex.ten.api.common.utils.CardFileIoUtils;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.GetMovieData;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractDrawerFragment;
import jp.co.belnonex.ten.common.display.IAsyncTaskCallback;
import jp.co.belnonex.ten.common.mp4.Mp4FileParser;
import jp.co.belnonex.ten.common.mp4.beans.VideoConst;
import jp.co.belnonex.ten.common.mp4.beans.VideoFrame;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.common.utils.BitmapUtils;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.utils.DeviceOrientationEventHandler;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.activity.Dcv005Activity;
import jp.co.belnonex.ten.display.activity.Dcv005ActivityFull;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv005ExtraValue;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv005ExtraValueFull;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv009ExtraValue;
import jp.co.belnonex.ten.display.service.asynctask.SyncMovieInfoToMapAsyncTask;
import jp.co.belnonex.ten.display.utils.Const;
import jp.co.belnonex.ten.display.utils.DRCommunicationErrorHandlerUtils;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;
import jp.co.belnonex.ten.display.view.custom.Dcv005ThumbnailAdapter;
import jp.co.belnonex.ten.display.view.custom.FtenCustomFixedGridView;
import jp.co.belnonex.ten.display.view.custom.FtenCustomVideoView;
import jp.co.belnonex.ten.display.view.custom.FtenCustomVideoViewPagerAdapter;
import jp.co.belnonex.ten.display.view.custom.FtenCustomViewPager;
import jp.co.belnonex.ten.display.view.custom.ShareAppAdapter;
import jp.co.belnonex.ten.display.view.custom.ShareAppView;

/**
 * Serves as its own listener for map, clicks, seek bar, MediaPlayer events and the background
 * task, and as the Runnable posted to mainHandler, so each of these paths reads and writes the
 * same fields on the main thread.
 */
public final class Dcv005Fragment extends AbstractDrawerFragment
		implements OnMapReadyCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, Runnable,
		IAsyncTaskCallback<SyncMovieInfoToMapAsyncTask.Parameter, SyncMovieInfoToMapAsyncTask.Parameter, Void>{
	
	/**
	 * Divisor between milliseconds and the one-second blocks in videoFrames, and between the
	 * millisecond and second time values.
	 */
	private static final long MILLIS = 1000L;
	
	/**
	 * Milliseconds into a second at or below which run() still shows the previous block.
	 */
	private static final int ADJUST_TIME = 500;
	
	/**
	 * Divisor applied to the per-frame speed when the miles unit is selected.
	 */
	private static final double MPH = 1.609;
	/**
	 * Zoom used by initMapCameraPosition before any GPS fix is shown.
	 */
	private static final float CAMERA_ZOOM_INI = 2.0f;
	/**
	 * Any camera zoom below this value is replaced by CAMERA_ZOOM_DEF when the map follows a
	 * position, so a map still at CAMERA_ZOOM_INI jumps in to 17 on the first fix.
	 */
	private static final float CAMERA_ZOOM_BORDER = 10.0f;
	private static final float CAMERA_ZOOM_DEF = 17.0f;
	
	/**
	 * Animation length in milliseconds for every camera move.
	 */
	private static final int CAMERA_DURATION_TIME = 250;

	/**
	 * Latitude or longitude equal to this value marks a frame whose position must not move the map
	 * or replace dispGpsInfo.
	 */
	private static final double VOID_DEGREE = CommonUtils.convArcSec2Degree(
			new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff});
	/**
	 * Initial camera target used by initMapCameraPosition.
	 */
	private static final LatLng NORTH_AMERICA = new LatLng(50.8471, -104.5627);
	/**
	 * Milliseconds during which further next/previous clicks are ignored after one is accepted.
	 */
	private static final int LIST_CLICK_DELAYED = 1000;
	/** 再生状況の非活性化までの実行周回回数　 */
	private static final int VISIBLE_MAX_TIME = 8;
	/** 音声データフレームのID */
	private static final byte ID_VOICE_DATA = (byte) 0xAA;

	/**
	 * Milliseconds added to the event offset when computing the start position, so playback starts
	 * before the detected event.
	 */
	private static final int EVENT_BEFORE_TIME = -12000;

	/**
	 * Set only in onMapReady; every map path checks it or runs after the map has been delivered.
	 */
	private GoogleMap googleMap = null;
	/** 再生状況の非活性化実行周回カウンター  */
	private int timerVisibledVideoCtrl = 0;

	private LinearLayout videoCtrl = null;
	private FtenCustomVideoView videoView = null;
	private FtenCustomViewPager viewPager = null;
	
	private TextView txtTimeValue = null;
	private TextView txtSpeedValue = null;
	private TextView txtSpeedUnit = null;
	private TextView txtMotionValue = null;

	private SeekBar seekMovie = null;
	private ImageButton btnMoviePlay = null;
	private ImageButton btnMovieMaximize = null;
	private FtenCustomFixedGridView thumbnails = null;
	private TextView btnPrevLabel = null;
	private ImageView btnPrev = null;
	private TextView btnNextLabel = null;
	private ImageView btnNext = null;
	/** マップを現在位置に戻すボタン　 */
	private ImageView btnMyLocation = null;

	/**
	 * True until the first getStartBlock call after initializeViews; only then is the event-based
	 * start position used.
	 */
	private boolean init = true; 
	/** ムービーを解析済み情報  */
	private List<List<Map<Integer, VideoFrame>>> fileInfoList = null;
	/** 再生中ムービーに対する解析済み情報 */
	private List<Map<Integer, VideoFrame>> videoFrames = null;

	private SyncMovieInfoToMapAsyncTask bgTask = null;
	private Handler mainHandler = null;
	private AbstractActivity activity = null;

	/**
	 * Block index drawn by the last run(); a different index triggers a redraw.
	 */
	private int prevFrame = 0;
	private MarkerOptions mapMarker = null;
	private Dcv005ExtraValue exValue = null;
	private String fmtTime = null;
	private DeviceOrientationEventHandler orientationHandler = null;
	/** 再生中の動画ファイル */
	private String pathMovie = null;
	
	/**
	 * True for miles when the stored speed unit is null or 0, otherwise kilometres.
	 */
	private boolean isUnitMiles = true;
	/** 画面に表示中のムービーのデータベースエントリ。 */
	private MovieInfoEntity entity = null;
	/** 再生中の動画番号 */
	private int idxMovie = 0;
	/** 再生開始位置(ミリ秒) */
	private int posStart = 0;
	/**
	 * Values of the block last shown by updateLabels; createShareText reads them, so shared text
	 * matches what is on screen.
	 */
	private long dispDatetime = 0;
	private int dispSpeed = 0;
	private BigDecimal dispMotion = BigDecimal.ZERO;
	/**
	 * Last position that was not VOID_DEGREE, kept across blocks without GPS so the marker stays
	 * put.
	 */
	private LatLng dispGpsInfo = null;
	/**
	 * Camera position last set while following GPS; onClickBtnMyLocation returns the map to it.
	 */
	private CameraPosition nowCameraPos = null;
	
	/** マップアイコンの方向 */
	private VideoConst.IconId iconId = VideoConst.IconId.North;

	/** 動画ダウンロードの進捗情報 */
	private Dcv000Fragment.DownloadMovieInfo dlMovieInfo = null;
	
	/** 次へ・前へボタンの連打防止フラグ */
	private boolean isClickNextPrev = false;
	
	/** 最大化画面への遷移中か */
	private boolean onMaximize = false;
	/**
	 * One download function object shared by the request, the cancel button and the progress poll,
	 * so all three see the same transfer.
	 */
	private final GetMovieData funcGetMovie = new GetMovieData();

	// リスナー登録
	@Override
	protected void initialize() {
		// The layout is held in portrait; a rotation to landscape reported by
		// onConfigurationChanged opens the maximized player instead of rotating.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The orientation handler is enabled on every initialize call and disabled in onPause,
		// matching the fragment's visible lifetime.
		orientationHandler = new DeviceOrientationEventHandler(getActivity(),
				DeviceOrientationEventHandler.Orientation.HORIZONTAL);
		orientationHandler.enable();
		// mainHandler is null only on first setup and after onDestroy, so views and listeners are
		// bound once per fragment instance.
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
			activity = (AbstractActivity) getActivity();

			// The marker options are reused for every marker added later; only position and icon
			// change.
			mapMarker = new MarkerOptions();
			try{
				int idPicture = getIcon(iconId);
				mapMarker.icon(BitmapDescriptorFactory.fromResource(idPicture));
				mapMarker.anchor(0.5f, 0.5f);
				mapMarker.flat(true);
			}catch(Exception e){
				Log.w("Map Icon", e.getMessage());
			}
			
			fmtTime = getResources().getString(R.string.format_time);
			// 表示単位の取得
			Integer speedUnit = new AppSettingDao(getActivity()).select().getSpeedUnit();
			// Example: a stored unit of 1 selects kilometres; null or 0 selects miles.
			isUnitMiles = speedUnit == null || speedUnit == 0;

			txtTimeValue = (TextView) getView().findViewById(R.id.txt_time_value);
			txtSpeedValue = (TextView) getView().findViewById(R.id.txt_speed_value);
			txtSpeedUnit = (TextView) getView().findViewById(R.id.txt_speed_unit);
			txtMotionValue = (TextView) getView().findViewById(R.id.txt_motion_value);
			btnMoviePlay = (ImageButton) getView().findViewById(R.id.btn_movie_play);
			btnMovieMaximize = (ImageButton) getView().findViewById(R.id.btn_movie_maximize);
			thumbnails = (FtenCustomFixedGridView) getView().findViewById(R.id.thumbnails);
			btnPrevLabel = (TextView) getView().findViewById(R.id.btn_prev_label);
			btnPrev = (ImageView) getView().findViewById(R.id.btn_prev);
			btnNextLabel = (TextView) getView().findViewById(R.id.btn_next_label);
			btnNext = (ImageView) getView().findViewById(R.id.btn_next);
			videoCtrl = (LinearLayout) getView().findViewById(R.id.video_ctrl);
			seekMovie = (SeekBar) getView().findViewById(R.id.seek_movie);
			btnMyLocation = (ImageView) getView().findViewById(R.id.btn_my_location);

			txtSpeedUnit.setText(isUnitMiles ? R.string.dcv005_txt_speed_unit_milse
					: R.string.dcv005_txt_speed_unit_km);
			btnMoviePlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);

			btnMoviePlay.setOnClickListener(this);
			btnMovieMaximize.setOnClickListener(this);
			btnPrev.setOnClickListener(this);
			btnNext.setOnClickListener(this);
			seekMovie.setOnSeekBarChangeListener(this);
			btnMyLocation.setOnClickListener(this);
			
			// The map arrives asynchronously through onMapReady; until then googleMap stays null
			// and run() skips map updates.
			SupportMapFragment mapFragment =
					(SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
			if (mapFragment != null) {
				mapFragment.getMapAsync(this);
			}

			// exValue identifies the list row to play and is kept for refreshViews and for the
			// restore data built in onPause and onClickBtnMovieMaximize.
			exValue = getExtraValue("EXTRA_VALUE_Dcv005Fragment", Dcv005ExtraValue.class);
			initializeViews(exValue);
		}
	}
	
	/**
	 * Resets all per-movie state so a new entry loaded by moveActivityDcv005 starts clean,
	 * including init, which makes the next getStartBlock use the event-based start again.
	 */
	private void initializeViews(Dcv005ExtraValue exValue) {
		videoFrames = null;
		fileInfoList = null;
		prevFrame = 0;
		entity = null;
		idxMovie = 0;
		posStart = 0;
		dispDatetime = 0;
		dispSpeed = 0;
		dispMotion = BigDecimal.ZERO;
		dispGpsInfo = null;
		nowCameraPos = null;
		onMaximize = false;
		init = true;
		// The action bar title is the entry's detect date as formatted by CommonUtils.
		String msgDate = CommonUtils.getStringDate(getActivity(), exValue.getDetectDate());
		getActivity().getActionBar().setTitle(msgDate);

		// Position of the entry in the list decides which neighbour buttons work: First disables
		// next, Last disables previous, FirstAndLast disables both, and any other position enables
		// both.
		Const.ListPosType type = Const.ListPosType.getType(exValue.getListPos());
		switch (type) {
		case First:
			setEnableBtn(false, btnNext, btnNextLabel);
			setEnableBtn(true, btnPrev, btnPrevLabel);
			break;
		case Last:
			setEnableBtn(true, btnNext, btnNextLabel);
			setEnableBtn(false, btnPrev, btnPrevLabel);
			break;
		case FirstAndLast:
			setEnableBtn(false, btnNext, btnNextLabel);
			setEnableBtn(false, btnPrev, btnPrevLabel);
			break;
		default:
			setEnableBtn(true, btnNext, btnNextLabel);
			setEnableBtn(true, btnPrev, btnPrevLabel);
			break;
		}

		// Opening an entry marks its stored rows as checked.
		updateCheckState(exValue);

	}

	/**
	 * Disabled buttons keep their place but are drawn at half opacity together with their labels.
	 */
	private void setEnableBtn(boolean enable, ImageView img, TextView label) {
		if (enable) {
			img.setEnabled(true);
			ViewCompat.setAlpha(img, 1.0f);
			ViewCompat.setAlpha(label, 1.0f);
		} else{
			img.setEnabled(false);
			ViewCompat.setAlpha(img, 0.5f);
			ViewCompat.setAlpha(label, 0.5f);
		}
	}

	/**
	 * チェックステートの更新。
	 * 
	 * @param exValue
	 */
	private void updateCheckState(Dcv005ExtraValue exValue) {
		// Rows are found by SSID, detect date and picture name, and each is written back keyed by
		// SSID, list type and row id with check state 1; no match means nothing is written.
		long detectDate = exValue.getDetectDate();
		String pictureName = exValue.getPictureName();
		MovieInfoDao dao = new MovieInfoDao(getActivity());
		List<MovieInfoEntity> entities = dao.select(
				"ssid = ? and detect_date = ? and picture_name = ?",
				new String[] { WiFiDirectReceiver.getInstance().getSsid(),
						String.valueOf(detectDate), pictureName });
		if (entities.isEmpty()) {
			return;
		}

		for (MovieInfoEntity movieInfoEntity : entities) {
			movieInfoEntity.setCheckState(1);
			String[] args = new String[] { movieInfoEntity.getSsid(),
					String.valueOf(movieInfoEntity.getListType()),
					String.valueOf(movieInfoEntity.getRowId()) };
			dao.update(movieInfoEntity, "ssid = ? and list_type = ? and row_id = ?", args);
		}
	}

	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv005;
	}

	@Override
	public boolean onKeyEventBack(KeyEvent event) {
		// Back closes the drawer when it is open and reports the key as handled; otherwise the
		// activity handles it.
		if (isDrawerOpen()) {
			pushMenuInfo();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// exValue is null only after onDestroy or before initialize, so resuming without an entry
		// skips the reload.
		if(exValue != null){
			refreshViews();
		}
	}

	/**
	 * 表示内容の更新。
	 */
	private void refreshViews() {

		// Rebuilds the whole player from the stored row: parse files, create the pager, choose the
		// file and start block, then prepare the video.
		byte listType = exValue.getListType();
		int rowId = exValue.getRowId();

		MovieInfoDao dao = new MovieInfoDao(getActivity());
		List<MovieInfoEntity> entities = dao.select(
				"ssid = ? and list_type = ? and row_id = ?",
				new String[] { WiFiDirectReceiver.getInstance().getSsid(),
						String.valueOf(listType), String.valueOf(rowId) });
		// Without a stored row for the current SSID, list type and row id, nothing is loaded and
		// the previous views stay as they were.
		if (entities.isEmpty()) {
			return;
		}

		entity = entities.get(0);
		// 動画ファイルの解析
		fileInfoList = new ArrayList<List<Map<Integer, VideoFrame>>>();
		// The first file is always parsed; the second only when a second path is stored, so
		// fileInfoList holds one or two entries, and an entry is null when parsing failed.
		fileInfoList.add(parseMp4File(entity.getFilePathMovie()));
		if (!TextUtils.isEmpty(entity.getFilePathMovie2())) {
			fileInfoList.add(parseMp4File(entity.getFilePathMovie2()));
		}
		
		// A new adapter is set on each refresh, so the video views are recreated for the current
		// entity.
		viewPager = (FtenCustomViewPager) getView().findViewById(R.id.pager_video);
		FtenCustomVideoViewPagerAdapter adapter =
				new FtenCustomVideoViewPagerAdapter(getActivity(), entity);
		viewPager.setAdapter(adapter);
		// Swiping to a page switches to that file from its start without reusing the previous
		// file's position.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int idx) {
				videoView.pause();
				idxMovie = idx;
				videoFrames = fileInfoList.get(idx);
				posStart = 0;
				setVideoViewParams(idxMovie);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}});

		// 最大化画面から戻った場合は、遷移直前の再生状況に復旧。
		Dcv005ExtraValueFull result = getResultData(EXTRA_VALUE_FULL, Dcv005ExtraValueFull.class);

		// 再生対象エントリ
		idxMovie = entity.getFileIndex();
		
		// Seek position restored from the maximized screen or a pause; 0 when nothing was stored.
		int idxSeek = 0;
		if(result != null){
			idxMovie = result.getMovieIdx();
			idxSeek = result.getSeekIndex();
		}

		// A stored file index larger than the number of parsed files falls back to the first file,
		// for example index 1 with only one file.
		if (fileInfoList.size() - 1 < idxMovie) {
			idxMovie = 0;
		}

		List<Map<Integer, VideoFrame>> videoBlocks = fileInfoList.get(idxMovie);
		// A file that failed to parse, or has no blocks, skips the label update.
		if(videoBlocks != null && !videoBlocks.isEmpty()){
			Map<Integer, VideoFrame> block = getStartBlock(result, videoBlocks, idxSeek, idxMovie);
			updateLabels(block.values());
		}

		// idxMovie may have been changed by getStartBlock, so videoFrames and the video are chosen
		// after it.
		videoFrames = fileInfoList.get(idxMovie);
		setVideoViewParams(idxMovie);
	}

	/**.
	 * 開始ブロックを取得。
	 * 
	 * @param result 最大化画面からの復帰の場合の値。
	 * @param videoBlocks ブロック。
	 * @param idxSeek シーク位置。
	 * @param idxMovie ムービー位置。
	 * @return 開始ブロック位置。
	 */
	private final Map<Integer, VideoFrame> getStartBlock(Dcv005ExtraValueFull result, 
			final List<Map<Integer, VideoFrame>> videoBlocks, int idxSeek,
			int idxMovie) {
		
		// Returns the block to show first and sets posStart as a side effect; onPrepared later
		// seeks to posStart, so both must describe the same moment.
		try{
			// Only the first load of a detected event, not a restore, starts near the event;
			// parking recordings start at 0.
			if (init && result == null && entity.getEventType()
					== jp.co.belnonex.ten.api.constants.Const.EventType.DETECT.getValue()) {
				if (entity.getTriggerType()
						== jp.co.belnonex.ten.api.constants.Const.TriggerTypes.PARKING_REC.getValue()) {
					posStart = 0;
					return videoBlocks.get(0);
				} else {
					// Example: first frame timestamp 100000, event timestamp 130000 gives 130000 -
					// 100000 - 1000 - 12000 = 17000, so posStart is 17000 and block 17 is
					// returned.
					long start = videoBlocks.get(0).values().iterator().next().getTimestamp();
					posStart = (int) (entity.getEventTimestamp() - start - MILLIS + EVENT_BEFORE_TIME);
					// A negative offset truncates toward zero or below and is clamped to block 0.
					int i = (int) (posStart / MILLIS);
					if (i < 0) {
						i = 0;
					}

					if (idxMovie == 0) {
						List<Map<Integer, VideoFrame>> firstBlocks = fileInfoList.get(0);
						this.idxMovie = 0;
						return firstBlocks.get(i);
					} else {
						// When the event lies before the second file starts, playback moves to the
						// first file at a position counted back from that file's end.
						if (posStart < 0) {
							List<Map<Integer, VideoFrame>> firstBlocks = fileInfoList.get(0);
							posStart = calcPosition(posStart, firstBlocks);
							this.idxMovie = 0;
							return firstBlocks.get(i);
						} else {
							// Otherwise the second file is kept and idxMovie is set to 1.
							this.idxMovie = 1;
							return videoBlocks.get(i);
						}
					}
				}
			} else {
				// 遷移元Fragment復帰用のコード。
				posStart = idxSeek;
				
				// Example: a restored position of 10000 with 10 blocks gives index 10, which is
				// lowered to 9, the last block.
				int idx = (int) (posStart / MILLIS);
				if(videoBlocks.size() == idx){
					idx--;
				}
				return videoBlocks.get(idx);
			}
		}catch(Exception e){
			// Any failure, such as an index beyond the block list, falls back to block 0 at
			// position 0.
			Log.w(getClass().getSimpleName(), e);

			posStart = 0;
			return videoBlocks.get(0);
		}finally{
			// Cleared in every path so later refreshes of the same entry use the restore branch.
			init = false;
		}
	}
	
	/**
	 * 再生位置の調整。
	 * 
	 * @param posStart 再生開始秒。
	 * @param videoBlocks 動画の検出結果。
	 * @return 補正後の再生開始秒。
	 */
	private final int calcPosition(int posStart,
			final List<Map<Integer, VideoFrame>> videoBlocks) {
		// Returns the span of the file from its first to its last frame timestamp plus the
		// negative offset, clamped at 0. Example: timestamps from 0 to 60000 with posStart -3000
		// give 57000.
		Map<Integer, VideoFrame> first = videoBlocks.get(0);
		Map<Integer, VideoFrame> last = videoBlocks.get(videoBlocks.size() - 1);
		VideoFrame[] videoFramesFirst = first.values().toArray(new VideoFrame[first.values().size()]);
		VideoFrame[] videoFramesLast = last.values().toArray(new VideoFrame[last.values().size()]);
		long videoStart = videoFramesFirst[0].getTimestamp();
		long videoEnd = videoFramesLast[videoFramesLast.length - 1].getTimestamp();
		int position = (int) (videoEnd - videoStart + posStart);
		return position >= 0 ? position : 0;
	}
	
	@Override
	public void onPause() {
		// Leaving for the maximized screen stores its own state in onClickBtnMovieMaximize. Only
		// other exits record a paused restore point here.
		if(!onMaximize){
			// Playback is paused through the button handler so the icon is updated too, and the
			// recorded play state is false.
			if (videoView.isPlaying()) {
				onClickBtnMoviePlay();
			}
			
			Dcv005ExtraValueFull result = new Dcv005ExtraValueFull();
			// 復旧に必要な変数を保持。
			result.setListType(exValue.getListType());
			result.setRowId(exValue.getRowId());
			result.setDetectDate(exValue.getDetectDate());
			result.setPictureName(exValue.getPictureName());
			result.setMovieIdx(idxMovie);
			// The position is read here, before stopPlayback below releases the player.
			result.setSeekIndex(videoView.getCurrentPosition());
			result.setPlayStatus(false);

			Intent data = new Intent();
			data.putExtra(result.getName(), result);
			
			// The restore data is handed to onResult under this fragment's id, for the next
			// refreshViews and onPrepared to read.
			onResult(getFragmentId(), 0, data);
		}
		// Cleared here so the next pause records its own restore point unless another maximize
		// starts.
		onMaximize = false;
		
		if (videoView != null) {
			videoView.stopPlayback();
		}
		// The sync task is cancelled so no further run() posts arrive for the stopped player.
		if (bgTask != null) {
			bgTask.cancel(true);
		}
		
		orientationHandler.disable();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Stored restore data is discarded so a new instance does not resume this one's position.
		removeResultData();

		googleMap = null;
		videoCtrl = null;
		videoView = null;
		txtTimeValue = null;
		txtSpeedValue = null;
		txtMotionValue = null;
		seekMovie = null;
		btnMoviePlay = null;
		btnMovieMaximize = null;
		thumbnails = null;
		btnPrevLabel = null;
		btnPrev = null;
		btnNextLabel = null;
		btnNext = null;
		videoFrames = null;
		bgTask = null;
		// A null mainHandler makes initialize bind views again and stops onProgressUpdate from
		// posting.
		mainHandler = null;
		activity = null;
		mapMarker = null;
		exValue = null;
		fmtTime = null;
		orientationHandler = null;
		entity = null;
		dispMotion = null;
		dispGpsInfo = null;
		iconId = null;
		dlMovieInfo = null;

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape opens the maximized player, with manually false, and skips super; other
		// orientations go to super.
		switch (newConfig.orientation){
		case Configuration.ORIENTATION_LANDSCAPE:
			onClickBtnMovieMaximize(false);
			return;
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		default:
			break;
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * ファイルパースの実行
	 * 
	 * @param mp4Path ファイルパス。
	 * @return ビデオフレームエストリ。
	 */
	private final List<Map<Integer, VideoFrame>> parseMp4File(String mp4Path) {
		// Returns the per-second list of frame maps for one file, or null if the file cannot be
		// read; the parser is closed in every case.
		Mp4FileParser parser = new Mp4FileParser();
		try {
			parser.parse(mp4Path);
			return parser.getVideoFrameList();
		} catch (IOException e) {
			Log.e("Dcv005Frag#parseMp4File", e.getMessage(), e);
			return null;
		} finally {
			parser.close();
		}
	}
	
	/**
	 * 対象ムービーの再生準備
	 * 
	 * @param idxMovie
	 */
	private final void setVideoViewParams(int idxMovie) {
		// The previous file's playback is stopped before the views are rebound to the newly chosen
		// file.
		if(videoView != null){
			videoView.stopPlayback();
		}

		// The thumbnail grid is rebuilt with the chosen file index and is given the pager, so a
		// thumbnail can switch pages.
		Dcv005ThumbnailAdapter adapter = new Dcv005ThumbnailAdapter(
				getActivity(), entity, thumbnails, viewPager, idxMovie);
        thumbnails.setAdapter(adapter);
        
		FtenCustomVideoViewPagerAdapter pagerAdapter = (FtenCustomVideoViewPagerAdapter) viewPager.getAdapter();
		// Each pager page owns its own VideoView; this fragment's callbacks are attached to the
		// page's view for the chosen file.
		videoView = pagerAdapter.getVideoView(idxMovie);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		// Index 0 plays the first stored path; any other index plays the second.
		pathMovie = idxMovie == 0 ? entity.getFilePathMovie() : entity.getFilePathMovie2();
		videoView.setVideoURI(Uri.parse(pathMovie));
	}
	
	/**
	 * ラベルの更新を行う。
	 * 
	 * @param videoFrames
	 */
	private final void updateLabels(Collection<VideoFrame> videoFrames) {
		// Reduces one block to single values: the first frame's date and time, the highest speed
		// and the highest motion, skipping voice frames.
		long dateTime = 0;
		int speed = 0;
		BigDecimal motion = BigDecimal.ZERO;
		for (VideoFrame videoFrame : videoFrames) {
			if(videoFrame.getId() == ID_VOICE_DATA){
				// 音声データのフレームは対象外
				continue;
			}
			long frameDateTime = videoFrame.getDateTime();
			// Only the first non-zero date and time is kept; later frames in the block do not
			// change it.
			if(dateTime == 0){
				dateTime = frameDateTime;
			}

			// Example: a raw speed of 1000 is divided by 10 to 100, then by 1.609 to 62.15, shown
			// as 62 in miles; in kilometres it stays 100.
			int frameSpeed = (int) ((videoFrame.getSpeed() / BigDecimal.TEN.intValue())
					/ (isUnitMiles ? MPH : 1));
			if(speed < frameSpeed){
				speed = frameSpeed;
			}

			BigDecimal frameMotion = CommonUtils.calcVectorMotion(
					videoFrame.getGravitySensorX(), videoFrame.getGravitySensorY());
			// Motion is the vector value from the X and Y gravity sensors, kept as the block's
			// maximum.
			if(motion.compareTo(frameMotion) < 0){
				motion = frameMotion;
			}
		}
		dispDatetime = dateTime;
		dispSpeed = speed;
		dispMotion = motion;
		
		
		// dispDatetime is multiplied by MILLIS before formatting, so it is a count of seconds.
		txtTimeValue.setText(DateTimeBuilder.getInstance().format(fmtTime, dispDatetime * MILLIS));
		txtSpeedValue.setText(Integer.toString(dispSpeed));
		txtMotionValue.setText(dispMotion.toPlainString());
	}

	/**
	 * [現在の位置へ]ボタン押下時の処理。
	 */
	private void onClickBtnMyLocation() {
		// Does nothing until run() has followed a GPS fix at least once.
		if(nowCameraPos == null){
			return;
		}

		try{
			// Errors are ignored, so a tap before the map is usable does nothing.
			nowCameraPos = updateMapCameraPosition(nowCameraPos, nowCameraPos.target, iconId);
		}catch(Exception e){
			// NOP;
		}
	}

	/**
	 * @param iconId
	 * @return [自機の画像（マップ）]
	 */
	private int getIcon(VideoConst.IconId iconId) {
		// Maps each direction to its arrow drawable; any value not listed keeps the north arrow.
		int idPicture = R.drawable.parts_map_on_direction_n;
		switch (iconId) {
		case North:
			idPicture = R.drawable.parts_map_on_direction_n;
			break;
		case NNEast:
			// 北微東
			idPicture = R.drawable.parts_map_on_direction_nne;
			break;
		case NorthEast:
			// 北東
			idPicture = R.drawable.parts_map_on_direction_ne;
			break;
		case NorthEE:
			// 北東微東
			idPicture = R.drawable.parts_map_on_direction_nee;
			break;

		case East:
			idPicture = R.drawable.parts_map_on_direction_e;
			break;
		case SouthEE:
			// 南東微東
			idPicture = R.drawable.parts_map_on_direction_see;
			break;
		case SouthEast:
			// 南東
			idPicture = R.drawable.parts_map_on_direction_se;
			break;
		case SSEast:
			// 南微東
			idPicture = R.drawable.parts_map_on_direction_sse;
			break;

		case South:
			idPicture = R.drawable.parts_map_on_direction_s;
			break;
		case SSWest:
			// 南微西
			idPicture = R.drawable.parts_map_on_direction_ssw;
			break;
		case SouthWest:
			// 南西
			idPicture = R.drawable.parts_map_on_direction_sw;
			break;
		case SouthWW:
			// 南西微西
			idPicture = R.drawable.parts_map_on_direction_sww;
			break;
			
		case West:
			idPicture = R.drawable.parts_map_on_direction_w;
			break;
		case NorthWW:
			// 北西微西
			idPicture = R.drawable.parts_map_on_direction_nww;
			break;
		case NorthWest:
			// 北西
			idPicture = R.drawable.parts_map_on_direction_nw;
			break;
			
		case NNWest:
			// 北微西
			idPicture = R.drawable.parts_map_on_direction_nnw;
			break;
		default:
			break;
		}
		return idPicture;
	}

	/**
	 * マップアイコンを指定座標まで移動。
	 *  アニメーション時間は固定
	 * 
	 * @param cameraPos
	 * @param latlng	
	 * @param iconId
	 * @return
	 */
	private final CameraPosition updateMapCameraPosition(CameraPosition cameraPos, LatLng latlng,
			VideoConst.IconId iconId) {
		// Clearing removes the old marker before the single new one is added.
		googleMap.clear();
		
		// Example: a current zoom of 2 becomes 17; a zoom of 12 set by the user is kept.
		float zoom = cameraPos.zoom < CAMERA_ZOOM_BORDER ? CAMERA_ZOOM_DEF : cameraPos.zoom;
		CameraPosition cp = new CameraPosition.Builder()
				.target(latlng)
				.bearing(cameraPos.bearing)
				.tilt(cameraPos.tilt)
				.zoom(zoom)
				.build();
		CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cp);
		googleMap.animateCamera(cameraUpdate, CAMERA_DURATION_TIME, null);

		// マーカーアイコンの変更
		if(iconId != null){
			// The marker is only redrawn when a direction is known.
			int idPicture = getIcon(iconId);
			mapMarker.position(latlng);
			mapMarker.icon(BitmapDescriptorFactory.fromResource(idPicture));
			googleMap.addMarker(mapMarker);
		}

		return cp;
	}
	
	/**
	 * マップの座標を初期状態へ戻す。
	 * 
	 * @return
	 */
	private final CameraPosition initMapCameraPosition() {
		// Bearing and tilt are carried over; only target and zoom are reset.
		CameraPosition cameraPosition = googleMap.getCameraPosition();
		googleMap.clear();
		CameraPosition cp = new CameraPosition.Builder()
				.target(NORTH_AMERICA)
				.bearing(cameraPosition.bearing)
				.tilt(cameraPosition.tilt)
				.zoom(CAMERA_ZOOM_INI)
				.build();
		CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cp);
		googleMap.animateCamera(cameraUpdate, CAMERA_DURATION_TIME, null);

		return cp;
	}

	// --------
	// 各種リスナーの実装
	// --------
	// --------
	// 地図コールバック
	// --------
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The camera starts at the initial overview until run() finds a frame with a position.
		this.googleMap = googleMap;
		initMapCameraPosition();
	}

	/**
	 * Key under which the maximized screen's and onPause's restore data is read back.
	 */
	private static final String EXTRA_VALUE_FULL = "EXTRA_VALUE_Dcv005Fragment_full";
	
	// --------
	// 動画系コールバック
	// --------
	@Override
	public void onPrepared(MediaPlayer mp) {

		// The seek bar range equals the file length in milliseconds, so bar progress and player
		// position share one scale.
		seekMovie.setMax(mp.getDuration());

		int pauseIcon = R.drawable.ic_pause_white_24dp;
		// Restore data is consumed once by removeResultData below, so later files prepared on this
		// screen start fresh.
		Dcv005ExtraValueFull result = getResultData(EXTRA_VALUE_FULL, Dcv005ExtraValueFull.class);
		// A return from the maximized screen or a pause restores its seek position and play state
		// once; a file prepared later in this screen (the next file, another page) starts from 0 and
		// plays.
		if(result != null){
			removeResultData();
			int posMovie = result.getSeekIndex();
			mp.seekTo(posMovie);
			this.posStart = posMovie;
			// 先読み完了待ち
			try{
				Thread.sleep(100);
			}catch(InterruptedException e){
			}
		}
		// No restore data, or a restore made while playing, resumes playback; a restore made while
		// paused starts and then pauses after 100 ms, so a frame is shown.
		if (result == null || result.isPlayStatus()) {
			pauseIcon = R.drawable.ic_pause_white_24dp;
			mp.start();
		} else {
			pauseIcon = R.drawable.ic_play_arrow_white_24dp;
			// 先読み完了待ち
			mp.start();
			try{
				Thread.sleep(100);
			}catch(InterruptedException e){
			}
			mp.pause();
		}

		btnMoviePlay.setImageResource(pauseIcon);
		// A new task is created for each prepared file, and the previous file's task is cancelled.
		// The task drives run() through onProgressUpdate.
		if (bgTask != null) {
			bgTask.cancel(true);
		}
		bgTask = new SyncMovieInfoToMapAsyncTask(this);
		SyncMovieInfoToMapAsyncTask.Parameter prm = new SyncMovieInfoToMapAsyncTask.Parameter();
		bgTask.execute(new SyncMovieInfoToMapAsyncTask.Parameter[]{prm});

		// posStart comes from getStartBlock or the restore data; onPageSelected sets 0 before a
		// page change.
		seekMovie.setProgress(posStart);

		// The player is seeked to the bar's value, which may differ from posStart when the bar
		// clamps it to its maximum.
		videoView.seekTo(seekMovie.getProgress());
		// Tapping the video shows the controls and restarts the hide count.
		videoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timerVisibledVideoCtrl = 0;
				videoCtrl.setVisibility(LinearLayout.VISIBLE);
			}});

		// タップ時から非表示カウンタの初期化
		timerVisibledVideoCtrl = 0;
		videoCtrl.setVisibility(LinearLayout.VISIBLE);

		// Resetting prevFrame to -1, which no block has, forces the next run() to redraw, even when
		// the new file's first block has the same index.
		prevFrame = -1;
		// Drawing once now shows the start block without waiting for the first task update.
		run();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// At the end of the first file, playback continues with the second file when the pager has
		// more than one page; the end of the last file only shows the controls.
		if (idxMovie== 0 && viewPager.getAdapter().getCount() > 1) {
			idxMovie++;
			videoFrames = fileInfoList.get(idxMovie);
			setVideoViewParams(idxMovie);
			viewPager.setCurrentItem(idxMovie, true);
		}
		
		// タップ時から非表示カウンタの初期化
		timerVisibledVideoCtrl = 0;
		videoCtrl.setVisibility(LinearLayout.VISIBLE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Previous passes 1 and next passes 0 to onClickBtnPrevNext.
		if (id == R.id.btn_movie_play) {
			onClickBtnMoviePlay();
		} else if (id == R.id.btn_movie_maximize) {
			onClickBtnMovieMaximize(true);
		} else if (id == R.id.btn_prev) {
			onClickBtnPrevNext(1);
		} else if (id == R.id.btn_next) {
			onClickBtnPrevNext(0);
		} else if (id == R.id.btn_my_location) {
			onClickBtnMyLocation();
		}
	}

	
	/**
	 * 次へ、前へボタン押下時の処理。
	 * 
	 * @param nextPrev
	 */
	private final void onClickBtnPrevNext(int nextPrev) {
		// Only one next/previous request can start per LIST_CLICK_DELAYED window; the flag is
		// cleared by the delayed runnable on the calling thread's Looper.
		if(isClickNextPrev){
			return;
		}
		
		isClickNextPrev = true;
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {isClickNextPrev = false;}
		}, LIST_CLICK_DELAYED);
		// The current video is paused while the neighbouring entry is fetched.
		videoView.pause();
		playMoviePrevNext(nextPrev);
	}

	/**
	 * [大]ﾎﾞﾀﾝ押下時の処理
	 * 
	 * @param manually 自発的か
	 */
	private final void onClickBtnMovieMaximize(boolean manually) {
		// Set before leaving so onPause does not overwrite the restore data built here.
		onMaximize = true;
		Dcv005ExtraValueFull value = new Dcv005ExtraValueFull();
		// 復旧に必要な変数を保持。
		value.setListType(exValue.getListType());
		value.setRowId(exValue.getRowId());
		value.setDetectDate(exValue.getDetectDate());
		value.setPictureName(exValue.getPictureName());
		value.setMovieIdx(idxMovie);
		// 復旧時点のシーク位置
		value.setSeekIndex(videoView.getCurrentPosition());
		// 復旧時点の再生状態
		value.setPlayStatus(videoView.isPlaying());
		// Tells the full-screen player whether the button or a rotation opened it.
		value.setClickBtnFull(manually);
		// The cast requires this fragment to be hosted by Dcv005Activity.
		Dcv005Activity activity = (Dcv005Activity) getActivity();
		activity.moveActivity(Dcv005ActivityFull.class, value, getFragmentId());
	}

	/**
	 * ﾌﾟﾚｲ・ﾎﾟｰｽﾞﾎﾞﾀﾝ押下時の処理
	 */
	private final void onClickBtnMoviePlay() {
		if (videoView.isPlaying()) {
			btnMoviePlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
			videoView.pause();
		} else {
			btnMoviePlay.setImageResource(R.drawable.ic_pause_white_24dp);
			// When run() has pushed the bar to the end, pressing play restarts from 0 instead of
			// at the end.
			if (seekMovie.getProgress() == seekMovie.getMax()) {
				videoView.seekTo(0);
			}
			videoView.start();
		}
		// タップ時から非表示カウンタの初期化
		timerVisibledVideoCtrl = 0;
	}

	// --------
	// シークバーコールバック
	// --------
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress changes made by run() and onPrepared are ignored, so only user drags seek the
		// player and there is no feedback loop.
		if (!fromUser) {
			return;
		}

		videoView.seekTo(progress);
		// タップ時から非表示カウンタの初期化
		timerVisibledVideoCtrl = 0;
	}

	// --------
	// 非同期タスクコールバック
	// --------

	@Override
	public void onCancelled() {

	}

	@Override
	public void onPostExecute(Void result) {

	}

	@Override
	public void onPreExecute() {

	}

	@Override
	public void onProgressUpdate(SyncMovieInfoToMapAsyncTask.Parameter... values) {

		// With the player gone, the task is cancelled and the parameter is marked unsuccessful.
		if (videoView == null) {
			if (bgTask != null) {
				bgTask.cancel(true);
			}
			values[0].setSuccess(false);
		}

		// Drawing must happen on the main thread, so run() is posted. mainHandler is null after
		// onDestroy.
		if(mainHandler != null){
			mainHandler.post(this);
		}
	}

	// --------
	// スレッド処理
	// --------
	@Override
	public final void run() {
		
		try {
			// Posts queued before a cancel still arrive; this check drops them.
			if (bgTask.isCancelled()) {
				// 取り消し命令で呼び出された場合。
				return;
			}
			if (videoView == null) {
				bgTask.cancel(true);
				return;
			}

			// The block index is the whole seconds of the player position.
			int position = videoView.getCurrentPosition();

			int idx = 0;
			idx = (int) (position / MILLIS);

			// 再生終了後のrun
			if (videoFrames.size() <= idx) {
				// After the end, positions past the last block are clamped to it.
				idx = videoFrames.size() - 1;
			}

			// 端数が ADJUST_TIME 以下の場合は前のフレームを表示する。
			int millis = (int) (position % MILLIS);
			// Example: 3400 ms gives block 3 and a remainder of 400, at or below 500, so block 2
			// is shown; 3700 ms shows block 3; 400 ms stays at block 0.
			if (idx != 0 && millis <= ADJUST_TIME) {
				idx--;
			}

			// 再生終了の判定結果
			if (videoFrames.size() - 1 == idx) {
				// Reaching the last block shows the play icon and puts the bar at the end, which
				// onClickBtnMoviePlay uses to restart from 0.
				btnMoviePlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
				// シークバーの位置が最後になるように調整
				seekMovie.setProgress(videoView.getDuration());
			}

			// Labels, bar and map are redrawn only when the block changes, not on every update
			// within the same second.
			if (prevFrame != idx) {

				// The first frame of the block supplies GPS and direction; the whole block feeds
				// updateLabels.
				Collection<VideoFrame> values = videoFrames.get(idx).values();
				VideoFrame videoFrame = values.iterator().next();

				seekMovie.setProgress(position);

				updateLabels(values);

				// GPS情報取得
				if(videoFrame.getLatitude() != VOID_DEGREE
						&& videoFrame.getLongitude() != VOID_DEGREE){
					// Blocks without a valid position keep the last known dispGpsInfo.
					dispGpsInfo = new LatLng(videoFrame.getLatitude(), videoFrame.getLongitude());
				}

				// 地図系更新
				if (googleMap != null) {
					CameraPosition cameraPos = googleMap.getCameraPosition();
					// With no position seen yet, the marker goes to the current camera target.
					LatLng next = dispGpsInfo != null ? dispGpsInfo : cameraPos.target;

					// Clearing before addMarker keeps just one marker on the map.
					googleMap.clear();

					if(videoFrame.getLatitude() != VOID_DEGREE
							&& videoFrame.getLongitude() != VOID_DEGREE){
						// The camera only follows frames that carry a position.
						cameraPos = new CameraPosition.Builder()
								.target(next)
								.bearing(cameraPos.bearing)
								.tilt(cameraPos.tilt)
								.zoom(cameraPos.zoom < CAMERA_ZOOM_BORDER ?
										CAMERA_ZOOM_DEF : cameraPos.zoom)
								.build();
						CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPos);
						googleMap.animateCamera(cameraUpdate, CAMERA_DURATION_TIME, null);
					}
					
					// 方向アイコン取得
					iconId = videoFrame.getVideoFrameExtendedInfo().getDirection();
					// The marker is drawn with the frame's direction even when the position is
					// invalid.
					int idPicture = getIcon(iconId);
					mapMarker.position(next);
					mapMarker.icon(BitmapDescriptorFactory.fromResource(idPicture));
					googleMap.addMarker(mapMarker);
					
					if(videoFrame.getLatitude() != VOID_DEGREE
							&& videoFrame.getLongitude() != VOID_DEGREE){
						// This adds the marker again at the same place and records the position
						// for onClickBtnMyLocation.
						nowCameraPos = updateMapCameraPosition(cameraPos, next, iconId);
					}
				}
			}

			// Recorded even when nothing changed, so the next run compares against the current
			// block.
			prevFrame = idx;

			// ここでVideoControllerを隠す。
			timerVisibledVideoCtrl++;
			// The controls hide after eight runs in a row without a tap; each tap or seek sets the
			// count back to 0.
			if (timerVisibledVideoCtrl == VISIBLE_MAX_TIME) {
				videoCtrl.setVisibility(LinearLayout.INVISIBLE);
				timerVisibledVideoCtrl = 0;
			}

		} catch (Exception e) {
			Log.d(Thread.currentThread().getName(), e.getMessage(), e);
		}
	}
	
	// --------------------
	// 共有機能
	// --------------------
	/**
	 * [共有]ﾎﾞﾀﾝ押下時の処理
	 * 
	 * @param mode 選択された機能ﾓｰﾄﾞ
	 */
	public void openDialogShareOptions(final Dcv009ExtraValue.Mode mode) {
		// Playback is paused before the share dialog so the snapshot and the shown values stay
		// fixed.
		if (videoView.isPlaying()) {
			onClickBtnMoviePlay();
		}
		
		Dcv009DialogFragment dialog = new Dcv009DialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("mode", mode);
		dialog.setArguments(args);
		// The request code is the hash code cut to 16 bits; onActivityResult cuts it the same way,
		// so only this fragment's dialog result matches.
		dialog.setTargetFragment(this, (short) hashCode());
		dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Handles the share dialog's choice: the movie file, a video snapshot or a map snapshot,
		// each either shared or saved.
		if ((short) hashCode() == requestCode) {
			final Dcv009ExtraValue result =
					(Dcv009ExtraValue) data.getSerializableExtra("EXTRA_VALUE_Dcv009Fragment");
			// The result extra is assumed present when the request code matches.
			switch (result.getContents()) {
			case VIDEO:
				if (result.getMode() == Dcv009ExtraValue.Mode.SHARE) {
					openShareAppChooser(result, pathMovie);
				} else {
					saveExternalStorage(pathMovie);
				}
				break;
			case PHOTO:
				try {
					// The snapshot gets the chosen text drawn on it before it is saved as JPEG.
					Bitmap bitmap = videoView.getBitmap();
					String shareText = createShareText(result);
					BitmapUtils.drawText2Bitmap(bitmap, shareText);
					// The snapshot path is derived from the movie path, as for thumbnails.
					String snpPath = BitmapUtils.toImagePath(pathMovie, BitmapUtils.SUFFIX_SNAPSHOT);
					snpPath = BitmapUtils.saveBitmapToJpeg(bitmap, snpPath);
					if (result.getMode() == Dcv009ExtraValue.Mode.SHARE) {
						openShareAppChooser(result, snpPath);
					} else {
						saveExternalStorage(snpPath);
					}
				} catch (IOException e) {
					Log.e(getClass().getSimpleName(), e.getMessage());
				}
				break;
			case MAP:

				if (googleMap == null) {
					AlertDialog.Builder ad = CommonUtils.buildAlertDialog(getActivity());
					ad.setTitle(R.string.str_error);
					ad.setMessage(R.string.dcv005_failed_share_map);
					ad.setPositiveButton(R.string.str_ok, null);
					ad.show();
					return;
				}

				// The map image path is derived from the movie path with the map suffix.
				final String mapPath = BitmapUtils.toImagePath(pathMovie, "_map.jpg");

				// 文字列の追加はBitmapの生成後のみ。
				googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {

					@Override
					public void onSnapshotReady(Bitmap bitmap) {
						try {
							// The map bitmap only exists in this callback, so the text, the save
							// and the share all run here.
							BitmapUtils.drawText2Bitmap(bitmap, createShareText(result));
							String mPath = BitmapUtils.saveBitmapToJpeg(bitmap, mapPath);
							if (result.getMode() == Dcv009ExtraValue.Mode.SHARE) {
								openShareAppChooser(result, mPath);
							} else {
								saveExternalStorage(mPath);
							}
						} catch (IOException e) {
							Log.e(getClass().getSimpleName(), e.getMessage());
						}
					}
				});
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 
	 * @param result
	 * @return 追加するテキストの生成
	 */
	private final String createShareText(Dcv009ExtraValue result) {
		// Builds one "label:value " segment for each item selected in the dialog, in the order
		// time, speed, motion, GPS, from the values last shown by updateLabels and run().
		StringBuilder sb = new StringBuilder();

		if (result.isTime()) {
			String formatDatetime = getResources().getString(R.string.format_datetime_share);
			sb.append(getString(R.string.dcv005_txt_time_label));
			sb.append(':');
			sb.append(DateTimeBuilder.getInstance().format(formatDatetime, dispDatetime * MILLIS));
			sb.append(' ');
		}

		if (result.isSpeed()) {
			sb.append(getString(R.string.dcv005_txt_speed_label));
			sb.append(':');
			sb.append(Integer.toString(dispSpeed));
			sb.append(txtSpeedUnit.getText());
			sb.append(' ');
		}

		if (result.isAccel()) {
			sb.append(getString(R.string.dcv005_txt_motion_label));
			sb.append(':');
			sb.append(dispMotion.toPlainString());
			sb.append(getString(R.string.dcv005_txt_motion_unit));
			sb.append(' ');
		}
		if (result.isGps()) {
			sb.append(getString(R.string.dcv005_txt_lat));
			sb.append(':');
			// Without any position seen, latitude and longitude are written as "-".
			sb.append(dispGpsInfo != null ? (Object) dispGpsInfo.latitude : "-");
			sb.append(' ');
			sb.append(getString(R.string.dcv005_txt_lng));
			sb.append(':');
			sb.append(dispGpsInfo != null ? (Object) dispGpsInfo.longitude : "-");
			sb.append(' ');
		}
		return sb.toString();
	}

	private final void saveExternalStorage(final String srcPath) {

		// The file is copied first; a failed copy returns null and no scan or dialog follows.
		final String copyPath = copyExternalStorage(srcPath);
		if (!TextUtils.isEmpty(copyPath)) {
			final Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					String s = getString(R.string.action_save);
					String fmt = getString((TextUtils.isEmpty(copyPath))
							? R.string.str_failed
							: R.string.str_compleate);
					String msg = MessageFormat.format(fmt, s);
					
					AlertDialog.Builder ad = CommonUtils.buildAlertDialog(getActivity());
					ad.setTitle(s);
					ad.setMessage(msg);
					ad.setPositiveButton(R.string.str_ok, null);
					ad.show();
				}
			};
			// The completion dialog is posted to the main thread only after the media scan reports
			// the copy.
			CommonUtils.scanMediaFile(getActivity(), new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
					mainHandler.post(runnable);
				}
			}, copyPath);
		}
	}

	/**
	 * 外部ストレージへのコピー処理。
	 * 
	 * @param srcPath コピー元ファイルパス。
	 * @return コピー先ファイルパス。
	 */
	private final String copyExternalStorage(String srcPath) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			try {
				File src = new File(srcPath);
				fis = new FileInputStream(src);
				// The copy goes to the configured folder under external storage, named with the
				// current time in milliseconds, an underscore and the source file name, so
				// repeated saves do not collide.
				File dest = new File(Environment.getExternalStorageDirectory().getPath()
						+ File.separatorChar
						+ SettingProperties.getInstance().getString("save.external.storage.dir"),
						DateTimeBuilder.getInstance().now().getTime() + "_" + src.getName());
				// Missing parent folders are created first.
				if (!dest.getParentFile().exists()) {
					dest.getParentFile().mkdirs();
				}
				fos = new FileOutputStream(dest);

				// The copy uses a 1 MiB buffer.
				ByteBuffer buf = ByteBuffer.allocate(1024 * 1024);
				CardFileIoUtils.copy(fis, fos, buf.array());
				return dest.getPath();
			} finally {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
			// Any read or write error is logged and reported as null, which callers treat as
			// "nothing copied".
			return null;
		}
	}
	
	private final void openShareAppChooser(final Dcv009ExtraValue result, String path) {
		// ファイルコピー
		String dstPath = copyExternalStorage(path);
		// Sharing works on the external copy, never on the source file.
		if (!TextUtils.isEmpty(dstPath)) {
			final Dcv009ExtraValue.ContentType contentType = result.getContents();
			// The copy is registered in MediaStore to obtain the content Uri placed in the share
			// intent.
			final Uri uri = filePath2Uri(dstPath, contentType);

			// メディアスキャン完了後に共有先選択ダイアログを表示する。
			final Runnable runnable = new Runnable() {
				public void run() {
					try {
						String contentMime = contentType2MimeType(contentType);

						final Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType(contentMime);
						
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// 共有アプリの表示情報を生成
						final PackageManager pm = getActivity().getPackageManager();
						final List<ResolveInfo> resInfoList =
								pm.queryIntentActivities(shareIntent, 0);
						// With no app able to receive the intent, no dialog is shown.
						if (resInfoList.isEmpty()) {
							return;
						}

						// 表示可能アプリのフィルタリング
						List<String> targetPkgNames = getShareTargetPkgNames(contentType);
						final List<ShareAppView> shareAppViews = new ArrayList<ShareAppView>();
						for (ResolveInfo resInfo : resInfoList) {
							// Only activities whose lower-cased package name appears in the
							// configured list for this content type are offered, so list entries
							// must be lower case to match.
							if (!targetPkgNames.contains(resInfo.activityInfo.packageName.toLowerCase())) {
								continue;
							}
							ComponentName cn = new ComponentName(
									resInfo.activityInfo.packageName,
									resInfo.activityInfo.name);
							ShareAppView sav = new ShareAppView(getActivity());
							sav.setIcon(resInfo.loadIcon(getActivity().getPackageManager()));
							sav.setTitleText(resInfo.loadLabel(getActivity().getPackageManager()));
							sav.setComponentName(cn);
							shareAppViews.add(sav);
						}

						// 共有選択ダイアログを表示
						AlertDialog.Builder ad = CommonUtils.buildAlertDialog(getActivity());
						ad.setAdapter(new ShareAppAdapter(shareAppViews),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, final int which) {
										// The chosen app's component is set on the prepared
										// intent, so it opens directly without the system chooser.
										shareIntent.setComponent(shareAppViews.get(which).getComponentName());
										startActivity(shareIntent);
									}
								});
						ad.show();
					} catch (Exception e) {
						Log.w(getClass().getSimpleName(), e);
					}
				}
			};

			// The chooser is shown only after the scan completes, on the main thread.
			CommonUtils.scanMediaFile(getActivity(), new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
					mainHandler.post(runnable);
				}
			}, dstPath);
		}
	}


	/**
	 * @param path
	 * @param type
	 * @return 内部ファイルへのパスから共有データとしてコンテントプロバイダに
	 * 設定するUriを算出。
	 */
	private final Uri filePath2Uri(String path, Dcv009ExtraValue.ContentType type) {
		// Inserts a MediaStore row for the file and returns its Uri: a video row for VIDEO, an
		// image row for photo and map images.
		String contentType = contentType2MimeType(type);

		if (Dcv009ExtraValue.ContentType.VIDEO == type) {
			final ContentValues values = new ContentValues();
			// DATE_ADDED is stored in seconds, for example 12345 ms becomes 12.
			values.put(MediaStore.Video.Media.DATE_ADDED,
					DateTimeBuilder.getInstance().now().getTime() / MILLIS); // msecからsecへの変換
			values.put(MediaStore.Video.Media.MIME_TYPE, contentType);
			values.put(MediaStore.Video.Media.DATA, path);
			return getActivity().getBaseContext().getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		}
		final ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATE_ADDED, DateTimeBuilder.getInstance().now().getTime() / MILLIS); // msecからsecへの変換
		values.put(MediaStore.Images.Media.MIME_TYPE, contentType);
		values.put(MediaStore.Images.ImageColumns.DATA, path);
		return getActivity().getBaseContext().getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		
	}
	
	/**
	 * @param type コンテントタイプ。
	 * @return コンテントタイプからMimeTypeを算出
	 */
	private final String contentType2MimeType(Dcv009ExtraValue.ContentType type){
		// VIDEO uses the video type string; every other type uses the photo type string.
		return getString(Dcv009ExtraValue.ContentType.VIDEO == type
				? R.string.share_type_video
				: R.string.share_type_photo);
	}
	
	/**
	 * @param type
	 * @return 共有対象として表示させたいアプリのパッケージのリストを取得。
	 */
	private List<String> getShareTargetPkgNames(Dcv009ExtraValue.ContentType type) {
		String key = null;
		// MAP and PHOTO read their own package lists; VIDEO and any other type use the video list.
		switch (type) {
		case MAP:
			key = "share_apps_map";
			break;
		case PHOTO:
			key = "share_apps_photo";
			break;
		default:
			key = "share_apps_video";
			break;
		}
		// The configured array for the key is returned as a fixed-size list.
		return Arrays.asList(SettingProperties.getInstance().getStringArray(key));
	}

	// --------
	// ドロワーコールバック
	// --------
	@Override
	protected ListAdapter createDrawerListAdapter() {
		return CommonUtils.createDrawerListAdapter(getActivity());
	}

	@Override
	protected void onSelectedItem(View view, int position, long id) {
		// Drawer items are handled by the shared menu code with this screen's activity.
		CommonUtils.execSelectMenu((AbstractActivity) getActivity(), position, true);
	}
	
	/**
	 * 次、前の動画の再生
	 * 
	 * @param nextPrev
	 */
	private final void playMoviePrevNext(int nextPrev) {
		// If the selection cannot be cloned, the click does nothing.
		Dcv000Fragment.SelectRowData clone = null;
		try{
			Dcv000Fragment.SelectRowData selectRowData = Dcv000Fragment.getSelectRowData();
			clone = selectRowData.clone();
		}catch(CloneNotSupportedException e){
			return;
		}

		// nextPrev 0 (next) moves the selected row by -1, and 1 (prev) moves it by +1. The change is
		// made on a clone, so the shared selection is untouched until moveActivityDcv005 stores
		// it.
		int value = nextPrev == 0 ? -1 : 1;
		clone.changeSelectRow(value);

		// The moved clone is passed on together with the AR data of the row it now points at.
		requestGetMovieData(clone, clone.getSelectRowData().getArData());
	}
	
	/**
	 * 動画データの取得要求。
	 * @param selectRowData
	 * @param ar
	 */
	private final void requestGetMovieData(final Dcv000Fragment.SelectRowData selectRowData, AR ar) {
		// The cancel button of the wait dialog cancels the transfer, drops the progress info, and
		// shows an error only when the cancel fails or returns a non-zero result.
		showWaitProgressBarDialog(null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dlMovieInfo = null;
				boolean isErr = false;
				try {
					int receiveResult = funcGetMovie.cancel().getReceiveResult();
					isErr = receiveResult != 0;
				} catch (DRCommunicationException e) {
					Log.w(getClass().getSimpleName(), e);
					isErr = true;
				}
				if (isErr) {
					String title = getString(R.string.str_error);
					String fmt = getString(R.string.str_failed);
					String msg = MessageFormat.format(fmt, getString(R.string.str_cancel));
					AlertDialog.Builder ad = CommonUtils.buildAlertDialog(activity);
					ad.setTitle(title);
					ad.setMessage(msg);
					ad.setPositiveButton(R.string.str_ok, null);
					ad.show();
				}
			}
		});
		// A row already downloaded skips the transfer and goes straight to the player reload, with
		// the progress shown as full.
		if (selectRowData.getSelectRowData().isGetMovie()) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					AR ar = selectRowData.getSelectRowData().getArData();
					int protect = 0;
					if (ar instanceof Event) {
						protect = ((Event) ar).getProtect();
					}
					setWaitProgressValue(100, 100);
					moveActivityDcv005(selectRowData, protect);
				}
			};
			// Posted instead of called, so the wait dialog is on screen before it is dismissed.
			mainHandler.post(runnable);
		} else {
			GetMovieData.GetMovieDataCallbackHandler handler =
					new GetMovieData.GetMovieDataCallbackHandler() {
				
				@Override
				public void onResult(MovieInfo result) {
					// The body runs only when the response code check passes; on failure the
					// handler shows the download error and finishes the activity on continue.
					if (DRCommunicationErrorHandlerUtils.checkResponseResultCode(activity,
							(byte) result.getReceiveResult(),
							activity.getString(R.string.dcv000_title_ng_movie_download),
							activity.getString(R.string.dcv000_msg_ng_movie_download),
							true, 
							new DRCommunicationErrorHandlerUtils.CallbackHandler() {
						@Override
						public void onContinue() {
							activity.finish();
						}
					})) {
						// Each finished file counts as one complete download in the multi-file
						// progress.
						if (dlMovieInfo != null) {
							int completeDLCount = dlMovieInfo.getCompleteDLCount();
							dlMovieInfo.setCompleteDLCount(completeDLCount + 1);
							updateProgress(1, 0);
						}
						
						// Every downloaded path is appended to the row, so moveActivityDcv005 sees
						// all files of an event in download order.
						selectRowData.getSelectRowData().addMoviePath(result.getSaveFileFullPath());
						execOnResult(result, selectRowData);
					}
				}

				@Override
				public void onError(ErrorCode errorCode, String errorMessage, Throwable e) {
					// The wait dialog closes before the error handler shows its message.
					dismissWaitDialog();
					DRCommunicationErrorHandlerUtils.handlingError(activity, errorCode, errorMessage, e,
							new DRCommunicationErrorHandlerUtils.CallbackHandler() {
						@Override
						public void onContinue() {
							activity.finish();
						}
					});
				}
			};
			funcGetMovie.setGetMovieDataCallbackHandler(handler);
			funcGetMovie.getMovie(jp.co.belnonex.ten.api.constants.Const.DataType.MOVIE, ar.getPictureName());
			// Progress info is created once per selection and kept across the chained downloads of
			// the same row.
			if (dlMovieInfo == null || dlMovieInfo.getSelectRowData() != selectRowData) {
				dlMovieInfo = Dcv000Fragment.getMovieCount(selectRowData);
			}
		}
	}

	/**
	 * 	取得の進捗状況を反映
	 */
	@Override
	protected void runWaitProgressUpdate() {
		// Polls the running transfer's file size and bytes read into the wait dialog; nothing
		// happens after the download finished or was cancelled.
		if (dlMovieInfo == null) {
			return;
		}
		int fileSize = funcGetMovie.getReceiveFileInfo().getFileSize();
		int readSize = funcGetMovie.getReceiveFileInfo().getReadSize();
		updateProgress(fileSize, readSize);
	}
	
	protected void updateProgress(int fileSize, int readSize) {
		if (dlMovieInfo == null) {
			return;
		}
		// Example: a combined share of 0.375 gives (int) (100 * 0.375) = 37 on a scale of 100.
		double currentDLPar = dlMovieInfo.getCurrentDLPar(fileSize, readSize);
		int max = 100;
		int current = (int) (max * currentDLPar);
		this.setWaitProgressValue(max, current);
	}
	
	private void execOnResult(MovieInfo result, Dcv000Fragment.SelectRowData selectRowData) {

		// A failed receive closes the wait dialog and stops the chain.
		if (result.getReceiveResult() != 0) {
			// 異常終了時は待機ダイアログを閉じる。
			dismissWaitDialog();
			return;
		}
		final List<AR> arList = Dcv000Fragment.getArList();
		// The status decides whether all files of the selection are present or another
		// neighbouring file must be fetched first.
		Const.GetMovieStatus status = Dcv000Fragment.checkGetMovieStatus(arList, selectRowData);
		AR selectAR = selectRowData.getSelectRowData().getArData();
		Event event = selectAR instanceof Event ? (Event) selectAR : null;
		switch(status) {
		case Complete:
			moveActivityDcv005(selectRowData, 0);
			break;
		// A complete event passes its protect value, which becomes the stored file index for a new
		// row.
		case Complete_Event:
			moveActivityDcv005(selectRowData, event.getProtect());
			break;
		// WantNext and WantPrev request the AR one place after or before the current event's
		// picture name and repeat the same flow with the same selection, until the status is
		// complete.
		case WantNext:
			final Event wantNext = event;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					AR ar = Dcv000Fragment.searchAR(arList, wantNext.getPictureName(), 1);
					requestGetMovieData(selectRowData, ar);
				}
			});
			break;
		case WantPrev:
			final Event wantPrev = event;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					AR ar = Dcv000Fragment.searchAR(arList, wantPrev.getPictureName(), -1);
					requestGetMovieData(selectRowData, ar);
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * @param selectRowData
	 * @param protect
	 */
	private final void moveActivityDcv005(Dcv000Fragment.SelectRowData selectRowData, int protect) {
		// Ends the progress tracking before the reload.
		dlMovieInfo = null;
		MovieInfoDao dao = new MovieInfoDao(getActivity());
		Dcv000RowData selectRow = selectRowData.getSelectRowData();
		AR ar = selectRow.getArData();
		String[] args = new String[] {
				WiFiDirectReceiver.getInstance().getSsid(),
				String.valueOf(selectRow.getListType()),
				String.valueOf(selectRow.getRowId())
		};
		// The row is looked up by SSID, list type and row id, the same key refreshViews uses.
		List<MovieInfoEntity> entities = dao.select("ssid = ? and list_type = ? and row_id = ?", args);
		// When no row is stored, a fresh entity with the row's key and the values the player reads
		// is inserted, as the list stores them, so refreshViews finds it.
		MovieInfoEntity entity = entities.isEmpty() ? new MovieInfoEntity() : entities.get(0);
		if (entities.isEmpty()) {
			entity.setSsid(args[0]);
			entity.setListType(selectRow.getListType());
			entity.setRowId(selectRow.getRowId());
			entity.setDetectDate(ar.getDetectDate());
			entity.setEventType(selectRow.getEventType().getValue());
			entity.setTriggerType(ar.getTriggerType().getValue());
			entity.setPictureName(ar.getPictureName());
			entity.setEventTimestamp(ar.getTimestamp());
			entity.setFileIndex(protect);
		}

		// The first downloaded path becomes the first movie and the second, if any, the second
		// movie; each gets a thumbnail, and a failed thumbnail only logs.
		Iterator<String> iterator = selectRow.getMoviePath().iterator();
		
		if(iterator.hasNext()){
			entity.setFilePathMovie(iterator.next());
			// サムネイルの生成
			try {
				entity.setFilePathThumb(BitmapUtils.createThumbnail(entity.getFilePathMovie()));
			} catch (IOException e) {
				Log.w(getClass().getSimpleName(), e.getMessage());
			}
		}
		// Paths after the second are not stored.
		if(iterator.hasNext()){
			entity.setFilePathMovie2(iterator.next());

			try {
				entity.setFilePathThumb2(BitmapUtils.createThumbnail(entity.getFilePathMovie2()));
			} catch (IOException e) {
				Log.w(getClass().getSimpleName(), e.getMessage());
			}
		}
		// New rows are inserted; existing rows are updated under the same key.
		if (entities.isEmpty()) {
			dao.insert(entity);
		} else {
			dao.update(entity, "ssid = ? and list_type = ? and row_id = ?", args);
		}

		// Marking the row as downloaded lets a later visit skip the transfer.
		selectRow.setGetMovie(true);

		// Only now is the moved clone stored as the shared selection.
		Dcv000Fragment.setSelectRowData(selectRowData);

		// Old restore data is dropped so the new entry does not resume the previous entry's
		// position.
		removeResultData();
		
		// The new extra value replaces exValue, so the reload, the restore data and the share
		// paths all refer to the new entry.
		Dcv005ExtraValue value = new Dcv005ExtraValue();
		value.setListType(selectRow.getListType());
		value.setRowId(selectRow.getRowId());
		value.setDetectDate(ar.getDetectDate());
		value.setPictureName(ar.getPictureName());
		value.setListPos(selectRowData.getListPosType().getValue());
		// The runnable reads the field when it runs, so a later assignment before it runs would be
		// the one loaded.
		exValue = value;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 再生ビデオパラメータセット。
				initializeViews(exValue);
				refreshViews();
			}
		};
		// The reload is posted to the main thread because this method may run from the download
		// callback.
		mainHandler.post(runnable);
		// The wait dialog is closed before the posted reload runs.
		dismissWaitDialog();
	}

}
