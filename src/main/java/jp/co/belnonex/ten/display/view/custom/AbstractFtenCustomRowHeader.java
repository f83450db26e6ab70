/*
 * Base type for pinned header rows: a LinearLayout that subclasses build around one Dcv000RowData,
 * which getElement hands back so callers can reach the row's data and cached view.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.widget.LinearLayout;

import jp.co.belnonex.ten.display.beans.Dcv000RowData;

/**
 * ヘッダビューの抽象クラス
 *
 */
public abstract class AbstractFtenCustomRowHeader extends LinearLayout {
    /**
     * ヘッダビューの抽象クラス
     *
     * @param context Context
     */
    public AbstractFtenCustomRowHeader(Context context) {
        super(context);
    }

    /**
     * 要素を取得する。
     *
     * @return 要素
     */
    public abstract Dcv000RowData getElement();
}
