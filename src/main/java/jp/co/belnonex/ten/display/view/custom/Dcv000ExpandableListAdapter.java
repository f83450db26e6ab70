/*
 * Feeds an ExpandableListView from a list of Dcv000RowData groups, each holding an optional child
 * list. Row views are not recycled. createRowView builds one view per row, chosen by event type,
 * on first request and caches it in the row through setView; later calls only refresh the
 * splitter. Group and child ids come from the detection date in each row's AR data and are
 * declared stable. Subclasses for other screens override createRowView and reuse the counting,
 * lookup and id logic.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;

/**
 * ExpandableListViewのアダプター
 *
 */
public class Dcv000ExpandableListAdapter extends BaseExpandableListAdapter {
    /** 親フラグメント */
    private final AbstractFragment fragment;

    /** ExpandableListに展開する要素 */
    private final List<Dcv000RowData> elements;

    /**
     * ExpandableListViewのアダプター
     *
     * @param parent 親フラグメント
     * @param elements ExpandableListに展開する要素
     */
    public Dcv000ExpandableListAdapter(AbstractFragment parent, List<Dcv000RowData> elements) {
        this.fragment = parent;
        this.elements = elements;
    }

    @Override
    public int getGroupCount() {
        return elements.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Dcv000RowData> children = getGroup(groupPosition).getElements();
        // A group whose child list is null counts as having no children, so it draws with no child
        // rows.
        return (children == null ? 0 : children.size());
    }

    @Override
    public Dcv000RowData getGroup(int groupPosition) {
        return elements.get(groupPosition);
    }

    @Override
    public Dcv000RowData getChild(int groupPosition, int childPosition) {

        // Matches getChildrenCount: a group with a null child list yields null instead of
        // throwing. With an existing list, an out-of-range childPosition still throws from
        // List.get.
        if (getGroup(groupPosition).getElements() == null) {
            return null;
        }
        return getGroup(groupPosition).getElements().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The detection date doubles as the row id. Because hasStableIds returns true, two rows
        // with the same date would share an id.
        return getGroup(groupPosition).getArData().getDetectDate();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getArData().getDetectDate();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        Dcv000RowData group = getGroup(groupPosition);
        // Groups pass their expanded state as the splitter flag and -1 as the child position.
        // convertView is ignored because each row keeps its own cached view.
        return createRowView(group, isExpanded, groupPosition, -1);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        final Dcv000RowData child = getChild(groupPosition, childPosition);
        return createRowView(child, false, groupPosition, childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * データ表示行ビューを生成する。
     *
     * @param rowData 行表示対象のデータ
     * @param showSplitter 区切り線表示フラグ
     * @param parentPosition 親要素ポジション
     * @param childPosition 子要素ポジション
     * @return 行表示用ビュー
     */
    protected View createRowView(Dcv000RowData rowData, boolean showSplitter, int parentPosition, int childPosition) {
        // A view cached on the row is reused, so the switch below runs at most once per row unless
        // setView is given another value.
        View view = rowData.getView();
        final Const.EventType type = rowData.getEventType();
        if (view == null) {
            switch (type) {
            case AVD:
                if (rowData.isHeader()) {
                    view = new FtenCustomDcv000RowAdvHeader(fragment.getActivity(), rowData, true);
                } else {
                    // numbers is the parent group's child count and places the child within its
                    // block. With 3 children, index 0 gives TOP, 1 gives MID and 2 gives BOTTOM.
                    // With a single child, index 0 matches first and gives TOP, never BOTTOM.
                    final int numbers = getGroup(parentPosition).getElements().size();
                    FtenCustomDcv000RowAdv.Position position = FtenCustomDcv000RowAdv.Position.MID;
                    if (childPosition == 0) {
                        position = FtenCustomDcv000RowAdv.Position.TOP;
                    } else if (childPosition == (numbers - 1)) {
                        position = FtenCustomDcv000RowAdv.Position.BOTTOM;
                    }
                    view = new FtenCustomDcv000RowAdv(fragment.getActivity(), rowData, position, numbers, true);
                }
                break;
            case DETECT:
                view = new FtenCustomDcv000RowEvent(fragment.getActivity(), rowData, true);
                break;
            default:
                // Any event type other than AVD and DETECT, NONE included, gets a plain header
                // row.
                view = new FtenCustomDcv000RowHeader(fragment.getActivity(), rowData);
                break;
            }
            // Storing the view on the row keeps the same object across list redraws, so later
            // calls skip construction.
            rowData.setView(view);
        }
        // The splitter is refreshed on every call, not only on creation, because the expanded
        // state passed in can change between redraws. The cast relies on NONE rows having received
        // the plain header view from the default branch.
        if (type == Const.EventType.NONE) {
            ((FtenCustomDcv000RowHeader) view).setVisibilitySplitter(showSplitter);
        }
        if (view instanceof FtenCustomDcv000RowAdvHeader) {
            ((FtenCustomDcv000RowAdvHeader) view).setVisibilitySplitter(showSplitter);
        }

        return view;
    }

    /**
     * 親フラグメントを取得する。
     *
     * @return 親フラグメント
     */
    public final AbstractFragment getFragment() {
        return fragment;
    }

    /**
     * ExpandableListに展開する要素ListViewを取得する。
     *
     * @return ExpandableListに展開する要素ListView
     */
    public final List<Dcv000RowData> getElements() {
        return elements;
    }
}
