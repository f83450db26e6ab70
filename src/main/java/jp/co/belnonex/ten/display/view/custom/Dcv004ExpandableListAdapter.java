/*
 * Adapter for the Dcv004 evidence list, where only AVD rows get views. A row with children gets an
 * AVD header built with the false flag; any other AVD row gets a simple row placed within its
 * group. Views are cached on the row as in the parent adapter, while the splitter and the new-data
 * mark are refreshed on each call.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.view.View;

import java.util.List;

import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;

/**
 * ExpandableListViewのアダプター(画面ID:Dcv004エビデンス一覧画面)
 *
 */
public class Dcv004ExpandableListAdapter extends Dcv000ExpandableListAdapter {
    /**
     * コンストラクタ
     *
     * @param parent 親フラグメント
     * @param elements ExpandableListに展開する要素
     */
    public Dcv004ExpandableListAdapter(AbstractFragment parent, List<Dcv000RowData> elements) {
        super(parent, elements);
    }

    @Override
    protected final View createRowView(Dcv000RowData rowData, boolean showSplitter, int parentPosition, int childPosition) {
        View view = rowData.getView();
        final AbstractFragment parent = getFragment();
        final Const.EventType type = rowData.getEventType();
        if (view == null) {
            switch (type) {
            case AVD:
                // Unlike the parent, which branches on isHeader, this adapter picks the header
                // form from isExistChild.
                if (rowData.isExistChild()) {
                    view = new FtenCustomDcv000RowAdvHeader(parent.getActivity(), rowData, false);
                } else {
                    // Position follows the parent's rule: with 4 children, indexes 0, 1, 2 and 3
                    // give TOP, MID, MID and BOTTOM.
                    final int numbers = getGroup(parentPosition).getElements().size();
                    FtenCustomDcv000RowAdv.Position position = FtenCustomDcv000RowAdv.Position.MID;
                    if (childPosition == 0) {
                        position = FtenCustomDcv000RowAdv.Position.TOP;
                    } else if (childPosition == (numbers - 1)) {
                        position = FtenCustomDcv000RowAdv.Position.BOTTOM;
                    }
                    view = new FtenCustomDcv004SimpleRowAdv(parent.getActivity(), rowData, position,numbers);
                }
                break;

            // DETECT and other types get no view; null is stored on the row and returned.
            case DETECT:
                break;

            default:
                break;
            }
            rowData.setView(view);
        }

        if (view instanceof FtenCustomDcv000RowAdvHeader) {
            ((FtenCustomDcv000RowAdvHeader) view).setVisibilitySplitter(showSplitter);
        }
        if (view instanceof FtenCustomDcv004SimpleRowAdv) {
            ((FtenCustomDcv004SimpleRowAdv) view).setVisibleImgNewData(rowData.isNewData());
        }

        return view;
    }
}
