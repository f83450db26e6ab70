/*
 * A ViewPager subclass with no behaviour of its own. Its only constructor takes the Context and
 * AttributeSet pair used when inflating from XML.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 動画再生用のビューページャー
 */
public final class FtenCustomViewPager extends ViewPager {

    /**
     * コンストラクタ
     *
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     */
    public FtenCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
