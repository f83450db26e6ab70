package jp.co.belnonex.ten.display.beans;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jp.co.belnonex.ten.api.beans.AR;
import jp.co.belnonex.ten.api.constants.Const;

/**
 * 本クラスは、ListViewに表示する1行分の情報を保持するデータクラスです。
 */
public final class Dcv000RowData implements Cloneable {

	/* 0:データなし 1：1:常時 2:イベント時 */
	private byte listType = -1;

	private int rowId = -1;

	/* イベント種別 */
	private Const.EventType eventType = Const.EventType.NONE;

	/* ARスレッドで読込む情報(主にAR時刻、エラー情報) */
	private AR arData = null;

	/* 0x01：常時、0x02：加速度、0x04：手動 */
	private byte triggerType = 0;

	// 要素情報
	private List<Dcv000RowData> elements = null;

	// 大情報表示フラグ(default false)
	private boolean header = false;

	// New表示フラグ
	private boolean newData = false;
	/**
	 * Set through setGetMovie; false means the movie has not been fetched yet.
	 */
	private boolean getMovie = false;

	// 動画ファイルのパス
	private Set<String> moviePath = new TreeSet<>();

	// 対応する行のView情報
	private View view = null;

	/**
	 * 要素情報があるかを判定します。
	 * 
	 * @return 要素有り時：真、要素無し時：偽
	 */
	public boolean isExistChild() {
		// Both a null list and an empty list count as having no children.
		return null != this.elements && !this.elements.isEmpty();
	}

	/**
	 * パスを追加します。
	 * 
	 * @param path
	 *            パス
	 */
	public void addMoviePath(String path) {
		// Null and empty paths are ignored.
		if (!TextUtils.isEmpty(path)) {
			moviePath.add(path);
		}
	}

	/**
	 * @return ARスレッドで読込む情報(主にAR時刻、エラー情報)
	 */
	public AR getArData() {
		return arData;
	}

	/**
	 * @param arData
	 *            arData (ARスレッドで読込む情報(主にAR時刻、エラー情報)) to set
	 */
	public void setArData(AR arData) {
		this.arData = arData;
	}

	/**
	 * @return 0:データなし 1：1:常時 2:イベント時
	 */
	public byte getListType() {
		return listType;
	}

	/**
	 * @param listType
	 *            listType (0:データなし 1：1:常時 2:イベント時) to set
	 */
	public void setListType(byte listType) {
		this.listType = listType;
	}

	/**
	 * @return rowId
	 */
	public int getRowId() {
		return rowId;
	}

	/**
	 * @param rowId
	 *            rowId to set
	 */
	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	/**
	 * @return eventType (イベント種別)
	 */
	public Const.EventType getEventType() {
		return eventType;
	}

	/**
	 * @param eventType
	 *            eventType (イベント種別) to set
	 */
	public void setEventType(Const.EventType eventType) {
		this.eventType = eventType;
	}

	/**
	 * @return 0x01：常時、0x02：加速度、0x04：手動
	 */
	public byte getTriggerType() {
		return triggerType;
	}

	/**
	 * @param triggerType
	 *            triggerType (0x01：常時、0x02：加速度、0x04：手動) to set
	 */
	public void setTriggerType(byte triggerType) {
		this.triggerType = triggerType;
	}

	/**
	 * @return elements
	 */
	public List<Dcv000RowData> getElements() {
		return elements;
	}

	/**
	 * @param elements
	 *            elements to set
	 */
	public void setElements(List<Dcv000RowData> elements) {
		this.elements = elements;
	}

	/**
	 * @return header (false:header設定なし true:header設定あり)
	 */
	public boolean isHeader() {
		return this.header;
	}

	/**
	 * @param header
	 *            header (false:header設定なし true:header設定あり)to set
	 */
	public void setHeader(boolean header) {
		this.header = header;
	}

	/**
	 * @return newDataの状態
	 */
	public boolean isNewData() {
		return newData;
	}

	/**
	 * @param newData
	 *            newDataの状態 to set
	 */
	public void setNewData(boolean newData) {
		this.newData = newData;
	}

	/**
	 * @return getMovie (false:動画未取得 true:動画取得済み)
	 */
	public boolean isGetMovie() {
		return getMovie;
	}

	/**
	 * @param getMovie
	 *            getMovie (false:動画未取得 true:動画取得済み) to set
	 */
	public void setGetMovie(boolean getMovie) {
		this.getMovie = getMovie;
	}

	/**
	 * @return moviePath
	 */
	public Set<String> getMoviePath() {
		return moviePath;
	}

	/**
	 * @param moviePath
	 *            moviePath to set
	 */
	public void setMoviePath(Set<String> moviePath) {
		this.moviePath = moviePath;
	}

	/**
	 * Deep copy: child rows are cloned recursively and the path set is copied, so changing the
	 * clone does not touch the original's lists.
	 */
	@Override
	public final Dcv000RowData clone() {
		Dcv000RowData clone = null;
		try {
			clone = (Dcv000RowData) super.clone();
			if (this.elements != null) {
				clone.elements = new ArrayList<>();
				for (Dcv000RowData element : this.elements) {
					clone.elements.add(element.clone());
				}
			}
			// A path set left null by setMoviePath stays null in the clone.
			if (this.moviePath != null) {
				clone.moviePath = new TreeSet<>();
				for (String path : this.moviePath) {
					clone.moviePath.add(path);
				}
			}
			// Viewは複製しない
			clone.view = null;
		} catch (CloneNotSupportedException e) {
			Log.w(this.getClass().getSimpleName(), e);
		}
		// Returns null only when super.clone fails, which a Cloneable class does not expect.
		return clone;
	}

	/**
	 * @return view 対応する行のView情報
	 */
	public View getView() {
		return this.view;
	}

	/**
	 * @param view
	 *            対応する行のView情報
	 */
	public void setView(View view) {
		this.view = view;
	}

	/**
	 * detectDate、PictureName指定で要素を検索します。
	 * 
	 * @param rowDatas
	 *            検索対象のリスト
	 * @param detectDate
	 *            検知日時
	 * @param pictureName
	 *            画像名称
	 * @return Dcv000RowData 要素
	 */
	public static List<Dcv000RowData> searchElementDetectDate(List<Dcv000RowData> rowDatas, long detectDate,
			String pictureName) {
		List<Dcv000RowData> elementList = new ArrayList<>();
		// Rows with children are searched recursively and only leaf rows are compared, so a parent
		// row is never returned itself.
		for (Dcv000RowData item : rowDatas) {
			// 子要素がある場合
			if (item.isExistChild()) {
				// 子要素を再帰的に検索して結果を追加する
				elementList.addAll(searchElementDetectDate(item.getElements(), detectDate, pictureName));
			} else {
				// The null check comes after item.isExistChild() has already been called. A leaf
				// row needs non-null arData and pictureName, or this throws.
				if (null != item && item.getArData().getDetectDate() == detectDate
						&& item.getArData().getPictureName().equals(pictureName)) {
					elementList.add(item);
				}
			}
		}
		// Empty when nothing matches; never null.
		return elementList;
	}
}
