/*
 * Adapter for one collapsible settings section: a single group header and a single child panel,
 * both built once in the constructor for the given SettingType. The group shows the section title
 * on a light gray bar. The child inflates the section's own layout for the five types that have
 * one. Ids come from the type's ordinal and the child object's hash. getGroupView and getChildView
 * always return the same two views and ignore convertView.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractFragment;

/**
 * Dcv008 の子要素adapter
 *
 */
public final class Dcv008ChildExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * グルーピングの項目列挙型
     *
     */
    public enum SettingType {
        /** 録画時間 */
        VIDEO_QTY,
        /** ブザー音量 */
        BUZZER,
        /** 感度設定 */
        SENSOR,
        /** パーキングモード */
        PARK_OBS,
        /** アドベンチャーモード */
        ADV_MODE,
        /** アプリ設定 */
        APP_SET,
        /** アプリ連携パスワード */
        PASSWORD
    }

    /** グルーフ要素の高さ */
    private static final int GROUPNAME_HEIGHT = 80;

    /**
     * ダミー of interface
     *
     */
    public interface ISettingValue {
    }

    /** 親フラグメント */
    private final AbstractFragment fragment;

    /** 子要素View */
    private final FtenCustomDcv008RowChild child;

    /** グルーフ要素View */
    private final FtenCustomDcv008RowGroup group;

    /** Rowデータ種別 */
    private final SettingType type;

    /**
     * Dcv008 子要素　ExpandableListAdapter
     *
     * @param fragment
     *            親フラグメント
     * @param type
     *            Rowデータ種別
     */
    public Dcv008ChildExpandableListAdapter(AbstractFragment fragment, SettingType type) {
        this.fragment = fragment;
        this.type = type;
        // Both views are created from the fragment's activity, so the fragment must be attached
        // when the adapter is built. They are then reused for the adapter's whole lifetime.
        this.group = new FtenCustomDcv008RowGroup(this.fragment.getActivity(), type);
        this.child = new FtenCustomDcv008RowChild(this.fragment.getActivity(), type);
    }

    @Override
    public int getGroupCount() {
        // Each adapter holds exactly one section, hence exactly one group.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // child is final and assigned in the constructor, so this reports one child once
        // construction has succeeded.
        int size = 0;
        if (child != null) {
            size = 1;
        }
        return size;
    }

    @Override
    public FtenCustomDcv008RowGroup getGroup(int groupPosition) {
        return group;
    }

    @Override
    public FtenCustomDcv008RowChild getChild(int groupPosition, int childPosition) {
        /** グループViewに対して子要素Viewは常に一つ */
        return child;
    }

    /**
     * Ids follow enum order: VIDEO_QTY gives 0, BUZZER 1, and so on up to PASSWORD 6. Reordering
     * the enum changes the ids.
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Rowデータ種別の順番で、一意のIDを返す。
        return type.ordinal();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Returns the hash of the one child view object, the same value on every call because that
        // object is never replaced.
        return child.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        // 安定したIDを返す。
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        /** グループ要素Viewを返す。 */
        return group;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        /** 子要素Viewを返す。 */
        return child;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        /** 子要素は選択可能。 */
        return true;
    }

    /**
     * Dcv008 グループ要素のクラス
     *
     */
    public static final class FtenCustomDcv008RowGroup extends LinearLayout {

        /** グループ要素名のTextView */
        private TextView lblGroupName = null;

        /**
         * コンストラクター
         *
         * @param context
         *            context
         * @param type
         *            Rowデータ種別
         */
        public FtenCustomDcv008RowGroup(Context context, SettingType type) {
            super(context);

            // レイアウト生成
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.ften_custom_dcv008_row_group, this);

            lblGroupName = (TextView) findViewById(R.id.lbl_group_name);
            // TextView.setHeight takes pixels, so the title bar is 80 pixels high at any screen
            // density.
            lblGroupName.setHeight(GROUPNAME_HEIGHT);
            // テキストを垂直センタリング
            lblGroupName.setGravity(Gravity.CENTER_VERTICAL);

            // APP_SET and PASSWORD have no child layout.
            int resId = 0;
            // Each of the seven constants maps to its own title string, so the default branch is
            // reached only by a constant added without a case.
            switch (type) {
            case VIDEO_QTY:
                resId = R.string.dcv008_lbl_video_qty_title;
                break;
            case BUZZER:
                resId = R.string.dcv008_lbl_buzz_vol_title;
                break;
            case SENSOR:
                resId = R.string.dcv008_lbl_sensor_title;
                break;
            case PARK_OBS:
                resId = R.string.dcv008_lbl_park_surv_title;
                break;
            case ADV_MODE:
                resId = R.string.dcv008_lbl_adv_title;
                break;
            case APP_SET:
                resId = R.string.dcv008_lbl_app_set_title;
                break;
            case PASSWORD:
                resId = R.string.dcv008_lbl_password_title;
                break;
            default:
                break;
            }
            lblGroupName.setText(resId);

            // グレーに設定
            setBackgroundColor(Color.LTGRAY);
        }
    }

    /**
     * Dcv008 子要素のクラス
     *
     */
    public static final class FtenCustomDcv008RowChild extends LinearLayout {
        /** Rowデータ種別 */
        private final SettingType type;

        /**
         * Rowデータ種別の取得
         *
         * @return Rowデータ種別
         */
        public SettingType getType() {
            return type;
        }

        /**
         * コンストラクター
         *
         * @param context
         *            context
         * @param type
         *            Rowデータ種別
         */
        public FtenCustomDcv008RowChild(Context context, SettingType type) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each case inflates its section layout directly into this view; a type without a case
            // leaves the child with no content.
            switch (type) {
            case VIDEO_QTY:
                createChildViewVideoQty(inflater);
                break;
            case BUZZER:
                createChildViewBuzzerVol(inflater);
                break;
            case SENSOR:
                createChildViewSensor(inflater);
                break;
            case PARK_OBS:
                createChildViewPark(inflater);
                break;
            case ADV_MODE:
                createChildViewAdventure(inflater);
                break;
            default:
                break;
            }
            // type is stored after inflation and read back through getType by code handling the
            // child.
            this.type = type;
        }

        /**
         * 録画時間の子要素を生成する。
         *
         * @param inflater
         *            LayoutInflater
         */
        private final void createChildViewVideoQty(LayoutInflater inflater) {
            inflater.inflate(R.layout.ften_custom_dcv008_row_child_video_qty, this);
        }

        /**
         * ブザー音量の子要素を生成する。
         *
         * @param inflater
         *            LayoutInflater
         */
        private final void createChildViewBuzzerVol(LayoutInflater inflater) {
            inflater.inflate(R.layout.ften_custom_dcv008_row_child_buzz, this);
        }

        /**
         * 感度設定の子要素を生成する。
         *
         * @param inflater
         *            LayoutInflater
         */
        private final void createChildViewSensor(LayoutInflater inflater) {
            inflater.inflate(R.layout.ften_custom_dcv008_row_child_sensor, this);
        }

        /**
         * パーキングモードの子要素を生成する。
         *
         * @param inflater
         *            LayoutInflater
         */
        private final void createChildViewPark(LayoutInflater inflater) {
            inflater.inflate(R.layout.ften_custom_dcv008_row_child_park, this);
        }

        /**
         * アドベンチャーモードの子要素を生成する。
         *
         * @param inflater
         *            LayoutInflater
         */
        private final void createChildViewAdventure(LayoutInflater inflater) {
            inflater.inflate(R.layout.ften_custom_dcv008_row_child_adventure, this);
        }
    }
}
