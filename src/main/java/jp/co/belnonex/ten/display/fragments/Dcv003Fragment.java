/*
 * Builds the Event Videos tab: it flattens the parent's nested rows into four lists (All, Crash,
 * Parked, User) by each leaf row's trigger type. A radio group in the activity layout picks which
 * list is shown. Each change of selection rebuilds the adapter, and every group is then expanded.
 * createList clears and refills all four lists, shows the selected one, and registers each one
 * with the parent under its EVENT_* list type. Navigation here moves by position within the list
 * currently shown, unlike the id-based search of the other tabs.
 */
package jp.co.belnonex.ten.display.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.beans.IDcv000RowDataElement;
import jp.co.belnonex.ten.display.view.custom.Dcv003ExpandableListAdapter;

/**
 * 画面[ID:DCV-000]Event Videosリストビューパテーン Fragmentクラスです.
 */
public final class Dcv003Fragment extends AbstractFragment implements IDcv000RowDataElement {
	/** 画面リスト表示用：リスト内容リスト(ALL Type) */
	private List<Dcv000RowData> allEventList = new ArrayList<Dcv000RowData>();
	/** 画面リスト表示用：リスト内容リスト(Crash) */
	private List<Dcv000RowData> crashEventList = new ArrayList<Dcv000RowData>();
	/** 画面リスト表示用：リスト内容リスト(Parked) */
	private List<Dcv000RowData> parkedEventList = new ArrayList<Dcv000RowData>();
	/** 画面リスト表示用：リスト内容リスト(User) */
	private List<Dcv000RowData> userEventList = new ArrayList<Dcv000RowData>();
	/** 画面コンポーネント：ラジオグループ */
	private RadioGroup type = null;
	private Dcv000Activity activity = null;
	private Dcv000Fragment parent = null;
	private ExpandableListView lvEvent = null;

	/*
	 * (非 Javadoc)
	 * @see jp.co.belnonex.ten.common.display.AbstractFragment#initialize()
	 */
	@Override
	protected void initialize() {
		// The first call wires the radio group and list view and reports readiness to the parent;
		// later calls only invalidate the list so it redraws.
		if (this.activity == null) {
			this.activity = (Dcv000Activity) this.getActivity();
			this.parent = (Dcv000Fragment) this.activity.getFragment();
			// The radio group is looked up in the activity's view hierarchy, not in this
			// fragment's own view.
			this.type = (RadioGroup) this.activity.findViewById(R.id.radio_group_type);
			this.type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final RadioGroup group, final int checkedId) {
					Dcv003Fragment.this.dispEventList();
				}
			});
			this.lvEvent = (ExpandableListView) this.getView().findViewById(R.id.expandablelst_event);
			this.parent.noticeFinishedInit(this);
		} else {
			final ExpandableListView lv = (ExpandableListView) this.getView().findViewById(R.id.expandablelst_event);
			if (lv != null) {
				lv.invalidateViews();
			}
		}
	}

	/**
	 * 一覧リスト表示
	 * 
	 * @param list 一覧リスト
	 */
	private void setEventList(final List<Dcv000RowData> list) {
		// Recurses into any row that has children and classifies only leaf rows. Leaves whose
		// trigger is none of the three handled types are dropped from every list, including All.
		for (final Dcv000RowData tripDateRowData : list) {
			if (!tripDateRowData.isExistChild()) {
				final Const.TriggerTypes enumTrigger = Const.TriggerTypes.search(tripDateRowData.getTriggerType());
				// Two separate clones are made, so the All list and the type list never hold the
				// same object. For example, a PARKING_REC leaf puts one copy in allEventList and
				// another in parkedEventList.
				final Dcv000RowData rowData = tripDateRowData.clone();
				final Dcv000RowData typeRowData = tripDateRowData.clone();
				switch (enumTrigger) {
				case DETECT_G: // 衝撃検出あり
					// All
					this.allEventList.add(rowData);
					// Crash
					this.crashEventList.add(typeRowData);
					break;
				case PARKING_REC: // 駐車録画
					// ALL
					this.allEventList.add(rowData);
					// Parked
					this.parkedEventList.add(typeRowData);
					break;
				case DETECT_SW: // ユーザー操作検出
					// ALL
					this.allEventList.add(rowData);
					// User
					this.userEventList.add(typeRowData);
					break;
				default:
					break;
				}
			} else {
				this.setEventList(tripDateRowData.getElements());
			}
		}
	}

	/**
	 * 画面一覧リスト表示
	 */
	private void dispEventList() {
		final List<Dcv000RowData> list = this.getEventList();
		// An empty selection only hides the list view; the old adapter stays bound but is
		// invisible.
		if ((list == null) || (list.size() == 0)) {
			this.lvEvent.setVisibility(View.INVISIBLE);
			return;
		}
		// A new adapter is built on every call, including each radio change, so the view always
		// reflects the list selected now.
		final Dcv003ExpandableListAdapter aptExpandLstView = new Dcv003ExpandableListAdapter(this, list);
		this.lvEvent.setAdapter(aptExpandLstView);
		this.lvEvent.setScrollingCacheEnabled(false);
		// Group taps are handled by the parent fragment.
		this.lvEvent.setOnGroupClickListener(this.parent);
		this.lvEvent.setVisibility(View.VISIBLE);
		final int groupCount = aptExpandLstView.getGroupCount();
		// Every group is expanded after binding, so all children are visible without tapping.
		for (int i = 0; i < groupCount; i++) {
			this.lvEvent.expandGroup(i);
		}
	}

	/* (非 Javadoc)
	 * 
	 * @see jp.co.belnonex.ten.common.display.AbstractFragment#getFragmentId() */
	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv003;
	}

	/**
	 * List作成します．
	 * 
	 * @param list 一覧リスト
	 */
	public void createList(final List<Dcv000RowData> list) {
		// 一覧リストクリア
		this.allEventList.clear();
		// All four lists are cleared before anything else, so null or empty input leaves them all
		// empty and dispEventList hides the view.
		this.crashEventList.clear();
		this.parkedEventList.clear();
		this.userEventList.clear();
		if ((list == null) || (list.size() == 0)) {
			this.dispEventList();
		} else {
			this.setEventList(list);
			// 一覧リスト表示
			this.dispEventList();
		}
		// All four lists are passed to the parent on every call, even when they are empty.
		this.parent.insertTableMovieInfo(jp.co.belnonex.ten.display.utils.Const.ListType.EVENT_ALL, this.allEventList);
		this.parent.insertTableMovieInfo(jp.co.belnonex.ten.display.utils.Const.ListType.EVENT_INCIDENT, this.crashEventList);
		this.parent.insertTableMovieInfo(jp.co.belnonex.ten.display.utils.Const.ListType.EVENT_PARKED, this.parkedEventList);
		this.parent.insertTableMovieInfo(jp.co.belnonex.ten.display.utils.Const.ListType.EVENT_FLAGGED, this.userEventList);
	}

	/**
	 * ラジオグループの選択結果から表示対象のリストを戻します．
	 * 
	 * @return 表示対象のリスト
	 */
	private List<Dcv000RowData> getEventList() {
		List<Dcv000RowData> result = null;
		// ラジオグループの選択結果を取得します
		final int checkId = this.type.getCheckedRadioButtonId();
		// 選択ボタンによる表示リスト判断
		if (checkId == R.id.radio_crash) {
			result = this.crashEventList;
		} else if (checkId == R.id.radio_park) {
			result = this.parkedEventList;
		} else if (checkId == R.id.radio_user) {
			result = this.userEventList;
		} else {
			result = this.allEventList;
		}
		return result;
	}

	/**
	 * 保持しているListを返却します.
	 * 
	 * @return 画面リスト表示用：リスト内容リスト
	 */
	@Override
	public final List<Dcv000RowData> getList() {
		// The result follows the radio selection, so it changes when the user switches type.
		return this.getEventList();
	}

	/**
	 * 保持しているListを返却します.
	 * 
	 * @param listType Dcv000Fragmentの識別IDに対応するList
	 * @return 画面リスト表示用：リスト内容リスト
	 */
	@Override
	public final List<Dcv000RowData> getList(final jp.co.belnonex.ten.display.utils.Const.ListType listType) {
		List<Dcv000RowData> ret = null;

		switch (listType) {
		case EVENT_ALL:
			ret = this.allEventList;
			break;
		case EVENT_INCIDENT:
			ret = this.crashEventList;
			break;
		case EVENT_PARKED:
			ret = this.parkedEventList;
			break;
		case EVENT_FLAGGED:
			ret = this.userEventList;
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
		return searchElement(this.getList(), rowData, addIndex);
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
		Dcv000RowData ret = null;
		// Moves by position in the given list. For example, if rowData is at index 3 and addIndex
		// is 1, index 4 is returned when the list has more than four rows. Any index outside the
		// list gives null.
		final int addRow = listRoot.indexOf(rowData) + addIndex;

		if ((addRow >= 0) && (addRow < listRoot.size())) {
			ret = listRoot.get(addRow);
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
		// Collects from all four lists; the All list overlaps the type lists, so the result can
		// hold two copies of the same event.
		final List<Dcv000RowData> ret = new ArrayList<Dcv000RowData>();
		ret.addAll(Dcv000RowData.searchElementDetectDate(this.allEventList, year, month));
		ret.addAll(Dcv000RowData.searchElementDetectDate(this.crashEventList, year, month));
		ret.addAll(Dcv000RowData.searchElementDetectDate(this.parkedEventList, year, month));
		ret.addAll(Dcv000RowData.searchElementDetectDate(this.userEventList, year, month));
		return ret;
	}

	/* (非 Javadoc)
	 * 
	 * @see jp.co.belnonex.ten.common.display.AbstractFragment#onKeyEventBack(android.view.KeyEvent) */
	@Override
	public boolean onKeyEventBack(final KeyEvent event) {
		return false;
	}

}
