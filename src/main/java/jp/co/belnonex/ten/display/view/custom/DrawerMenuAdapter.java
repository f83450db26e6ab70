/*
 * Lets a list show a fixed set of prebuilt menu views. For each position the adapter hands back
 * the view at that index as both the row and the item, and uses the position as the id. Rows are
 * never inflated or recycled.
 */
package jp.co.belnonex.ten.display.view.custom;

import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * ドロワーメニュー用アダプタ<br>
 * 作成済みのメニュービューをそのまま表示します。
 */
public class DrawerMenuAdapter extends BaseAdapter {

    /** メニュービュー */
    private final List<? extends DrawerMenuView> views;

    /**
     * コンストラクタ
     *
     * @param views
     *            メニュービュー(位置がメニュー番号)
     */
    public DrawerMenuAdapter(final List<? extends DrawerMenuView> views) {
        // The list is kept by reference, not copied.
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay stable only while the list order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 作成済みの要素をそのまま返却
        return views.get(position);
    }
}
