/*
 * A prebuilt list row for choosing a share target. It shows an icon and an app name in child views
 * looked up by id. It also holds the target ComponentName, which is stored but not displayed.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.belnonex.ten.R;

/**
 * 共有アプリ選択のビュー(アイコン、アプリ名、共有先のコンポーネント)
 */
public final class ShareAppView extends DrawerMenuView {

    /** 共有先のコンポーネント */
    private ComponentName componentName = null;

    /**
     * コンストラクタ
     *
     * @param context
     *            Context
     */
    public ShareAppView(Context context) {
        // setIcon and setTitleText look up img_icon and txt_title on every call, so this view's
        // hierarchy must contain both or the setters fail.
        super(context);
    }

    /**
     * アプリのアイコンを設定する。
     *
     * @param icon
     *            アイコン
     */
    public void setIcon(Drawable icon) {
        ((ImageView) findViewById(R.id.img_icon)).setImageDrawable(icon);
    }

    /**
     * アプリ名を設定する。
     *
     * @param title
     *            アプリ名
     */
    public void setTitleText(CharSequence title) {
        ((TextView) findViewById(R.id.txt_title)).setText(title);
    }

    /**
     * Null until setComponentName is called.
     */
    public ComponentName getComponentName() {
        return componentName;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }
}
