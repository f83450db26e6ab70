/*
 * Narrows DrawerMenuAdapter to ShareAppView items. The list shows the share-app views as built and
 * returns each one as its item.
 */
package jp.co.belnonex.ten.display.view.custom;

import java.util.List;

/**
 * 共有アプリ選択用アダプタ
 */
public final class ShareAppAdapter extends DrawerMenuAdapter {

    /**
     * コンストラクタ
     *
     * @param views
     *            共有アプリのビュー
     */
    public ShareAppAdapter(final List<ShareAppView> views) {
        super(views);
    }
}
