/*
 * Builds the Adventure Driving Videos tab from the parent's trip rows. It collects a clone of each
 * adventure row: a trip with no child list counts when its trigger type is ADV, and a trip with
 * children contributes each direct child whose event type is AVD. The collected rows are bound to
 * a pinned-header expandable list, child clicks go to the parent, and the list is registered with
 * the parent under ListType.ADV. The first initialize() caches the activity and parent and reports
 * itself ready; later calls only redraw. Navigation finds rows by row id, searching depth-first.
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
import jp.co.belnonex.ten.display.view.custom.Dcv004ExpandableListAdapter;
import jp.co.belnonex.ten.display.view.custom.FtenCustomDcv000AdvPinnedHeaderExpListView;

/**
 * 画面[ID:DCV-000]Adventure Driving Videosリストビューパテーン Fragmentクラスです.
 */
public final class Dcv004Fragment extends AbstractFragment implements IDcv000RowDataElement {
	private Dcv000Activity activity = null;
	private Dcv000Fragment parent = null;
	/** 画面リスト表示用：リスト内容リスト */
	private List<Dcv000RowData> adventures = new ArrayList<Dcv000RowData>();

	/*
	 * (非 Javadoc)
	 * @see jp.co.belnonex.ten.common.display.AbstractFragment#initialize()
	 */
	@Override
	protected void initialize() {
		// A null activity marks the first call; afterwards only the list view is invalidated so it
		// redraws.
		if (this.activity == null) {
			this.activity = (Dcv000Activity) this.getActivity();
			this.parent = (Dcv000Fragment) this.activity.getFragment();
			this.parent.noticeFinishedInit(this);
		} else {
			final ExpandableListView lv = (ExpandableListView) this.getView().findViewById(R.id.list_adventure);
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
		return R.layout.fragment_dcv004;
	}

	/**
	 * List作成します．
	 * 
	 * @param list 一覧リスト
	 */
	public void createList(final List<Dcv000RowData> list) {
		// An empty or null input leaves the previous list untouched; otherwise the list is rebuilt.
		if ((list == null) || (list.size() == 0)) {
			return;
		}
		// 一覧リスト表示
		this.adventures.clear();
		this.setFilterAdventureVideoList(list);
		// When filtering finds no adventures, the method returns before binding and before
		// insertTableMovieInfo, so the parent gets no ADV list from this call.
		if ((this.adventures == null) || (this.adventures.size() == 0)) {
			return;
		}
		// expandable listviewをセット
		final Dcv004ExpandableListAdapter aptExpandLstView = new Dcv004ExpandableListAdapter(this, this.adventures);
		final FtenCustomDcv000AdvPinnedHeaderExpListView expandLstView = (FtenCustomDcv000AdvPinnedHeaderExpListView) this.getView()
				.findViewById(R.id.list_adventure);
		expandLstView.setAdapter(aptExpandLstView);
		expandLstView.setScrollingCacheEnabled(false);
		// Child taps are handled by the parent fragment, and the custom list view listens to its
		// own group expansion.
		expandLstView.setOnChildClickListener(this.parent);
		expandLstView.setOnGroupExpandListener(expandLstView);
		CommonUtils.setIndicatorBoundsRight(this.activity, expandLstView, 50.0f, 30.0f);
		// Registers the same list object the adapter shows.
		this.parent.insertTableMovieInfo(Const.ListType.ADV, this.adventures);
	}

	/**
	 * フィルタリングされたリストを設定します
	 * 
	 * @param list 設定するリスト
	 */
	private void setFilterAdventureVideoList(final List<Dcv000RowData> list) {
		// A trip whose child list is null is judged by its own trigger type. A trip with a child
		// list, even an empty one, is judged only by its direct children and never by its own
		// trigger; children deeper than one level are not checked.
		for (final Dcv000RowData tripRowData : list) {
			// 子がいなければ、TriggerTypeのチェックのみを行う
			if (tripRowData.getElements() == null) {
				// Triggerがアドベンチャーなら追加
				if (tripRowData.getTriggerType() == jp.co.belnonex.ten.api.constants.Const.TriggerTypes.ADV.getValue()) {
					this.adventures.add(tripRowData.clone());
				}
				// 子がいる場合
			} else {
				for (final Dcv000RowData rowData : tripRowData.getElements()) {
					// Children with no event type are skipped before the AVD comparison.
					if (rowData.getEventType() == null) {
						// 次へ
						continue;
					} else if (rowData.getEventType() == jp.co.belnonex.ten.api.constants.Const.EventType.AVD) {
						this.adventures.add(rowData.clone());
					}
				}
			}
		}
	}

	/**
	 * 保持しているListを返却します.
	 * 
	 * @return 画面リスト表示用：リスト内容リスト
	 */
	@Override
	public final List<Dcv000RowData> getList() {
		return this.adventures;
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
		case ADV:
			ret = this.adventures;
			break;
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
		// Steps by row id, not by position: rowId 10 with addIndex -1 looks for the row whose id
		// is 9 anywhere in the tree, and returns null if there is none.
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
		// are. The loop stops at the first match.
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
		// Date search covers only the adventure list.
		return Dcv000RowData.searchElementDetectDate(this.getList(), year, month);
	}

	/* (非 Javadoc)
	 * 
	 * @see jp.co.belnonex.ten.common.display.AbstractFragment#onKeyEventBack(android.view.KeyEvent) */
	@Override
	public boolean onKeyEventBack(final KeyEvent event) {
		return false;
	}

}
