/*
 * Builds the All Videos tab: it takes the trip rows from the parent Dcv000Fragment and shows them
 * in a pinned-header expandable list. The first initialize() caches the activity and parent and
 * reports itself ready; later calls only redraw the list. createList filters each trip, binds a
 * new adapter, sends child clicks to the parent and registers the list with the parent under
 * ListType.TRIPS. Filtering hides incident (DETECT) events whose picture also belongs to an
 * adventure (AVD) event. It also keeps only the last clip of each run of the same picture inside
 * an adventure. Navigation looks up rows by row id, searching depth-first through the nested
 * children.
 */
package jp.co.belnonex.ten.display.fragments;

import android.view.KeyEvent;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.beans.IDcv000RowDataElement;
import jp.co.belnonex.ten.display.utils.Const;
import jp.co.belnonex.ten.display.view.custom.Dcv000ExpandableListAdapter;
import jp.co.belnonex.ten.display.view.custom.FtenCustomDcv000PinnedHeaderExpListView;

/**
 * 画面[ID:DCV-000]ALL Videosリストビューパテーン Fragmentクラスです.
 */
public final class Dcv002Fragment extends AbstractFragment implements IDcv000RowDataElement {
	private Dcv000Activity activity = null;
	private Dcv000Fragment parent = null;
	/** 画面リスト表示用：リスト内容リスト */
	private List<Dcv000RowData> allVideoList = new ArrayList<Dcv000RowData>();

	/*
	 * (非 Javadoc)
	 * @see jp.co.belnonex.ten.common.display.AbstractFragment#initialize()
	 */
	@Override
	protected void initialize() {
		// A null activity marks the first call; later calls keep the cached references and only
		// invalidate the list view so it redraws.
		if (this.activity == null) {
			this.activity = (Dcv000Activity) this.getActivity();
			this.parent = (Dcv000Fragment) this.activity.getFragment();
			this.parent.noticeFinishedInit(this);
		} else {
			final ExpandableListView lv = (ExpandableListView) this.getView().findViewById(R.id.expandablelv_allvideolist);
			if (lv != null) {
				lv.invalidateViews();
			}
		}
	}

	/* (非 Javadoc)
	 * 
	 * @see jp.co.belnonex.ten.common.display.AbstractFragment#getFragmentId() */
	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv002;
	}

	/**
	 * List作成します．
	 * 
	 * @param list 一覧リスト
	 */
	public void createList(final List<Dcv000RowData> list) {
		// Null or empty input returns before anything is cleared, so the previous list, adapter
		// and parent registration stay as they were.
		if ((list == null) || (list.size() == 0)) {
			return;
		}
		// 一覧リスト表示
		this.allVideoList.clear();
		this.setAllVideoList(list);
		final Dcv000ExpandableListAdapter aptExpandLstView = new Dcv000ExpandableListAdapter(this, this.allVideoList);
		final FtenCustomDcv000PinnedHeaderExpListView expandLstView = (FtenCustomDcv000PinnedHeaderExpListView) this.getView()
				.findViewById(R.id.expandablelv_allvideolist);
		expandLstView.setAdapter(aptExpandLstView);
		expandLstView.setScrollingCacheEnabled(false);
		// Child taps are handled by the parent fragment, not by this tab.
		expandLstView.setOnChildClickListener(this.parent);
		// The custom list view listens to its own group expansion.
		expandLstView.setOnGroupExpandListener(expandLstView);
		CommonUtils.setIndicatorBoundsRight(this.activity, expandLstView, 35.0f, 15.0f);
		// Registers the filtered list with the parent after binding, so the parent sees the same
		// list object that the adapter shows.
		this.parent.insertTableMovieInfo(Const.ListType.TRIPS, this.allVideoList);
	}

	/**
	 * 一覧リスト表示
	 * 
	 * @param list 一覧リスト
	 */
	private void setAllVideoList(final List<Dcv000RowData> list) {
		// Incident Detectionの一致するList
		List<String> ids = new ArrayList<String>();
		// Adventureの画像ごとの最終レコードList
		List<Dcv000RowData> lastAdventureRows = null;

		for (final Dcv000RowData packRowData : list) {
			// ids holds only this trip's matching picture names.
			ids.clear();
			ids.addAll(this.getEventAdvenDataFile(packRowData.getElements()));
			if (ids.size() == 0) {
				// A trip with no incident/adventure picture overlap is added as the same object,
				// unfiltered and not cloned.
				this.allVideoList.add(packRowData);
				// 次レコードへ
				continue;
			}
			// Only trips that need filtering are cloned; their events are rebuilt into
			// tripEventList and swapped in at the end.
			final Dcv000RowData filterTrip = packRowData.clone();
			lastAdventureRows = new ArrayList<Dcv000RowData>();
			final List<Dcv000RowData> tripEventList = new ArrayList<Dcv000RowData>();
			// chk is reset for each DETECT event, so one event's match does not carry over to the
			// next.
			boolean chk = false;
			for (final Dcv000RowData rowData : filterTrip.getElements()) {
				if (rowData.getEventType() == jp.co.belnonex.ten.api.constants.Const.EventType.DETECT) {
					chk = false;
					for (final String chkId : ids) {
						if (chkId.equals(rowData.getArData().getPictureName())) {
							chk = true;
							break;
						}
					}
					// Adventureと一致するIncidentは除外
					if (chk) {
						continue;
					}
					tripEventList.add(rowData);
					continue;
				} else if (rowData.getEventType() == jp.co.belnonex.ten.api.constants.Const.EventType.AVD) {
					String picName = null;
					Dcv000RowData oldRowData = null;
					// Collapses runs of the same picture to their last row. For example, children
					// named A, A, B, B, A keep the second A, the second B and the final A. The
					// last run is added after the loop.
					for (final Dcv000RowData adventureRow : rowData.getElements()) {
						// 初回のみ処理
						if (picName == null) {
							picName = adventureRow.getArData().getPictureName();
						} else if (!picName.equals(adventureRow.getArData().getPictureName())) {
							// 変更有り
							// 新たにPictureNameを設定します
							picName = adventureRow.getArData().getPictureName();
							// 変更前はaverageIdsへ
							lastAdventureRows.add(oldRowData);
						}
						// 次キャッシュレコードセット
						oldRowData = adventureRow;
					}
					// After the loop, oldRowData holds the last row of the final run, which no
					// change of name inside the loop has added.
					lastAdventureRows.add(oldRowData);
					// 再セット
					rowData.getElements().clear();
					rowData.setElements(lastAdventureRows);
					tripEventList.add(rowData);
					// A fresh list is needed because the one just set now belongs to this AVD
					// event; reusing it would mix the next AVD event's rows into it.
					lastAdventureRows = new ArrayList<Dcv000RowData>();
					continue;
				}
				// Events that are neither DETECT nor AVD pass through unchanged.
				tripEventList.add(rowData);
			}
			// The filtered events replace the clone's children in their original order, minus the
			// hidden incidents.
			filterTrip.getElements().clear();
			filterTrip.setElements(tripEventList);
			this.allVideoList.add(filterTrip);
		}
	}

	/**
	 * Incident Detectionの一致するListを戻します
	 * 
	 * @param list RowData情報
	 * @return Incident Detection一致List
	 */
	private List<String> getEventAdvenDataFile(final List<Dcv000RowData> list) {
		// Advenureのリスト
		final List<String> adventureList = new ArrayList<String>();
		// Incidentのリスト
		final List<String> detectList = new ArrayList<String>();
		// 返却用 Incident Detectionの一致するList
		final List<String> resultList = new ArrayList<String>();

		// Gathers picture names from adventure children (one level down) and from DETECT events,
		// then keeps the names found in both.
		for (final Dcv000RowData rowData : list) {
			if (rowData.getEventType() == jp.co.belnonex.ten.api.constants.Const.EventType.AVD) {
				// Advenureならレコードを追加
				for (final Dcv000RowData childData : rowData.getElements()) {
					adventureList.add(childData.getArData().getPictureName());
				}
			} else if (rowData.getEventType() == jp.co.belnonex.ten.api.constants.Const.EventType.DETECT) {
				// incidentレコードを追加
				detectList.add(rowData.getArData().getPictureName());
			}
		}
		// 両方に含まれるレコードを追加
		if ((detectList.size() != 0) && (adventureList.size() != 0)) {
			// Each matching pair adds one entry, so duplicates can occur. For example, detect [X,
			// Y] and adventure [Y, Y, Z] give [Y, Y]. The caller only tests membership, so the
			// repeats change nothing.
			for (final String chkvalue : detectList) {
				for (final String data : adventureList) {
					if (chkvalue.equals(data)) {
						resultList.add(chkvalue);
					}
				}

			}
		}
		return resultList;
	}

	/**
	 * 保持しているListを返却します.
	 * 
	 * @return 画面リスト表示用：リスト内容リスト
	 */
	@Override
	public final List<Dcv000RowData> getList() {
		return this.allVideoList;
	}

	/**
	 * 保持しているListを返却します.
	 * 
	 * @param listType Dcv000Fragmentの識別IDに対応するList
	 * @return 画面リスト表示用：リスト内容リスト
	 */
	@Override
	public final List<Dcv000RowData> getList(final Const.ListType listType) {
		List<Dcv000RowData> ret = null;

		switch (listType) {
		case TRIPS:
			ret = this.allVideoList;
			break;
		// Any list type other than TRIPS gives null.
		default:
		}

		return ret;
	}

	/**
	 * 渡された「Dcv000RowData」を基準にして、指定移動位置の「Dcv000RowData」を検索し返却します。<br>
	 * 渡された「Dcv000RowData」が属するリスト構造に対して実行されます。
	 * 
	 * @param rowData 基準となる「Dcv000RowData」
	 * @param addIndex 移動位置(デフォルトは1つ下)
	 * @return 検索された「Dcv000RowData」
	 */
	@Override
	public Dcv000RowData searchElement(final Dcv000RowData rowData, final int addIndex) {
		// Steps by row id, not by position: rowId 7 with addIndex 1 looks for the row whose id is
		// 8 anywhere in the tree.
		return searchElement(this.getList(), rowData.getRowId() + addIndex);
	}

	/**
	 * 渡された「Dcv000RowData」を基準にして、指定移動位置の「Dcv000RowData」を検索し返却します。<br>
	 * 渡された「Dcv000RowData」が属するリスト構造に対して実行されます。
	 * 
	 * @param listRoot rowDataが属するリスト(親のFragmentがもつListのどれかが渡される想定)
	 * @param rowData 基準となる「Dcv000RowData」
	 * @param addIndex 移動位置(デフォルトは1つ下)
	 * @return 検索された「Dcv000RowData」
	 */
	public static Dcv000RowData searchElement(final List<Dcv000RowData> listRoot, final Dcv000RowData rowData, final int addIndex) {
		return searchElement(listRoot, rowData.getRowId() + addIndex);
	}

	/**
	 * 渡されたIDに対応する「Dcv000RowData」を検索し返却します。<br>
	 * 渡されたListのみ対して実行されます。
	 * 
	 * @param listRoot rowDataが属するリスト(親のFragmentがもつListのどれかが渡される想定)
	 * @param id 基準となる「Dcv000RowData」
	 * @return 検索された「Dcv000RowData」
	 */
	private static final Dcv000RowData searchElement(final List<Dcv000RowData> listRoot, final int id) {
		Dcv000RowData ret = null;
		// Depth-first search: a row with children is never matched itself, only its descendants
		// are. The loop stops at the first match, and the result is null when no leaf has the id.
		for (final Dcv000RowData data : listRoot) {
			if (ret != null) {
				break;
			}
			if (data.isExistChild()) {
				ret = searchElement(data.getElements(), id);
			} else {
				if (data.getRowId() == id) {
					ret = data;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * RowDataを年と月で検索します
	 * 
	 * @param year 年
	 * @param month 月
	 * @return 対象のリスト
	 */
	public List<Dcv000RowData> searchElementDetectDate(final long year, final String month) {
		// Date search runs only over the filtered All Videos list.
		return Dcv000RowData.searchElementDetectDate(this.getList(), year, month);
	}

	@Override
	public boolean onKeyEventBack(final KeyEvent event) {
		return false;
	}

}
