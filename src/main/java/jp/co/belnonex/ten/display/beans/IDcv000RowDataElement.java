package jp.co.belnonex.ten.display.beans;

import java.util.List;

import jp.co.belnonex.ten.display.utils.Const;

public interface IDcv000RowDataElement {
	/**
	 * ListType指定で該当のリストを返却します。
	 * 
	 * @param type タイプ
	 * @return 該当のリスト
	 */
	List<Dcv000RowData> getList(Const.ListType type);
	/**
	 * @return リスト
	 */
	List<Dcv000RowData> getList();
	/**
	 * @param rowData 基準となる「Dcv000RowData」
	 * @param addIndex 移動位置
	 * @return 該当の要素
	 */
	Dcv000RowData searchElement(final Dcv000RowData rowData, final int addIndex);
}
