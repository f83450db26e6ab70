/*
 * Adapter for the Dcv003 evidence list. It keeps the parent's data handling but builds only DETECT
 * rows, as event rows created with the false flag, and shows each row's new-data mark.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.view.View;

import java.util.List;

import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;

/**
 * ExpandableListViewのアダプター(画面ID:Dcv003エビデンス一覧画面)
 *
 */
public class Dcv003ExpandableListAdapter extends Dcv000ExpandableListAdapter {
    /**
     * コンストラクタ
     *
     * @param parent 親フラグメント
     * @param elements ExpandableListに展開する要素
     */
    public Dcv003ExpandableListAdapter(AbstractFragment parent, List<Dcv000RowData> elements) {
        super(parent, elements);
    }

    @Override
    protected final View createRowView(Dcv000RowData rowData, boolean showSplitter, int parentPosition, int childPosition) {
        View view = rowData.getView();
        final AbstractFragment parent = getFragment();
        final Const.EventType type = rowData.getEventType();
        if (view == null) {
            // AVD and other types leave view null. That null is stored on the row and returned, so
            // nothing is cached for them and construction is attempted again on the next call.
            switch (type) {
            case AVD:
                break;

            case DETECT:
                view = new FtenCustomDcv000RowEvent(parent.getActivity(), rowData, false);
                break;

            default:
                break;
            }
            rowData.setView(view);
        }

        // The new-data mark is set on every call, so a cached row picks up changes to isNewData.
        if (view instanceof FtenCustomDcv000RowEvent) {
            ((FtenCustomDcv000RowEvent) view).setVisibleImgNewData(rowData.isNewData());
        }
        return view;
    }

}
