/*
 * Pinned-header list for adventure rows. When a header is needed, this class builds a separate
 * FtenCustomDcv000RowAdvHeader copy of the row's list view, with the splitter and indicator shown.
 * The copy and the list row each hold a thumbnail bitmap. When the pinned header is hidden,
 * whichever side lacks a bitmap takes the other's, keeping both in step.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.belnonex.ten.display.beans.Dcv000RowData;

/**
 * ドキュメント一覧画面など、TOPに常にヘッダビューを表示するための
 * ExpandableListView
 *
 */
public class FtenCustomDcv000AdvPinnedHeaderExpListView
extends FtenCustomDcv000PinnedHeaderExpListView {

    /**
     * コンストラクタ
     * @param context
     */
    public FtenCustomDcv000AdvPinnedHeaderExpListView(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public FtenCustomDcv000AdvPinnedHeaderExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     * @param defStyle
     */
    public FtenCustomDcv000AdvPinnedHeaderExpListView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected AbstractFtenCustomRowHeader createHeaderView(Dcv000RowData rowData) {
        // The row's cached view must already be an FtenCustomDcv000RowAdvHeader, as built by the
        // adapter. Its thumbnail bitmap is passed in so the copy shows the same image.
        final FtenCustomDcv000RowAdvHeader originView =
                (FtenCustomDcv000RowAdvHeader) rowData.getView();
        FtenCustomDcv000RowAdvHeader headerView =
                new FtenCustomDcv000RowAdvHeader(
                        getContext(), rowData, false, originView.getBmpThumb());
        headerView.setVisibilitySplitter(true);
        headerView.setVisibilityIndicator(true);
        return headerView;
    }

    @Override
    protected void hideHeaderView() {
        AbstractFtenCustomRowHeader headerView = getHeaderView();
        if (headerView != null) {
            // The header is hidden first. The exchange below casts both the header and its
            // element's view to AVD headers, so both must be of that type.
            headerView.setVisibility(View.GONE);
            FtenCustomDcv000RowAdvHeader headerViewAdv =
                    (FtenCustomDcv000RowAdvHeader) headerView;
            FtenCustomDcv000RowAdvHeader childViewAdv =
                    (FtenCustomDcv000RowAdvHeader) headerView.getElement().getView();
            // Copies the thumbnail in one direction only: to the header when it has none and the
            // row has one, or to the row in the opposite case. When both or neither hold a bitmap,
            // nothing changes.
            if (headerViewAdv.getBmpThumb() == null && childViewAdv.getBmpThumb() != null) {
                headerViewAdv.setBmpThumb(childViewAdv.getBmpThumb());
            } else if (childViewAdv.getBmpThumb() == null && headerViewAdv.getBmpThumb() != null) {
                childViewAdv.setBmpThumb(headerViewAdv.getBmpThumb());
            }
        }
    }
}
