/*
 * Builds the drive-recorder video list screen, which has trips, event and adventure tabs, and runs
 * both the list download and the movie download. When all three child list fragments have
 * registered, it fetches the always-record list, then the event list, then the adventure list from
 * the recorder, and each stage starts only from the previous stage's success callback. It then
 * merges the three lists with stored read state and file paths into a tree of groups, and each
 * child fragment displays that tree. Tapping a leaf row downloads one or two movie files,
 * depending on the event's timing, then records the paths and thumbnails and opens the player
 * screen. The AR list and the selected row are kept in static fields so the static helpers can
 * reach them, and a null activity field marks the screen as destroyed so that late callbacks are
 * ignored.
 */
package jp.co.belnonex.ten.display.fragments;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.AR;
import jp.co.belnonex.ten.api.beans.AdvListHolder;
import jp.co.belnonex.ten.api.beans.Adventure;
import jp.co.belnonex.ten.api.beans.ArListHolder;
import jp.co.belnonex.ten.api.beans.Event;
import jp.co.belnonex.ten.api.beans.EventListHolder;
import jp.co.belnonex.ten.api.beans.MovieInfo;
import jp.co.belnonex.ten.api.constants.Const.DataType;
import jp.co.belnonex.ten.api.constants.Const.EventType;
import jp.co.belnonex.ten.api.constants.Const.TriggerTypes;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.AdventureList;
import jp.co.belnonex.ten.api.functions.AdventureList.AdventureListRequestCallbackHandler;
import jp.co.belnonex.ten.api.functions.AlwaysRecordList;
import jp.co.belnonex.ten.api.functions.AlwaysRecordList.AlwaysRecordListRequestCallbackHandler;
import jp.co.belnonex.ten.api.functions.EventList;
import jp.co.belnonex.ten.api.functions.EventList.EventListRequestCallbackHandler;
import jp.co.belnonex.ten.api.functions.GetMovieData;
import jp.co.belnonex.ten.api.functions.GetMovieData.GetMovieDataCallbackHandler;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractDrawerFragment;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.common.utils.BitmapUtils;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.activity.Dcv005Activity;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.beans.Globals.AppStat;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv005ExtraValue;
import jp.co.belnonex.ten.display.utils.Const;
import jp.co.belnonex.ten.display.utils.Const.GetMovieStatus;
import jp.co.belnonex.ten.display.utils.Const.ListType;
import jp.co.belnonex.ten.display.utils.DRCommunicationErrorHandlerUtils;
import jp.co.belnonex.ten.display.utils.DRCommunicationErrorHandlerUtils.CallbackHandler;
import jp.co.belnonex.ten.display.view.custom.Dcv000ExpandableListAdapter;

/**
 * Serves as its own group click, child click and tab change listener, and as the Runnable that
 * delayHandler runs to hide the data-transfer label.
 */
public final class Dcv000Fragment extends AbstractDrawerFragment implements OnChildClickListener, OnGroupClickListener, OnTabChangeListener, Runnable {
	/** イベント前に検出していたファイルの時間(ミリ秒) */
	private static final long EVENT_BEFORE_TIME = 12000;
	/** イベント後に検出していたファイルの時間(ミリ秒) */
	private static final long EVENT_AFTER_TIME = 8000;
	/** イベント後に検出していたファイルの時間(Parking用)(ミリ秒) */
	private static final long EVENT_PARK_AFTER_TIME = 60000;
	/** データ転送中の表示時間(ミリ秒) */
	private static final int DISP_DATA_TRANSFERRING_TIME = 5000;
	/** 動画ファイルの最大取得数 */
	private static final int GET_MOVIE_MAX_COUNT = 2;
	/** ファイル名[チャプタ_先頭] */
	private static final int PICTURENAME_CHAPTER_START = 13;
	/** ファイル名[チャプタ_終端] */
	private static final int PICTURENAME_CHAPTER_END = 17;
	/** ファイル名セパレータ文字 */
	private static final String PICTURENAME_SEPARATE_CHAR = "_";
	/** リスト1行クリージィング時間 */
	private static final int LIST_CLICK_DELAYED = 1000;

	/** 最終リクエスト時間 */
	private long requestListTime = 0;
	/** ドラレコAR情報格納場所 */
	private static List<AR> arList;
	/** ドラレコイベント情報格納場所 */
	private List<Event> eventList = null;
	/** ドラレコAdventure情報格納場所 */
	private List<Adventure> advList = null;
	/** 動画情報DAO */
	private MovieInfoDao movieInfoDao = null;
	/** 全ての動画リスト */
	private List<Dcv000RowData> allVideoList = null;
	/** 選択row */
	private static SelectRowData currentRowData = null;
	/** 連続処理防止のためロックフラグ */
	private boolean isClickList = false;
	/** Handler - AR情報処理した後のメソッド実行用 */
	private Handler mainHandler = null;

	/**
	 * Child list fragments for the trips, event and adventure tabs. Each stays null until it
	 * reports through noticeFinishedInit, and list work is skipped or deferred until all three are
	 * set.
	 */
	private Dcv002Fragment dcv002Fragment = null;
	private Dcv003Fragment dcv003Fragment = null;
	private Dcv004Fragment dcv004Fragment = null;
	/** AbstractActivity */
	private AbstractActivity activity = null;
	/** Handler */
	private Handler delayHandler = null;
	/** TabHost */
	private TabHost tabHost = null;
	/** dcv003Layout */
	private View tabDcv003 = null;
	/** dcv004Layout */
	private View tabDcv004 = null;
	/** txtTitle */
	private TextView txtTitle = null;
	/** 動画ダウンロード中情報 */
	private DownloadMovieInfo dlMovieInfo = null;
	/** ドラレコ動画ダウンロードFunction */
	private final GetMovieData funcGetMovie = new GetMovieData();
	/** textDataTransfer */
	private TextView textDataTransfer = null;

	/**
	 * getSelectRowData
	 * @return SelectRowData
	 */
	public static SelectRowData getSelectRowData() {
		// Holds the row last opened in the player. moveActivityDcv005 sets it, and initialize and
		// onDestroy clear it.
		return currentRowData;
	}

	/**
	 * setSelectRowData
	 * @param selectRowData SelectRowData
	 */
	public static void setSelectRowData(SelectRowData selectRowData) {
		Dcv000Fragment.currentRowData = selectRowData;
	}

	/**
	 * getArList
	 * @return List
	 */
	public static List<AR> getArList() {
		// Returns the AR list as received and sorted in requestAlwaysRecordList. It is null before
		// the first response and after onDestroy.
		return arList;
	}

	@Override
	public boolean onKeyEventBack(KeyEvent event) {
		// Back first goes to pushMenuInfo while the drawer is open. Only with the drawer closed
		// does it mark the app as finishing and end the activity. Returning true consumes the key
		// in both cases.
		if (isDrawerOpen()) {
			pushMenuInfo();
		} else {
			Globals myApp = (Globals) getActivity().getApplication();
			myApp.setStat(AppStat.FINISH);
			getActivity().finish();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static fields are cleared as well, because as statics they would otherwise keep
		// referencing this screen's data after the fragment is gone.
		arList = null;
		dcv002Fragment = null;
		dcv003Fragment = null;
		dcv004Fragment = null;
		// Every asynchronous callback checks for a null activity before touching the screen, so
		// responses that arrive after destruction are dropped.
		activity = null;
		movieInfoDao = null;
		allVideoList = null;
		currentRowData = null;
		mainHandler = null;
		// Removes every pending callback and message, including the scheduled hiding of the
		// data-transfer label, before the handler reference is dropped.
		delayHandler.removeCallbacksAndMessages(null);
		delayHandler = null;
		tabHost = null;
		txtTitle = null;
		textDataTransfer = null;
		dlMovieInfo = null;
		eventList = null;
		advList = null;
		tabDcv003 = null;
		tabDcv004 = null;
		requestListTime = 0;
	}

	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv000;
	}

	/**
	 * insertTableMovieInfo
	 * @param listType [Const.ListType]
	 * @param movieList [List]
	 */
	public final void insertTableMovieInfo(Const.ListType listType, List<Dcv000RowData> movieList) {
		// Flattens the row tree depth-first and gives each leaf a sequential row id starting at 0.
		// Groups [A, B] and [C] therefore store A, B and C as rows 0, 1 and 2, and group rows
		// themselves are never stored. All entities are written in a single insert call.
		String ssid = WiFiDirectReceiver.getInstance().getSsid();
		List<MovieInfoEntity> entities = new ArrayList<>();
		int rowId = 0;
		for (Dcv000RowData rowData : movieList) {
			rowId = addEntities(listType, entities, rowData, rowId, ssid);
		}

		movieInfoDao.insert(entities);
	}

	/**
	 * addEntities
	 * @param listType [Const.ListType]
	 * @param entities [List]
	 * @param rowData [Dcv000RowData]
	 * @param rowId [int]
	 * @param ssid [String]
	 * @return int
	 */
	private final int addEntities(Const.ListType listType, List<MovieInfoEntity> entities, Dcv000RowData rowData, int rowId, String ssid) {
		// Recurses into any row with children and turns only leaves into entities. The returned
		// value is the next free row id, which the caller passes to the next sibling so that
		// numbering continues across groups.
		int i = rowId;
		if (rowData.isExistChild()) {
			for (Dcv000RowData elem : rowData.getElements()) {
				i = addEntities(listType, entities, elem, i, ssid);
			}
		} else {
			entities.add(createMovieInfoEntity(listType, rowData, i++, ssid));
		}
		return i;
	}

	/**
	 * createMovieInfoEntity
	 * @param listType [Const.ListType]
	 * @param rowData [Dcv000RowData]
	 * @param rowId [int]
	 * @param ssid [String]
	 * @return MovieInfoEntity
	 */
	private final MovieInfoEntity createMovieInfoEntity(Const.ListType listType, Dcv000RowData rowData, int rowId, String ssid) {
		AR ar = rowData.getArData();
		// The list type is stored as the enum ordinal narrowed to a byte, and the same byte is
		// written back into the row data below.
		byte byteListType = (byte) listType.ordinal();

		MovieInfoEntity entity = new MovieInfoEntity();
		entity.setSsid(ssid);
		entity.setListType(byteListType);
		entity.setRowId(rowId);
		entity.setDetectDate(ar.getDetectDate());
		entity.setEventType(rowData.getEventType().getValue());
		entity.setTriggerType(ar.getTriggerType().getValue());
		// The picture number is narrowed to a byte and the frame number to an int to fit the
		// entity's fields.
		entity.setPictureId((byte) ar.getPictureNo());
		entity.setPictureName(ar.getPictureName());
		entity.setEventTimestamp(ar.getTimestamp());
		entity.setFrameNo((int) ar.getFrameNo());

		// Only Event records carry a protect value, which is stored as the file index.
		// Always-record and adventure data get 0.
		if (ar instanceof Event) {
			entity.setFileIndex((int) ((Event) ar).getProtect());
		} else {
			entity.setFileIndex(0);
		}

		// check_state 0 means unread and 1 means read. The queries in updateCheckState and
		// invalidateCountDisp use the same mapping.
		entity.setCheckState(rowData.isNewData() ? 0 : 1);
		// ダウンロード済みの動画のパスを引き継ぐ
		Iterator<String> it = rowData.getMoviePath().iterator();
		// The entity has two movie slots, so only the first two downloaded paths are kept. A row
		// with no paths stores null in both slots.
		entity.setFilePathMovie(it.hasNext() ? it.next() : null);
		entity.setFilePathMovie2(it.hasNext() ? it.next() : null);
		// Writing the list type and row id back onto the row lets later lookups find its database
		// entry by ssid, list_type and row_id.
		rowData.setListType(byteListType);
		rowData.setRowId(rowId);
		return entity;
	}

	@Override
	protected void initialize() {
		// Views, the DAO and the tabs are built only on the first call, while activity is still
		// null. Later calls go straight to the state refresh below.
		if (activity == null) {
			mainHandler = new Handler(Looper.getMainLooper());
			activity = (AbstractActivity) getActivity();
			movieInfoDao = new MovieInfoDao(activity);
			txtTitle = (TextView) activity.findViewById(R.id.txt_title);

			tabHost = (TabHost)activity.findViewById(R.id.tab_host);
			// setup must run before any tab is added, because this TabHost is found by id rather
			// than hosted by a TabActivity.
			tabHost.setup();

			// ドラレコ画像一覧 tab設定
			TabSpec tabAll = tabHost.newTabSpec(TabName.ALL);
			// tab view設定
			tabAll.setIndicator(null, ContextCompat.getDrawable(activity, android.R.drawable.btn_radio));
			// レイアウト設定
			tabAll.setIndicator(createTabIndicator(R.drawable.tab_indicator_ar, R.string.dcv000_lbl_trips));
			// 表示Fragment
			tabAll.setContent(R.id.content_layout_1);
			// 追加
			tabHost.addTab(tabAll);

			// ドラレコイベント例一覧 tab設定
			TabSpec tabEvent = tabHost.newTabSpec(TabName.EVENT);
			// The event and adventure indicator views are kept because invalidateCountDisp writes
			// the unread-count badges into them.
			tabDcv003 = createTabIndicator(R.drawable.tab_indicator_event, R.string.dcv000_lbl_event);
			tabEvent.setIndicator(tabDcv003);
			// 表示Fragment
			tabEvent.setContent(R.id.content_layout_2);
			// 追加
			tabHost.addTab(tabEvent);

			// ドラレコADV一覧 tab設定
			TabSpec tabAdventure = tabHost.newTabSpec(TabName.ADVENTURE);
			tabDcv004 = createTabIndicator(R.drawable.tab_indicator_adv, R.string.dcv000_lbl_adv);
			tabAdventure.setIndicator(tabDcv004);
			// 表示Fragment
			tabAdventure.setContent(R.id.content_layout_3);
			// 追加
			tabHost.addTab(tabAdventure);

			tabHost.setOnTabChangedListener(this);
			textDataTransfer = (TextView) activity.findViewById(R.id.txt_data_transfer);

			// This handler is bound to the looper of the thread running initialize. It posts this
			// fragment's run method to hide the transfer label.
			delayHandler = new Handler();
			// Fragment準備作業完了を通知
			noticeFinishedInit(this);
		}

		// Every call clears the selection. Once the child fragments exist, it also re-applies read
		// state and refreshes the tab badges.
		currentRowData = null;
		updateCheckState();
		invalidateCountDisp();
	}

	private void updateCheckState() {
		// There is nothing to reconcile until all three child fragments have registered.
		if (dcv002Fragment == null || dcv003Fragment == null || dcv004Fragment == null) {
			return;
		}
		String ssid = WiFiDirectReceiver.getInstance().getSsid();
		// Selects the stored trips rows for the current ssid that are already read, meaning
		// check_state is 1.
		List<MovieInfoEntity> searchResult = movieInfoDao.select("ssid = ? and list_type = ? and check_state = ?",
				new String[]{ssid, String.valueOf(Const.ListType.TRIPS.getValue()), String.valueOf(1)});
		for (MovieInfoEntity infoEntity : searchResult) {
			List<Dcv000RowData> searchThumbList = dcv002Fragment.searchElementDetectDate(infoEntity.getDetectDate(),
					infoEntity.getPictureName());
			// Only the first trips row with the same detect date and picture name is checked. If
			// it still shows as new, the read state is spread to every list that holds the same
			// recording.
			if (searchThumbList.size() > 0) {
				Dcv000RowData targetRow = searchThumbList.get(0);
				if (targetRow.isNewData()) {
					updateCheckState(targetRow);
				}
			}
		}
	}

	private void updateCheckState(Dcv000RowData rowdata) {
		AR selAr = rowdata.getArData();
		long selDetectDate = selAr.getDetectDate();
		String selPictureName = selAr.getPictureName();
		String ssid = WiFiDirectReceiver.getInstance().getSsid();
		MovieInfoDao infoDao = new MovieInfoDao(getActivity());

		// DcV004 (ADV)に同じデータがある場合、そのADVグループの要素を更新対象に加える
		List<Dcv000RowData> listForUpdate = new ArrayList<>();
		// Checks whether any adventure row holds this recording before scanning the adventure
		// groups.
		boolean isNoAdv = dcv004Fragment.searchElementDetectDate(selDetectDate, selPictureName).size() == 0;
		if (!isNoAdv) {
			List<Dcv000RowData> advGroupList = dcv004Fragment.getList();
			List<Dcv000RowData> advList = new ArrayList<>();
			// Stops at the first group that contains an element with the same detect date and
			// picture name, then takes all of that group's elements. Reading one file of a
			// sequence therefore marks the whole adventure group as read.
			for (Dcv000RowData advGroupRows : advGroupList) {
				advList = advGroupRows.getElements();
				Boolean targetRowDataFound = false;
				for (Dcv000RowData adv : advList) {
					Long fragmentDetectDate = adv.getArData().getDetectDate();
					String fragmentPictureName = adv.getArData().getPictureName();
					if (fragmentDetectDate == selAr.getDetectDate() && fragmentPictureName.equals(selAr.getPictureName())) {
						targetRowDataFound = true;
						break;
					}
				}
				if (targetRowDataFound) {
					break;
				}
			}
			listForUpdate.addAll(advList);
		}

		// DcV002,DcV003含む更新処理をまとめてする
		listForUpdate.addAll(dcv002Fragment.searchElementDetectDate(selDetectDate, selPictureName));
		listForUpdate.addAll(dcv003Fragment.searchElementDetectDate(selDetectDate, selPictureName));
		// Each row is cleared in memory, and its stored entity, found by ssid, list type and row
		// id, is set to check_state 1. A row that was never stored matches nothing and only
		// changes in memory.
		for (Dcv000RowData rowData : listForUpdate) {
			rowData.setNewData(false);
			List<MovieInfoEntity> infoEntityList = infoDao.select("ssid = ? and list_type = ? and row_id = ?",
					new String[]{ssid, String.valueOf(rowData.getListType()), String.valueOf(rowData.getRowId())});
			for (MovieInfoEntity infoEntity : infoEntityList) {
				infoEntity.setCheckState(1);
				infoDao.update(infoEntity, "ssid = ? and list_type = ? and row_id = ?",
						new String[]{infoEntity.getSsid(), String.valueOf(infoEntity.getListType()), String.valueOf(infoEntity.getRowId())});
			}

		}
	}

	/**
	 * tabにセットするレイアウトを生成する。
	 * @param drawableId アイコンのリソースIDを指定
	 * @param textId テキストのリソースIDを指定
	 * @return 生成したレイアウトを返す
	 */
	private final View createTabIndicator(int drawableId, int textId) {
		// Inflates a fresh layout for each tab so that every indicator has its own icon, label and
		// row-count badge view.
		View layout = View.inflate(getActivity(), R.layout.ften_custom_dcv000_tab, null);
		ImageView image = (ImageView)layout.findViewById(R.id.img_tab_icon);
		image.setImageResource(drawableId);
		TextView text = ((TextView)layout.findViewById(R.id.lbl_title));
		text.setText(textId);
		return layout;
	}

	/**
	 * 初期化完了の通知を行う
	 * @param f 完了を通知したFragment
	 */
	public final void noticeFinishedInit(AbstractFragment f) {
		// 他のFragmentが全て初期化し終わったかを確認する
		int id = f.getFragmentId();
		// The fragment is identified by its layout id. This fragment's own id matches none of the
		// branches, so its call from initialize only checks whether all the children have arrived.
		if (id == R.layout.fragment_dcv002) {
			dcv002Fragment = (Dcv002Fragment) f;
		} else if (id == R.layout.fragment_dcv003) {
			dcv003Fragment = (Dcv003Fragment) f;
		} else if (id == R.layout.fragment_dcv004) {
			dcv004Fragment = (Dcv004Fragment) f;
		}

		// The list request chain starts only when the last of the three child fragments registers,
		// in whatever order they arrive.
		if ((dcv002Fragment == null) || (dcv003Fragment == null) || (dcv004Fragment == null)) {
			return;
		}

		// 他のFragmentが全て初期化し終わっていた場合、次の処理を行う。
		this.showWaitDialog();

		// Starts the three-stage chain (always-record list, then event list, then adventure list)
		// with the wait dialog already shown. Each stage either advances the chain or dismisses
		// the dialog.
		requestAlwaysRecordList();
	}

	/**
	 * requestAlwaysRecordList
	 */
	private final void requestAlwaysRecordList() {
		// The response handler validates the result code. On success it stores and sorts the AR
		// list and moves on to the event list, leaving the wait dialog open for the next stage.
		AlwaysRecordListRequestCallbackHandler callback = new AlwaysRecordListRequestCallbackHandler() {
			@Override
			public void onResult(ArListHolder result) {
				// 画面破棄後に届いた応答は処理しない
				if (activity == null) {
					return;
				}
				// The callback given here re-sends this same request when the error handler
				// invokes onContinue.
				boolean isSuccess = DRCommunicationErrorHandlerUtils.checkResponseResultCodeReConnect(activity, (byte)result.getResultCode(),
					activity.getString(R.string.dcv000_title_ng_video_list), activity.getString(R.string.dcv000_msg_ng_video_list), new CallbackHandler() {
					@Override
					public void onContinue() {
						requestAlwaysRecordList();
					}
				});
				if (isSuccess) {
					Dcv000Fragment.arList = result.getArList();
					// createAllVideoList walks this sorted static list and searchAR searches it.
					result.sortList(Dcv000Fragment.arList);
					requestEventList();
					return;
				}
				dismissWaitDialog();
			}
			@Override
			public void onError(ErrorCode errCode, String message, Throwable exception) {
				// 画面破棄後に届いた応答は処理しない
				if (activity == null) {
					return;
				}
				// Transport errors close the dialog before the error handler runs, and the
				// handler's onContinue restarts this stage.
				dismissWaitDialog();
				DRCommunicationErrorHandlerUtils.handlingError(activity, errCode, message, exception, new CallbackHandler() {
					@Override
					public void onContinue() {
						requestAlwaysRecordList();
					}
				});
			}
		};

		AlwaysRecordList func = new AlwaysRecordList();
		func.setAlwaysRecordListRequestCallbackHandler(callback);
		// The send result returned here is checked separately from the later response. When the
		// check fails, the chain stops and the dialog is closed here.
		int resultCode = func.arListRequest();
		boolean isSuccess = DRCommunicationErrorHandlerUtils.checkRequestResultCode(activity, resultCode,
			activity.getString(R.string.dcv000_title_ng_movie_download), activity.getString(R.string.dcv000_msg_ng_video_list), new CallbackHandler() {
			@Override
			public void onContinue() {
				requestAlwaysRecordList();
			}
		});

		if (!isSuccess) {
			dismissWaitDialog();
		}
	}

	/**
	 * requestEventList
	 */
	private final void requestEventList() {
		// Follows the same pattern as the AR stage. Success stores the event list and moves on to
		// the adventure list.
		EventListRequestCallbackHandler callback = new EventListRequestCallbackHandler() {
			@Override
			public void onResult(EventListHolder result) {
				// 画面破棄後に届いた応答は処理しない
				if (activity == null) {
					return;
				}
				boolean isSuccess = DRCommunicationErrorHandlerUtils.checkResponseResultCodeReConnect(activity, (byte)result.getResultCode(),
					activity.getString(R.string.dcv000_title_ng_video_list), activity.getString(R.string.dcv000_msg_ng_video_list), new CallbackHandler() {
					@Override
					public void onContinue() {
						requestEventList();
					}
				});
				if (isSuccess) {
					eventList = result.getEventList();
					requestAdvList();
					return;
				}
				dismissWaitDialog();
			}
			@Override
			public void onError(ErrorCode errCode, String message, Throwable exception) {
				// 画面破棄後に届いた応答は処理しない
				if (activity == null) {
					return;
				}
				dismissWaitDialog();
				DRCommunicationErrorHandlerUtils.handlingError(activity, errCode, message, exception, new CallbackHandler() {
					@Override
					public void onContinue() {
						requestEventList();
					}
				});
			}
		};

		EventList func = new EventList();
		func.setEventListRequestCallbackHandler(callback);
		int resultCode = func.eventListRequest();
		boolean isSuccess = DRCommunicationErrorHandlerUtils.checkRequestResultCode(activity, resultCode,
				activity.getString(R.string.dcv000_title_ng_movie_download), activity.getString(R.string.dcv000_msg_ng_video_list), new CallbackHandler() {
				@Override
				public void onContinue() {
					requestEventList();
				}
			});

		if (!isSuccess) {
			dismissWaitDialog();
		}
	}

	/**
	 * requestAdvList
	 */
	private final void requestAdvList() {
		// Last stage. Success corrects the adventure list, records the request time, builds the
		// merged list and posts the display update to the main thread.
		AdventureListRequestCallbackHandler callback = new AdventureListRequestCallbackHandler() {
			@Override
			public void onResult(AdvListHolder result) {
				// 画面破棄後に届いた応答は処理しない
				if (activity == null) {
					return;
				}
				boolean isSuccess = DRCommunicationErrorHandlerUtils.checkResponseResultCodeReConnect(activity, (byte)result.getResultCode(),
					activity.getString(R.string.dcv000_title_ng_video_list), activity.getString(R.string.dcv000_msg_ng_video_list), new CallbackHandler() {
					@Override
					public void onContinue() {
						requestAdvList();
					}
				});
				if (isSuccess) {
					advList = result.getAdventureList();
					advList = getCorrectedAdventureList(advList);
					saveTimeRequestList();
					// The merged list is built inside the callback. Only invalidateDisp, which
					// touches views, is posted to the main looper.
					allVideoList = createAllVideoList();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// 画面破棄後に届いた応答は処理しない
							if (activity == null) {
								return;
							}
							invalidateDisp();
						}
					});
				} else {
					// Success leaves the dialog open for invalidateDisp to close, so only the
					// failure branch dismisses it here.
					dismissWaitDialog();
				}
			}
			@Override
			public void onError(ErrorCode errCode, String message, Throwable exception) {
				// 画面破棄後に届いた応答は処理しない
				if (activity == null) {
					return;
				}
				dismissWaitDialog();
				DRCommunicationErrorHandlerUtils.handlingError(activity, errCode, message, exception, new CallbackHandler() {
					@Override
					public void onContinue() {
						requestAdvList();
					}
				});
			}
		};

		AdventureList func = new AdventureList();
		func.setAdventureListRequestCallbackHandler(callback);
		int resultCode = func.adventureListRequest();
		boolean isSuccess = DRCommunicationErrorHandlerUtils.checkRequestResultCode(activity, resultCode,
				activity.getString(R.string.dcv000_title_ng_movie_download), activity.getString(R.string.dcv000_msg_ng_video_list), new CallbackHandler() {
				@Override
				public void onContinue() {
					requestAdvList();
				}
			});
		if (!isSuccess) {
			dismissWaitDialog();
		}
	}

	/**
	 * DRから取得したAdventureListを補正する。
	 * @param advList Adventureリスト
	 * @return 補正したリストを返す。
	 */
	private List<Adventure> getCorrectedAdventureList(List<Adventure> advList) {
		// まず、ファイル名でユニークにする
		Map<Long, Adventure> uniqueMap = new HashMap<>();
		// The key is the picture name with the underscores removed, parsed as a number. A name
		// containing anything other than digits and underscores makes parseLong throw
		// NumberFormatException.
		for (Adventure adv : advList) {
			long adKey = Long.parseLong(adv.getPictureName().replace("_", ""));
			Adventure mapData = uniqueMap.get(adKey);
			// The first adventure seen for a key is kept, and later entries with the same key are
			// dropped.
			if (mapData == null) {
				uniqueMap.put(adKey, adv);
				continue;
			}

			// ファイル名が同じ場合は先に登録したものを残す。
			long mapDataDetectDate = mapData.getDetectDate();
			long advDetectDate = adv.getDetectDate();
			int val = mapDataDetectDate < advDetectDate ? -1 : (mapDataDetectDate == advDetectDate ? 0 : 1);
		}

		// mapからList型に
		List<Adventure> list = new ArrayList<>();
		// HashMap values come in no defined order, so the deduplicated entries are reordered with
		// AdvListHolder's sort.
		list.addAll(uniqueMap.values());
		new AdvListHolder().sortList(list);

		// ファイル名の数値が連続しているものだけ検出日付を補正する。
		long beforeFileNo = -1;

		// Only an entry whose key is exactly one above the previous entry's key gets its detect
		// date replaced by that of the AR with the same picture name. The first entry of each run
		// keeps its own date, so for keys visited as 100, 101, 103 only 101 is corrected. An entry
		// with no matching AR is left unchanged, and beforeFileNo still advances.
		for (int i = 0; i < list.size(); i++) {
			Adventure targetAdv = list.get(i);
			long adKey = Long.parseLong(targetAdv.getPictureName().replace("_", ""));
			if (adKey - beforeFileNo != 1) {
				beforeFileNo = adKey;
				continue;
			}

			// searchAR with offset 0 looks up the AR whose name matches this one after the index
			// has been rebuilt as four digits.
			AR targetAr = searchAR(arList, targetAdv.getPictureName(), 0);
			if (targetAr != null) {
				targetAdv.setDetectDate(targetAr.getDetectDate());
			}
			beforeFileNo = adKey;
		}
		return list;
	}


	/**
	 * 最終受信時間を保存する。
	 */
	private final void saveTimeRequestList() {
		// The previously saved time is read into requestListTime before the current time is
		// stored, so the field holds the time of the request before this one.
		AppSettingDao dao = new AppSettingDao(activity);
		requestListTime = dao.select().getRequestListDatetime();
		dao.updateReqListDatetime(System.currentTimeMillis());
	}

	private final void invalidateDisp() {
		// Each child fragment builds its own view from the same merged list.
		dcv002Fragment.createList(allVideoList);
		dcv003Fragment.createList(allVideoList);
		dcv004Fragment.createList(allVideoList);
		invalidateCountDisp();
		// Shows the data-transfer label and schedules this fragment's run method to hide it
		// DISP_DATA_TRANSFERRING_TIME (5000 ms) later.
		textDataTransfer.setVisibility(View.VISIBLE);
		delayHandler.postDelayed(this, DISP_DATA_TRANSFERRING_TIME);
		this.dismissWaitDialog();
	}

	/**
	 * 画像数を更新する。
	 */
	private final void invalidateCountDisp() {
		// The event badge counts the unread (check_state 0) stored rows of the EVENT_ALL list type
		// for the current ssid and hides itself at zero. This count is not capped.
		String ssid = WiFiDirectReceiver.getInstance().getSsid();
		List<MovieInfoEntity> movieList = movieInfoDao.select("ssid = ? and list_type = ? and check_state = ?",
				new String[]{ssid, String.valueOf(ListType.EVENT_ALL.ordinal()), "0"});
		// カウント
		int count = 0;
		if (!movieList.isEmpty()) {
			count = movieList.size();
		}
		TextView txtCount = (TextView) tabDcv003.findViewById(R.id.txt_row_count);
		txtCount.setText(String.valueOf(count));
		if (count != 0) {
			txtCount.setVisibility(View.VISIBLE);
		} else {
			txtCount.setVisibility(View.GONE);
		}

		// The adventure badge counts groups whose first element is new, reading the adventure
		// fragment's in-memory rows rather than the database. It is capped at 99 for display, so
		// 120 new groups show as 99.
		int advGroupCount = 0;
		// AdvGroupRowごとの先頭データが新着の場合は新着とみなす
		if (dcv004Fragment != null) {
			List<Dcv000RowData> advGroupRowList = dcv004Fragment.getList();
			Boolean hasNewData = false;
			for (Dcv000RowData advGroupRow : advGroupRowList) {
				List<Dcv000RowData> advList = advGroupRow.getElements();
				// get(0) is read without a check, so each group must hold at least one element.
				Dcv000RowData oneRow = advList.get(0);
				hasNewData = oneRow.isNewData();
				if (hasNewData) {
					advGroupCount++;
				}
			}
		}
		int advDispCount = advGroupCount;
		if (advDispCount > 99) {
			advDispCount = 99;
		}
		TextView txtAdv = (TextView) tabDcv004.findViewById(R.id.txt_row_count);
		txtAdv.setText(String.valueOf(advDispCount));
		if (advDispCount != 0) {
			txtAdv.setVisibility(View.VISIBLE);
		} else {
			txtAdv.setVisibility(View.GONE);
		}
	}

	/**
	 * createAllVideoList
	 * @return List
	 */
	private List<Dcv000RowData> createAllVideoList() {
		// Walks the AR list in its sorted order and groups consecutive entries that share the part
		// of the picture name before the first underscore. Each AR contributes its matching event
		// rows and adventure rows, or, when it has neither, a row for itself.
		String ssid = WiFiDirectReceiver.getInstance().getSsid();
		List<Dcv000RowData> list = new ArrayList<>();

		MovieInfoDao dao = movieInfoDao;
		String listType = String.valueOf(Const.ListType.TRIPS.ordinal());

		Dcv000RowData aloneRecordData = null;
		List<Dcv000RowData> trgRowList = new ArrayList<>();
		List<Dcv000RowData> eventRowlist;
		List<Dcv000RowData> advRowList;
		List<String> fileNameList = new ArrayList<>();

		// A null targetFileFrontStr means no group has started. targetDetectDate is the detect
		// date of the group's first AR and becomes the group header's date.
		long targetDetectDate = -1;
		String targetFileFrontStr = null;
		// Arリストを順に回す
		for (AR ar : arList) {
			// トリガータイプが無いデータは除外する
			if (ar.getTriggerType() == null) {
				continue;
			}

			// 事前にファイル名をチェックして既に登録済みの場合は無視する
			if (isAddFileNameList(fileNameList, ar.getPictureName())) {
				continue;
			}

			// Arのファイル名に関連するイベントを全て検索する。
			eventRowlist = new ArrayList<>();
			createEventData(ar, dao, eventRowlist);

			// 関連データが取れなかったらfalse
			boolean isRelationShipEvent = eventRowlist.size() == 0 ? false : true;

			// Arのファイル名に関連するAdvを全て検索する。
			advRowList = new ArrayList<>();
			createAdventureData(ar, dao, advRowList);

			// 関連データが取れなかったらfalse
			boolean isRelationShipAdv = advRowList.size() == 0 ? false : true;

			// 関連するイベント、Advデータが無い場合
			if (!isRelationShipEvent && !isRelationShipAdv) {
				// AlwaysRecordの場合
				String[] where = new String[]{ssid, listType, String.valueOf(ar.getDetectDate()), ar.getPictureName()};
				List<MovieInfoEntity> movieList = dao.select("ssid = ? and list_type = ? and detect_date = ? and picture_name = ?", where);
				MovieInfoEntity movieInfo = movieList.size() > 0 ? movieList.get(0) : null;

				// Detect以外はAlwaysRecordをそのまま単独データとする
				aloneRecordData = createAlwaysRecord(ar, movieInfo);
			} else {
				aloneRecordData = null;
			}

			// パラメータ付ファイル名をチェック
			String[] parameter = ar.getPictureName().split(PICTURENAME_SEPARATE_CHAR);
			// The prefix before the first underscore decides grouping. Names A_0001 and A_0002
			// share prefix A and go under the same header, while a different prefix closes the
			// previous group.
			if (targetFileFrontStr == null)  {
				// 開始の場合
				targetDetectDate = ar.getDetectDate();
				targetFileFrontStr = parameter[0];
				// setAllVideoSet returns a new list on each call, so its result must be
				// reassigned.
				trgRowList = setAllVideoSet(trgRowList, aloneRecordData, eventRowlist, advRowList);
			} else {
				if (targetFileFrontStr.equals(parameter[0])) {
					// 対象と同じグループの時はリストに追加
					trgRowList = setAllVideoSet(trgRowList, aloneRecordData, eventRowlist, advRowList);
				} else {
					// 新しいグループの時、前グループのデータはリスト1行なので追加する
					list.add(createGroupHeader(trgRowList, targetDetectDate));
					// 新しいグループのデータとしてリストを作り直してデータセットをする
					trgRowList = new ArrayList<>();
					trgRowList = setAllVideoSet(trgRowList, aloneRecordData, eventRowlist, advRowList);
					// 比較データを切り替える
					targetDetectDate = ar.getDetectDate();
					targetFileFrontStr = parameter[0];
				}
			}
		}

		// 最後のグループを追加する
		if (!trgRowList.isEmpty()) {
			list.add(createGroupHeader(trgRowList, targetDetectDate));
		}

		// 日付でソート
		sortMovieList(list);
		// All stored rows for this ssid are then deleted. Their read state and movie paths now
		// live only in the row data built above, so any state that must persist has to be written
		// back from the rows, as insertTableMovieInfo does.
		dao.delete("ssid = ?", new String[]{ssid});
		return list;
	}

	/**
	 * ファイル名を含むListにまだ登録していなかったら登録する。
	 * すでに登録されている場合はtrueを返す
	 * @param fileNameList ファイル名リスト
	 * @param targetFileName 対象のファイル名
	 * @return 既に登録済みの場合trueを返す
	 */
	private boolean isAddFileNameList(List<String> fileNameList, String targetFileName) {
		// Returns true for a name already in the list. Otherwise it records the name and returns
		// false, and the empty-list branch gives the same result as the general path.
		if (fileNameList.size() == 0) {
			fileNameList.add(targetFileName);
			return false;
		}

		boolean isFound = fileNameList.contains(targetFileName);
		if (isFound) {
			return true;
		}

		fileNameList.add(targetFileName);
		return false;
	}


	/**
	 * Ar情報から関連するAdv情報を検索しADVデータを生成する。
	 * @param ar AR情報
	 * @param dao 動画情報DAO
	 * @param list 生成したデータの追加先
	 */
	private void createAdventureData(AR ar, MovieInfoDao dao, List<Dcv000RowData> list) {
		String ssid = WiFiDirectReceiver.getInstance().getSsid();
		String listType = String.valueOf(Const.ListType.ADV.ordinal());

		// Every adventure with exactly this AR's picture name becomes an AVD row. Its state and
		// path come from the stored ADV-type entry with the same detect date and name.
		for (Adventure advData : advList) {
			if (!ar.getPictureName().equals(advData.getPictureName())) {
				// ARとファイル名が一致しない場合は無視する
				continue;
			}

			Dcv000RowData rowData = new Dcv000RowData();
			// ファイル名が一致した場合、ADVデータ付で
			rowData.setEventType(EventType.AVD);
			rowData.setTriggerType(TriggerTypes.ADV.getValue());
			rowData.setArData(advData);
			// MovieInfoTableからデータが取れるか確認
			String[] where = new String[]{ssid, listType, String.valueOf(advData.getDetectDate()), advData.getPictureName()};
			List<MovieInfoEntity> existEntityList = dao.select("ssid = ? and list_type = ? and detect_date = ? and picture_name = ?", where);
			MovieInfoEntity movieInfo = existEntityList.size() > 0 ? existEntityList.get(0) : null;

			// A stored path is kept only if the file still exists. A missing file leaves a null
			// path and isGetMovie false, so the movie is downloaded again when the row is
			// selected.
			if (movieInfo != null) {
				// ファイルが無い場合はnullを登録する
				String filePathMovie = movieInfo.getFilePathMovie();
				if (filePathMovie != null) {
					File videoFile = new File(filePathMovie);
					rowData.setGetMovie(videoFile.exists());
					filePathMovie = videoFile.exists() ? filePathMovie : null;
					rowData.addMoviePath(filePathMovie);
				} else {
					rowData.setGetMovie(false);
					rowData.addMoviePath(filePathMovie);
				}
				// 未読ならtrueを設定する(0なら未読なので)
				boolean isNewData = movieInfo.getCheckState() == 0 ? true : false;
				rowData.setNewData(isNewData);
			} else {
				// DBに無い場合は未読とする
				rowData.setNewData(true);
			}
			list.add(rowData);
		}
	}

	/**
	 * Ar情報から関連するイベント情報を検索しイベントデータを生成する。
	 * @param ar AR情報
	 * @param dao 動画情報DAO
	 * @param list 生成したデータの追加先
	 */
	private void createEventData(AR ar, MovieInfoDao dao, List<Dcv000RowData> list) {
		String ssid = WiFiDirectReceiver.getInstance().getSsid();
		String listType = String.valueOf(Const.ListType.EVENT_ALL.ordinal());

		// Each event with this AR's picture name becomes a DETECT row. Parking events whose
		// getValidateParkingMovie is 0 are left out.
		for (Event event : eventList) {
			// ARとファイル名が一致しない場合は無視する
			if (!ar.getPictureName().equals(event.getPictureName())) {
				continue;
			}

			if (event.getTriggerType() == TriggerTypes.PARKING_REC) {
				if (event.getValidateParkingMovie() == 0) {
					continue;
				}
			}

			Dcv000RowData rowData = new Dcv000RowData();
			// ファイル名が一致した場合、イベントデータ付で
			rowData.setEventType(EventType.DETECT);
			rowData.setTriggerType(event.getTriggerType().getValue());

			// MovieInfoTableからデータが取れるか確認
			String[] where = new String[]{ssid, listType, String.valueOf(event.getDetectDate()), event.getPictureName()};
			List<MovieInfoEntity> existEntityList = dao.select("ssid = ? and list_type = ? and detect_date = ? and picture_name = ?", where);
			MovieInfoEntity movieInfo = existEntityList.size() > 0 ? existEntityList.get(0) : null;
			rowData.setArData(event);

			if (movieInfo != null) {
				// ファイルが無い場合はnullを登録する
				String filePathMovie = movieInfo.getFilePathMovie();
				String filePathMovie2 = movieInfo.getFilePathMovie2();
				// Both movie slots are checked. isGetMovie ends true only when both stored paths
				// are non-null and both files exist, so an event with only one file on the device
				// is downloaded again when selected.
				if (filePathMovie != null) {
					File videoFile = new File(filePathMovie);
					rowData.setGetMovie(videoFile.exists());
					filePathMovie = videoFile.exists() ? filePathMovie : null;
					rowData.addMoviePath(filePathMovie);
				} else {
					rowData.setGetMovie(false);
					rowData.addMoviePath(filePathMovie);
				}
				if (filePathMovie2 != null) {
					File videoFile = new File(filePathMovie2);
					rowData.setGetMovie(rowData.isGetMovie() && videoFile.exists());
					filePathMovie2 = videoFile.exists() ? filePathMovie2 : null;
					rowData.addMoviePath(filePathMovie2);
				} else {
					rowData.setGetMovie(false);
					rowData.addMoviePath(filePathMovie2);
				}

				// 未読ならtrueを設定する(0なら未読なので)
				boolean isNewData = movieInfo.getCheckState() == 0 ? true : false;
				rowData.setNewData(isNewData);

			} else {
				// DBに無い場合は未読とする
				rowData.setNewData(true);
			}
			list.add(rowData);
		}
	}

	/**
	 * createAlwaysRecord
	 * @param ar [AR]
	 * @param movieEntity [MovieInfoEntity]
	 * @return Dcv000RowData
	 */
	private Dcv000RowData createAlwaysRecord(AR ar, MovieInfoEntity movieEntity) {
		// Builds a row for the AR itself with the AR_REC trigger type. Its single stored path is
		// kept only if the file exists, and a missing stored entry makes the row new.
		Dcv000RowData rowData = new Dcv000RowData();
		rowData.setArData(ar);
		rowData.setTriggerType(TriggerTypes.AR_REC.getValue());

		if (movieEntity != null) {
			String filePathMovie = movieEntity.getFilePathMovie();
			if (filePathMovie != null) {
				File videoFile = new File(filePathMovie);
				rowData.setGetMovie(videoFile.exists());
				filePathMovie = videoFile.exists() ? filePathMovie : null;
				rowData.addMoviePath(filePathMovie);
			} else {
				rowData.setGetMovie(false);
				rowData.addMoviePath(filePathMovie);
			}

			boolean isNewData = movieEntity.getCheckState() == 0 ? true : false;
			rowData.setNewData(isNewData);
		} else {
			rowData.setNewData(true);
		}
		return rowData;
	}

	/**
	 * グループのヘッダーを生成して返す。
	 * Advは連番ごとにサブグループを作り直してサムネイルを生成する。
	 * @param rowDataList データリスト
	 * @param detectDate グループの日付
	 * @return グループヘッダーを返す
	 */
	private Dcv000RowData createGroupHeader(List<Dcv000RowData> rowDataList, long detectDate) {
		// The rows are sorted newest first. Adventure rows are then folded into runs of
		// consecutive chapters, while all other rows stay as separate entries.
		List<Dcv000RowData> dispDataList = new ArrayList<>();
		List<Dcv000RowData> advSetList = null;

		sortMovieList(rowDataList);

		int basePictureId= -1;
		for (Dcv000RowData rowData : rowDataList) {
			// Null rows and rows of any event type other than AVD are added as separate entries;
			// only AVD rows are grouped.
			if (rowData == null || rowData.getEventType() != EventType.AVD) {
				// ADV以外は独立したデータとして追加
				dispDataList.add(rowData);
				continue;
			}

			// The chapter number is read from characters 13 to 16 of the picture name (end index
			// 17 is exclusive). A shorter name, or non-digits in that range, makes this throw.
			int pictureId = Integer.parseInt(rowData.getArData().getPictureName().substring(PICTURENAME_CHAPTER_START, PICTURENAME_CHAPTER_END));

			// basePictureId of -1 means no adventure row has been seen yet under this header.
			if (basePictureId == -1) {
				// 最初のPictureId
				advSetList = new ArrayList<>();
				advSetList.add(rowData);
			} else {
				// The rows run newest first, so each chapter in a run must be exactly one below
				// the previous one. Chapters 5, 4, 3 form one adventure group, while 5, 3 split
				// into two groups.
				if (pictureId - basePictureId != -1) {

					// 対象が連続アドベンチャーでは無いので今までのファイルを別グループに
					if (advSetList != null && advSetList.size() != 0) {
						dispDataList.add(createAdventureGroup(advSetList));
					}
					advSetList = new ArrayList<>();
				}
				advSetList.add(rowData);
			}
			basePictureId = pictureId;
		}
		// 最後にADVグループが生成されている場合、一緒にする
		if (advSetList != null && advSetList.size() != 0) {
			dispDataList.add(createAdventureGroup(advSetList));
		}

		// The adventure groups carry their own dates, so the mixed list is sorted again. The
		// header's AR carries only the group's detect date.
		sortMovieList(dispDataList);
		Dcv000RowData groupRow = new Dcv000RowData();
		AR armodel = new AR();
		armodel.setDetectDate(detectDate);
		groupRow.setArData(armodel);
		groupRow.setElements(dispDataList);

		return groupRow;
	}

	/**
	 * 連番のADVデータをまとめたグループを生成して返す。
	 * 代表データには最後の要素の日付とファイル名を使う。
	 * @param advSetList AVD連想データ
	 * @return 生成したグループ
	 */
	private Dcv000RowData createAdventureGroup(List<Dcv000RowData> advSetList) {
		Dcv000RowData groupRow = new Dcv000RowData();
		groupRow.setElements(advSetList);
		groupRow.setEventType(EventType.AVD);

		// The group shows the date and name of its last element, which after the newest-first sort
		// is the oldest file of the run.
		int lastIdx = advSetList.size() - 1;
		AR armodel = new AR();
		armodel.setDetectDate(advSetList.get(lastIdx).getArData().getDetectDate());
		armodel.setPictureName(advSetList.get(lastIdx).getArData().getPictureName());
		groupRow.setArData(armodel);
		return groupRow;
	}

	/**
	 * 各データのリストを合成し新しいリストとして作り直して返す
	 * @param trgRowList 対象のリスト
	 * @param aloneRecordData スタンドアロンデータ
	 * @param eventRowlist DETECTデータリスト
	 * @param advRowList ADVデータリスト
	 * @return 合成したリストを返す
	 */
	private List<Dcv000RowData> setAllVideoSet(List<Dcv000RowData> trgRowList,
		Dcv000RowData aloneRecordData, List<Dcv000RowData> eventRowlist, List<Dcv000RowData> advRowList) {
		// Builds a new list holding the existing rows, then the always-record row, then the event
		// rows, then the adventure rows. The input list is not modified.
		List<Dcv000RowData> allVideoList = new ArrayList<>();
		allVideoList.addAll(trgRowList);
		if (aloneRecordData != null) {
			allVideoList.add(aloneRecordData);
		}
		if (eventRowlist.size() != 0) {
			allVideoList.addAll(eventRowlist);
		}
		if (advRowList.size() != 0) {
			allVideoList.addAll(advRowList);
		}
		return allVideoList;
	}

	/**
	 * The comparator holds no state, so one shared instance serves every sort.
	 */
	private static final Dcv000RowDataComparator COMPARATOR = new Dcv000RowDataComparator();
	/**
	 * 動画リストをDATEで逆順ソート。
	 * @param list データリスト
	 */
	private void sortMovieList(List<Dcv000RowData> list) {
		// Sorts in place with the shared comparator, newest detect date first. Collections.sort is
		// stable, so rows with equal dates keep their order.
		Collections.sort(list, COMPARATOR);
	}

	@Override
	public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
		// Only a group without children is a playable row. Returning true marks the click as
		// handled, so the list does not expand or collapse the group itself.
		Dcv000ExpandableListAdapter adapter = (Dcv000ExpandableListAdapter)listView.getExpandableListAdapter();
		Dcv000RowData rowData = adapter.getGroup(groupPosition);
		if (!rowData.isExistChild()) {
			requestGetMovieData(new SelectRowData(rowData, dcv002Fragment, dcv003Fragment, dcv004Fragment));
		}
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView listView, View v, int groupPosition, int childPosition, long id) {
		Dcv000ExpandableListAdapter adapter = (Dcv000ExpandableListAdapter)listView.getExpandableListAdapter();
		// Leaf children start a download; child rows that have children of their own are ignored
		// here.
		Dcv000RowData rowData = adapter.getChild(groupPosition, childPosition);
		if (!rowData.isExistChild()) {
			requestGetMovieData(new SelectRowData(rowData, dcv002Fragment, dcv003Fragment, dcv004Fragment));
		}
		return true;
	}

	/**
	 * リクエスト前の処理を行う。
	 * @param rowData 選択したrow
	 */
	private final void requestGetMovieData(SelectRowData rowData) {
		// イベントグループだった場合は後続処理を行わない
		if (rowData.getSelectRowData().isExistChild()) {
			return;
		}

		// 連続クリック防止
		if (isClickList) {
			return;
		}
		// A tap sets isClickList, and a handler clears it after LIST_CLICK_DELAYED (1000 ms). Taps
		// in between return early, so a double tap starts only one download.
		isClickList = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isClickList = false;
			}
		}, LIST_CLICK_DELAYED);

		// The download starts from the selected row's own AR. A second file for an event is
		// requested later from execOnResult.
		requestGetMovieData(rowData, rowData.getSelectRowData().getArData());
	}

	private final void requestGetMovieData(final SelectRowData rowData, final AR ar) {
		// キャンセル時の処理を行う。
		this.showWaitProgressBarDialog(null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling clears the progress info first, so later progress updates and
				// completion counts are ignored, then asks the recorder to cancel. An error dialog
				// appears when the cancel result is nonzero or when the cancel call throws.
				dlMovieInfo = null;
				boolean isCancelError = true;
				try {
					isCancelError = funcGetMovie.cancel().getReceiveResult() == 0 ? false : true;
				} catch (DRCommunicationException e) {
					Log.w(getClass().getSimpleName(), e);
				}
				if (isCancelError) {
					String title = getString(R.string.str_error);
					String message = MessageFormat.format(getString(R.string.str_failed), getString(R.string.str_cancel));
					CommonUtils.buildAlertDialog(activity)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(R.string.str_ok, null)
						.show();
				}
			}
		});

		// A row whose movie is already on the device skips the download and goes straight to the
		// player, with the progress bar shown full.
		if (rowData.getSelectRowData().isGetMovie()) {
			Dcv000RowData rData = rowData.getSelectRowData();
			Const.ListPosType listPosType = rowData.getListPosType();
			AR arInfo = rData.getArData();
			byte protect = 0;
			// Only events carry a protect value; other rows open the player with 0.
			if (arInfo instanceof Event) {
				protect = ((Event) arInfo).getProtect();
			}
			setWaitProgressValue(100, 100);
			moveActivityDcv005(rData, protect, listPosType);
			return;
		}

		GetMovieDataCallbackHandler callback = new GetMovieDataCallbackHandler() {
			@Override
			public void onResult(MovieInfo result) {
				// 画面破棄後に届いた応答は処理しない
				if (activity == null) {
					return;
				}
				// A bad response result offers a retry that restarts the whole list request chain,
				// not just this download.
				if (!DRCommunicationErrorHandlerUtils.checkResponseResultCode(activity, (byte)result.getReceiveResult(),
					activity.getString(R.string.dcv000_title_ng_movie_download),
					activity.getString(R.string.dcv000_msg_ng_movie_download), true, new CallbackHandler() {
					@Override
					public void onContinue() {
						requestAlwaysRecordList();
					}
				})) {
					return;
				}
				// A completed file raises the completed count, clamped to the maximum, and redraws
				// the bar with readSize 0. After one of two files the bar therefore shows 50.
				if (dlMovieInfo != null) {
					int count = dlMovieInfo.getCompleteDLCount();
					dlMovieInfo.setCompleteDLCount(count + 1);
					updateProgress(1, 0);
				}

				// ダウンロードしたファイルのフルパスを保存する
				rowData.getSelectRowData().addMoviePath(result.getSaveFileFullPath());
				execOnResult(result, rowData);
			}
			@Override
			public void onError(ErrorCode errCode, String message, Throwable exception) {
				// 画面破棄後に届いた応答は処理しない
				if (activity == null) {
					return;
				}
				// Transport errors close the dialog, and a retry again restarts the list request
				// chain.
				dismissWaitDialog();
				DRCommunicationErrorHandlerUtils.handlingError(activity, errCode, message, exception, new CallbackHandler() {
					@Override
					public void onContinue() {
						requestAlwaysRecordList();
					}
				});
			}
		};

		// 動画情報の取得リクエスト送信
		funcGetMovie.setGetMovieDataCallbackHandler(callback);
		// The request is sent before dlMovieInfo is set up. For the second file of the same
		// selection the existing info is kept, so its completed count carries over from the first
		// file.
		funcGetMovie.getMovie(DataType.MOVIE, ar.getPictureName());
		if (dlMovieInfo == null || dlMovieInfo.getSelectRowData() != rowData) {
			dlMovieInfo = getMovieCount(rowData);
		}
	}

	@Override
	protected void runWaitProgressUpdate() {
		// Nothing to update once dlMovieInfo is null, as after a cancel or after the player has
		// been opened.
		if (dlMovieInfo == null) {
			return;
		}
		// Reads the size and the bytes received so far for the current file from the download
		// function.
		updateProgress(funcGetMovie.getReceiveFileInfo().getFileSize(), funcGetMovie.getReceiveFileInfo().getReadSize());
	}

	/**
	 * updateProgress
	 * @param fileSize [int]
	 * @param readSize [int]
	 */
	protected void updateProgress(int fileSize, int readSize) {
		if (dlMovieInfo == null) {
			return;
		}
		// プログレスバーの更新を行う
		double avg = dlMovieInfo.getCurrentDLPar(fileSize, readSize) * 100;
		int value = (int)avg;
		setWaitProgressValue(100, value);
	}

	/**
	 * 動画ダウンロード完了時の処理を行う。 → 次の動画取得リクエストor再生画面へ遷移を行う。<br>
	 * @param result 結果情報
	 * @param rowData 選択したrow
	 */
	private void execOnResult(MovieInfo result, SelectRowData rowData) {
		// Any nonzero receive result just closes the dialog, without the retry offered by the
		// response check.
		if (result.getReceiveResult() != 0) {
			// 失敗時はダイアログを閉じる
			dismissWaitDialog();
			return;
		}

		// ダウンロードリクエスト状態を確認し、次のアクションを決定する
		final GetMovieStatus status = checkGetMovieStatus(arList, rowData);

		final AR detectRowData = rowData.getSelectRowData().getArData();
		final Event ar;
		if (detectRowData instanceof Event) {
			ar = (Event) detectRowData;
		} else {
			// ar stays null for rows that are not events. checkGetMovieStatus returns WantNext or
			// WantPrev only for events, so the branches below that use ar only run with an Event.
			ar = null;
		}


		switch (status) {
			case Complete:
				moveActivityDcv005(rowData.getSelectRowData(), 0, rowData.getListPosType());
				break;
			case Complete_Event:
				moveActivityDcv005(rowData.getSelectRowData(), ar.getProtect(), rowData.getListPosType());
				break;
			case WantNext:
				// The follow-up request is posted to the main thread rather than made inside the
				// callback. searchAR with +1 finds the file that follows the event's file.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						AR nextAr = searchAR(arList, ar.getPictureName(), 1);
						// 後続動画取得
						requestGetMovieData(rowData, nextAr);
					}
				});
				break;
			case WantPrev:
				// searchAR with -1 finds the file before the event's file, for an event whose
				// window starts in the previous recording.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						AR preAr = searchAR(arList, ar.getPictureName(), -1);
						// 前の動画取得
						requestGetMovieData(rowData, preAr);
					}
				});
				break;
		}
	}

	/**
	 * DownloadMovieCount
	 * @param rowData [SelectRowData]
	 * @return DownloadMovieInfo
	 */
	public static DownloadMovieInfo getMovieCount(SelectRowData rowData) {
		// Two files are expected when the event needs a neighbouring file, otherwise one. The
		// count scales the progress bar and caps the completed count.
		GetMovieStatus status = checkGetMovieStatus(getArList(), rowData);
		int maxCount = 1;
		switch (status) {
			case WantNext:
			case WantPrev:
				maxCount = GET_MOVIE_MAX_COUNT;
				break;
		}
		return new DownloadMovieInfo(rowData, maxCount);
	}

	/**
	 * 選択したrowから、次のアクションを決定する。
	 * <br> - 連続で動画の取得が必要な場合、前後どちらの動画が必要かを返す。
	 * <br> - 全ての動画を取得している場合、完了を返す。
	 * @param arList ドラレコAR情報のリスト
	 * @param selectRowData 選択したrow
	 * @return [GetMovieStatus]
	 */
	public static GetMovieStatus checkGetMovieStatus(final List<AR> arList, SelectRowData selectRowData) {
		// Only event rows can need a second file, and only while the row does not yet hold two
		// movie paths.
		final AR selectData = selectRowData.getSelectRowData().getArData();

		final Event event;
		if (selectData instanceof Event) {
			event = (Event) selectData;
		} else {
			event = null;
		}

		boolean isExistEvent = event != null;

		if (isExistEvent) {
			// まだ取得可能な動画が存在するパターン
			if (selectRowData.getSelectRowData().getMoviePath().size() != 2) {
				AR next = searchAR(arList, event.getPictureName(), 1);
				AR now = searchAR(arList, event.getPictureName(), 0);
				AR pre = searchAR(arList, event.getPictureName(), -1);

				if (event.getTriggerType() == TriggerTypes.PARKING_REC) {
					// イベントタイムスタンプから、60秒経過しているか判定する。
					if (next != null) { // 次の動画有り？
						// A parking event wants the next file when that file starts no later than
						// 60 seconds after the event. With the event at 100000, a next file at
						// 150000 gives WantNext, and one at 170000 does not.
						long endTime = event.getTimestamp() + EVENT_PARK_AFTER_TIME;
						if (next.getTimestamp() <= endTime) { // 次のファイル時刻 ≦ イベント終了時刻 → 後続ファイル有り
							return Const.GetMovieStatus.WantNext;
						}
					}
				} else if (event.getProtect() == 0) {
					// イベントタイムスタンプから、8秒経過しているか判定する。
					if (next != null) { // 次の動画有り？
						// An unprotected event uses an 8-second window: an event at 100000 wants a
						// next file that starts at or before 108000.
						long endTime = event.getTimestamp() + EVENT_AFTER_TIME;
						if (next.getTimestamp() <= endTime) { // 次のファイル時刻 ≦ イベント終了時刻 → 後続ファイル有り
							return Const.GetMovieStatus.WantNext;
						}
					}
				} else {
					// イベントタイムスタンプから、12秒遡れるか判定する。
					if (pre != null) { // 前の動画有り？
						// A protected event looks back 12 seconds. With the event at 100000 the
						// start is 88000, and the previous file is wanted when it starts at or
						// before 88000 and the event's own file starts at or after 88000.
						long startTime = event.getTimestamp() - EVENT_BEFORE_TIME;
						if (pre.getTimestamp() <= startTime && startTime <= now.getTimestamp()) { // 前の動画時刻 ≦ イベント開始時刻 ≦ 現在の動画時刻 → 前のファイル有り
							return Const.GetMovieStatus.WantPrev;
						}
					}
				}
			}
		}

		// When no neighbouring file is needed, event rows report Complete_Event so the caller
		// passes the protect value to the player, and other rows report Complete.
		if (isExistEvent) {
			// 既にイベントの後続動画を全て取得している
			return Const.GetMovieStatus.Complete_Event;
		}

		// 既に動画を取得している
		return Const.GetMovieStatus.Complete;
	}

	/**
	 * AR情報リストから指定のPictureNameで指定の位置にあるPictureNameを検索して返す。
	 * @param arList AR情報リスト
	 * @param pictureName PictureName
	 * @param addPos プラスすると後のPictureName、マイナスすると前のPictureName。
	 * @return PictureNameのAR情報を返す。
	 */
	public static final AR searchAR(List<AR> arList, String pictureName, int addPos) {
		// Splits the name on underscores and reads the second part as the index. The offset is
		// added and the name is rebuilt from the first part and the index padded to four digits,
		// so A_0007 with +1 looks for A_0008. An index of 0 or below returns null, as does a name
		// not in the list, and any parts after the second are dropped.
		String[] bases = pictureName.split(PICTURENAME_SEPARATE_CHAR);
		int targetIdx = Integer.valueOf(bases[1]) + addPos;
		if (targetIdx  <= 0) {
			return null;
		}

		String nextPictureName = bases[0] + PICTURENAME_SEPARATE_CHAR + String.format("%04d", targetIdx);
		// A linear scan that returns the first AR with the rebuilt name.
		for (int i = 0, size = arList.size(); i < size; i++) {
			if (nextPictureName.equals(arList.get(i).getPictureName())) {
				return arList.get(i);
			}
		}
		return null;
	}

	/**
	 * moveActivityDcv005
	 * @param rowData [Dcv000RowData]
	 * @param protect [int]
	 * @param listPosType [Const.ListPosType]
	 */
	private final void moveActivityDcv005(Dcv000RowData rowData, int protect, Const.ListPosType listPosType) {
		// dlMovieInfo is cleared first so that progress updates stop for the finished download.
		dlMovieInfo = null;
		// 選択したデータの動画情報を取得する
		AR videoDetailData = rowData.getArData();

		String ssid = WiFiDirectReceiver.getInstance().getSsid();
		String listType = String.valueOf(rowData.getListType());
		String rowId = String.valueOf(rowData.getRowId());

		String[] where = new String[]{ssid, listType, rowId};
		List<MovieInfoEntity> searchResult = movieInfoDao.select("ssid = ? and list_type = ? and row_id = ?", where);
		// When no stored entry matches, a new empty entity is filled in. The update below uses the
		// same ssid, list type and row id filter.
		MovieInfoEntity movieInfo = searchResult.isEmpty() ? new MovieInfoEntity() : searchResult.get(0);

		// ダウンロード済みの動画を取得
		Iterator<String> it = rowData.getMoviePath().iterator();
		// The first two paths go into the two movie slots, and each gets a thumbnail whose path is
		// saved to the database, because the player screen is not given a thumbnail path. A failed
		// thumbnail is only logged, and the movie path is still saved.
		if (it.hasNext()) {
			movieInfo.setFilePathMovie(it.next());
			// サムネイルを生成する。動画の再生画面にはサムネイルのパスを渡さない為、DBに保存しておく
			try {
				movieInfo.setFilePathThumb(BitmapUtils.createThumbnail(movieInfo.getFilePathMovie()));
			} catch (IOException e) {
				Log.w(getClass().getSimpleName(), e.getMessage());
			}
		}
		if (it.hasNext()) {
			movieInfo.setFilePathMovie2(it.next());
			// サムネイルを生成する。動画の再生画面にはサムネイルのパスを渡さない為、DBに保存しておく
			try {
				movieInfo.setFilePathThumb2(BitmapUtils.createThumbnail(movieInfo.getFilePathMovie2()));
			} catch (IOException e) {
				Log.w(getClass().getSimpleName(), e.getMessage());
			}
		}

		// 動画情報を更新する
		movieInfoDao.update(movieInfo, "ssid = ? and list_type = ? and row_id = ?", where);
		// 動画を保持するフラグを変更
		rowData.setGetMovie(true);

		// The static selection is replaced with a fresh SelectRowData, which also captures the
		// owning tab's current display list for stepping to neighbouring rows.
		currentRowData = new SelectRowData(rowData, dcv002Fragment, dcv003Fragment, dcv004Fragment);

		// The player receives the keys needed to find this row again (list type, row id, detect
		// date and picture name) and the row's position in its list.
		Dcv005ExtraValue extraValue = new Dcv005ExtraValue();
		extraValue.setListType(rowData.getListType());
		extraValue.setRowId(rowData.getRowId());
		extraValue.setDetectDate(videoDetailData.getDetectDate());
		extraValue.setPictureName(videoDetailData.getPictureName());
		extraValue.setListPos(listPosType.getValue());
		// 録画データを選択した場合再生画面を開く
		activity.moveActivity(Dcv005Activity.class, extraValue, getFragmentId());
		this.dismissWaitDialog();
	}

	@Override
	public void onTabChanged(String tabId) {
		// タイトル表示処理変更
		switch (tabId) {
		// The event and adventure tabs refresh the unread badges when shown. Any other tag,
		// including the trips tab, only sets the title.
		case TabName.EVENT:
			invalidateCountDisp();
			txtTitle.setText(R.string.dcv000_lbl_event);
			break;

		case TabName.ADVENTURE:
			invalidateCountDisp();
			txtTitle.setText(R.string.dcv000_lbl_adv);
			break;

		default:
			txtTitle.setText(R.string.dcv000_lbl_trips);
			break;
		}
	}

	/**
	 * タブ名
	 */
	private final class TabName {
		/** すべて */
		private static final String ALL = "tab_all";
		/** イベント */
		private static final String EVENT = "tab_events";
		/** アドベンチャー */
		private static final String ADVENTURE = "tab_adv";
	}

	@Override
	protected ListAdapter createDrawerListAdapter() {
		// Drawer menu building and item handling are shared through CommonUtils.
		return CommonUtils.createDrawerListAdapter(getActivity());
	}

	@Override
	protected void onSelectedItem(View view, int position, long id) {
		CommonUtils.execSelectMenu(activity, position, true);
	}

	@Override
	public void run() {
		// Runs from delayHandler after a list refresh to hide the data-transfer label.
		hideTransferLabel();
	}

	/**
	 * hideTransferLabel
	 */
	public final void hideTransferLabel() {
		// Only a visible label is hidden, so a later call finds it gone and does nothing.
		if (textDataTransfer.getVisibility() == TextView.VISIBLE) {
			textDataTransfer.setVisibility(TextView.GONE);
			delayHandler.removeCallbacks(null);
		}
	}

	/**
	 * DRからダウンロード中の動画の数情報を保持
	 */
	public static final class DownloadMovieInfo {
		/** 動画ダウンロード中rowData */
		private SelectRowData rowData;
		/** 最大動画のダウンロード数 */
		private int maxDLCount;
		/** 完了した動画のダウンロード数 */
		private int completeDLCount;

		/**
		 * getSelectRowData
		 * @return SelectRowData
		 */
		public SelectRowData getSelectRowData() {
			return this.rowData;
		}

		/**
		 * getMaxDLCount
		 * @return int
		 */
		public int getMaxDLCount() {
			return this.maxDLCount;
		}

		/**
		 * getCompleteDLCount
		 * @return int
		 */
		public int getCompleteDLCount() {
			return completeDLCount;
		}

		/**
		 * setCompleteDLCount
		 * @param completeDLCount [int]
		 */
		public void setCompleteDLCount(int completeDLCount) {
			// Clamped to the range 0 to maxDLCount. With a maximum of 2, a third completion still
			// leaves 2, so the progress bar never passes 100.
			this.completeDLCount = Math.min(Math.max(completeDLCount, 0), maxDLCount);
		}

		/**
		 * @param rowData 選択したrow
		 * @param maxCount 最大のダウンロード数
		 */
		public DownloadMovieInfo(SelectRowData rowData, int maxCount) {
			this.rowData = rowData;
			this.maxDLCount = maxCount;
			this.completeDLCount = 0;
		}

		/**
		 * 現在のダウンロードの進捗状況を返す
		 * @param fileSize ダウンロード中のファイルの合計サイズ
		 * @param readSize 読み込み済みサイズの値
		 * @return 進捗状況(0f ～ 1f の範囲)
		 */
		public double getCurrentDLPar(int fileSize, int readSize) {
			// fileSize is raised to at least 1 so that a zero size cannot divide by zero, and the
			// result is capped at 1.
			return Math.min((readSize / (double)Math.max(fileSize, 1) + completeDLCount) / (double)maxDLCount, 1d);
		}
	}

	/**
	 * 動画の再生画面に遷移する為に必要な全ての情報を保持
	 */
	public static final class SelectRowData implements Cloneable {
		/** 選択したrow */
		private Dcv000RowData selectRowData;
		/** 選択したリストのリストタイプ */
		private ListType listType;
		/** 選択したリストの表示データ */
		private List<Dcv000RowData> listData;

		/**
		 * @param selectRowData [DataBean]
		 * @param dcv002Fragment [Dcv002Fragment]
		 * @param dcv003Fragment [Dcv003Fragment]
		 * @param dcv004Fragment [Dcv004Fragment]
		 */
		public SelectRowData(Dcv000RowData selectRowData, Dcv002Fragment dcv002Fragment, Dcv003Fragment dcv003Fragment, Dcv004Fragment dcv004Fragment) {
			this.selectRowData = selectRowData;
			// The list type stored on the row by createMovieInfoEntity chooses which child
			// fragment supplies the list to step through.
			this.listType = ListType.getType(selectRowData.getListType());

			switch (this.listType) {
			// DcV003
			case EVENT_ALL:
			case EVENT_INCIDENT:
			case EVENT_PARKED:
			case EVENT_FLAGGED:
				this.listData = dcv003Fragment.getList(listType);
				break;

			// DcV004
			case ADV:
				this.listData = dcv004Fragment.getList(listType);
				break;

			// DcV002
			default:
				this.listData = dcv002Fragment.getList(listType);
				break;
			}
		}

		/**
		 * getSelectRowData
		 * @return DataBean
		 */
		public Dcv000RowData getSelectRowData() {
			return selectRowData;
		}

		/**
		 * 選択したrowがどの位置にいるかを返す
		 * @return ListPosType
		 */
		public Const.ListPosType getListPosType() {
			// Returns None when both neighbours exist, First when there is no previous row, Last
			// when there is no next row, and FirstAndLast when there is neither.
			Const.ListPosType retVal = Const.ListPosType.None;

			if (!canChangeSelectRow(-1)) {
				retVal = Const.ListPosType.First;
			}
			if (!canChangeSelectRow(+1)) {
				retVal = retVal == Const.ListPosType.First ?
						Const.ListPosType.FirstAndLast : Const.ListPosType.Last;
			}
			return retVal;
		}

		/**
		 * 選択したrowを一つ前、或いは一つ後ろのrowに変更可能か返す
		 * @param adjustVal 一つ前のrowにするなら -1、一つ後ろのrowにするなら +1
		 * @return boolean
		 */
		public boolean canChangeSelectRow(int adjustVal) {
			Dcv000RowData trgRowData = searchElement(adjustVal);
			return trgRowData != null;
		}

		/**
		 * 選択したrowを一つ前、或いは一つ後ろのrowに変更する
		 * @param adjustVal 一つ前のrowにするなら -1、一つ後ろのrowにするなら +1
		 * @return boolean
		 */
		public boolean changeSelectRow(int adjustVal) {
			// On success only the selected row changes. The list data and list type stay the same,
			// so stepping stays within the original tab's list.
			Dcv000RowData trgRowData = searchElement(adjustVal);

			if (trgRowData == null) {
				return false;
			}

			this.selectRowData = trgRowData;
			return true;
		}

		/**
		 * searchElement
		 * @param adjustVal [int]
		 * @return Dcv000RowData
		 */
		private Dcv000RowData searchElement(int adjustVal) {
			Dcv000RowData trgRowData;
			// Each tab's fragment class supplies its own static neighbour search over the captured
			// list.
			switch (listType) {
			// DcV003
			case EVENT_ALL:
			case EVENT_INCIDENT:
			case EVENT_PARKED:
			case EVENT_FLAGGED:
				trgRowData = Dcv003Fragment.searchElement(listData, selectRowData, adjustVal);
				break;

			// DcV004
			case ADV:
				trgRowData = Dcv004Fragment.searchElement(listData, selectRowData, adjustVal);
				break;

			// DcV002
			default:
				trgRowData = Dcv002Fragment.searchElement(listData, selectRowData, adjustVal);
				break;
			}
			return trgRowData;
		}

		@Override
		public SelectRowData clone() throws CloneNotSupportedException {
			// super.clone is shallow, so the copy shares the selected row and the list with the
			// original.
			return (SelectRowData) super.clone();
		}
	}

	////////////////////////////////////////////////////////////////////
	/**
	 * 日付でソートするための比較
	 *
	 */
	private static final class Dcv000RowDataComparator implements Comparator<Dcv000RowData> {
		@Override
		public int compare(Dcv000RowData lhs, Dcv000RowData rhs) {
			// 大きい方が前になるので、右辺で比較する
			long rhsDetectDate = rhs.getArData().getDetectDate();
			long lhsDetectDate = lhs.getArData().getDetectDate();
			// Comparing rhs before lhs reverses the order, so the larger detect date sorts first
			// and 2000 comes before 1000.
			return rhsDetectDate < lhsDetectDate ? -1 : (rhsDetectDate == lhsDetectDate ? 0 : 1);
		}
	}
}
