package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.belnonex.ten.R;

/**
 * ドロワーメニュービュー
 *
 */
public class DrawerMenuView extends LinearLayout {

    /** メニューのアイコンビュー */
    private ImageView imgIcon = null;

    /** メニューのタイトルテキスト */
    private TextView txtTitle = null;

    /**
     * コンストラクタ
     *
     * @param context
     *            Context
     */
    public DrawerMenuView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * コンストラクタ
     *
     * @param context
     *            Context
     * @param attr
     *            AttributeSet
     */
    public DrawerMenuView(Context context, AttributeSet attr) {
        super(context, attr);
        initialize(context);
    }

    /**
     * コンストラクタ
     *
     * @param context
     *            Context
     * @param attr
     *            AttributeSet
     * @param defStyle
     *            スタイル
     */
    public DrawerMenuView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initialize(context);
    }

    /**
     * コンストラクタ
     *
     * @param context
     *            Context
     * @param attr
     *            AttributeSet
     * @param defStyle
     *            スタイル
     * @param resStyle
     *            リソーススタイル
     */
    public DrawerMenuView(Context context, AttributeSet attr, int defStyle, int resStyle) {
        super(context, attr, defStyle, resStyle);
        initialize(context);
    }

    /**
     * Inflates the menu layout into this view and keeps its icon and title; the setters depend on
     * both ids being present in that layout.
     */
    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ften_custom_drawer_menu_view, this);
        imgIcon = (ImageView) findViewById(R.id.img_icon);
        txtTitle = (TextView) findViewById(R.id.txt_title);
    }

    /**
     * アイコンの背景リソースを設定する。
     *
     * @param resId
     *            リソースID
     */
    public final void setImageResource(int resId) {
        imgIcon.setImageResource(resId);
    }

    /**
     * メニューのタイトルを設定する。
     *
     * @param resId
     *            リソースID
     */
    public final void setTitleText(int resId) {
        txtTitle.setText(resId);
    }
}
