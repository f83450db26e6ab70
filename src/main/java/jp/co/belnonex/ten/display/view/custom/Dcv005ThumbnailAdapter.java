/*
 * Shows up to two movie thumbnails of one MovieInfoEntity in a GridView and links the selected one
 * to a ViewPager. The constructor picks event icons and a label from the entity's trigger type. It
 * builds one ThumbnailView for each non-empty movie path, then simulates a click on the initially
 * selected view. Views are built once and returned as they are from getView, so their selection
 * state lives on them. A click, real or initial, marks the chosen thumbnail as current, dims the
 * others, redraws the grid and moves the ViewPager to the same position.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;

/**
 * 再生項目のアダプター
 *
 */
public final class Dcv005ThumbnailAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * サムネール表示用のカスタムビュー
     *
     */
    private static final class ThumbnailView extends LinearLayout {
        /** イベント画像ビュー */
        private ImageView imgThumb = null;

        /** イベント種別アイコンビュー */
        private ImageView imgIcon = null;

        /** イベント種別アイコンビュー */
        private ImageView imgIconPlay = null;

        /** サムネールレイアウト */
        private RelativeLayout layoutThumb = null;

        /** 現在再生中の表示ビュー */
        private TextView lblCurrent = null;

        /** 初期表示ポジション */
        private final int position;

        /**
         * コンストラクタ
         *
         * @param context context
         * @param position ポジション
         */
        public ThumbnailView(Context context, int position) {
            super(context);
            // position is the thumbnail's fixed slot (0 or 1), set before init runs; it is not the
            // view's index in the adapter's list.
            this.position = position;
            init(context);
        }

        /**
         * コンストラクタ
         *
         * @param context context
         * @param attr 属性
         * @param position ポジション
         */
        public ThumbnailView(Context context, AttributeSet attr, int position) {
            super(context, attr);
            this.position = position;
            init(context);
        }

        /**
         * コンストラクタ
         *
         * @param context context
         * @param attr 属性
         * @param defStyle スタイル
         * @param position ポジション
         */
        public ThumbnailView(Context context, AttributeSet attr, int defStyle, int position) {
            super(context, attr, defStyle);
            this.position = position;
            init(context);
        }

        /**
         * コンストラクタ
         *
         * @param context context
         * @param attr 属性
         * @param defStyle スタイル
         * @param resStyle リソーススタイル
         * @param position ポジション
         */
        public ThumbnailView(Context context, AttributeSet attr, int defStyle, int resStyle, int position) {
            super(context, attr, defStyle, resStyle);
            this.position = position;
            init(context);
        }

        /**
         * ビューの初期化
         *
         * @param context context
         */
        private final void init(Context context) {
            // Inflates the thumbnail layout into this view itself, so the lookups below find
            // children inside this ThumbnailView. Every setter depends on these lookups having
            // run.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.ften_custom_dcv005_thumbnail_view, this);
            this.imgThumb = (ImageView) findViewById(R.id.img_thumb);
            this.layoutThumb = (RelativeLayout) findViewById(R.id.layout_thumb);
            this.imgIcon = (ImageView) findViewById(R.id.img_icon);
            this.imgIconPlay = (ImageView) findViewById(R.id.img_icon_play);
            this.lblCurrent = (TextView) findViewById(R.id.lbl_current);
        }

        /**
         * 背景リソースを設定する。
         *
         * @param id リソースID
         */
        public final void setImageResource(int id) {
            imgThumb.setImageResource(id);
        }

        /**
         * 背景画像を設定する。
         *
         * @param uri URI
         */
        public final void setImageURI(Uri uri) {
            imgThumb.setImageURI(uri);
        }

        /**
         * 現在再生中の表示文言を設定する。
         *
         * @param id リソースID
         */
        public final void setLabelResource(int id) {
            lblCurrent.setText(id);
        }

        /**
         * イベント種別のアイコンを設定する。
         *
         * @param id アイコンリソースID
         * @param idPlay アイコンリソースID
         */
        public final void setIconResource(int id, int idPlay) {
            // The second id goes to the play-icon view, which visibleImgIcon shows on unselected
            // thumbnails; the first goes to the icon shown on the selected one. createImageView
            // passes the off icon as the second id.
            imgIconPlay.setImageResource(idPlay);
            imgIcon.setImageResource(id);
        }

        /**
         * イベント画像の可否を切り替える。
         *
         * @param visible 画像表示フラグ
         */
        public final void visibleImgIcon(boolean visible) {
            // visible is true for thumbnails that are not selected: they show the play-icon view
            // and hide the normal icon, and the selected one does the opposite.
            imgIconPlay.setVisibility(visible ? View.VISIBLE : View.GONE);
            imgIcon.setVisibility(visible ? View.GONE : View.VISIBLE);
            // An unselected thumbnail is dimmed to 0.5, and the selected one is restored to 1.
            if (layoutThumb != null) {
                ViewCompat.setAlpha(layoutThumb, visible ? 0.5f : 1.0f);
            }
            invalidate();
        }

        /**
         * 現在再生中アイコンの表示可否を切り替える。
         *
         * @param visible
         */
        public final void visibleIcon(boolean visible) {
            // The flag is inverted: true hides the current-playback label and false shows it. Only
            // the selected thumbnail is passed false, so only it displays the label.
            lblCurrent.setVisibility(visible ? View.GONE : View.VISIBLE);
            invalidate();
        }

        /**
         * 初期表示ポジションを取得する。
         *
         * @return 初期表示ポジション
         */
        public int getPosition() {
            return position;
        }
    }

    /** 親グリッドビュー */
    private final GridView parent;

    /** サムネール画像リンク項目 */
    private final ViewPager linkItem;

    /** 表示ビューリスト */
    private final ArrayList<ThumbnailView> views = new ArrayList<ThumbnailView>(2);

    /** 映像コンテンツ */
    private final MovieInfoEntity entity;

    /** context */
    private final Context context;

    /**
     * コンストラクター
     * @param context  context
     * @param contents  表示対象のコンテンツ
     * @param parent   親グリッドビュー
     * @param linkItem   サムネール画像リンク項目
     * @param selectedViewPos    サムネイル選択位置
     */
    public Dcv005ThumbnailAdapter(Context context
            , MovieInfoEntity contents
            , GridView parent
            , ViewPager linkItem
            , int selectedViewPos) {
        this.context = context;
        this.entity = contents;
        this.parent = parent;
        this.linkItem = linkItem;

        // The trigger type is looked up from the entity's byte value and selects the icon pair and
        // the label. ADV, DETECT_G, PARKING_REC and DETECT_SW each set their own icons; any other
        // type uses the normal icons and keeps the preset label.
        Const.TriggerTypes type = Const.TriggerTypes.search(entity.getTriggerType().byteValue());
        int resIcon = -1;
        int resIconOff = -1;
        int resLabel = R.string.dcv005_lbl_thumb_trips;// デフォルトはトリップ映像
        switch (type) {
        case ADV:
            resIcon = R.drawable.icon_event_adventure;
            resIconOff = R.drawable.icon_event_adventure_off;
            resLabel = R.string.dcv005_lbl_thumb_adv;
            break;

        case DETECT_G:
            resIcon = R.drawable.icon_event_incident;
            resIconOff = R.drawable.icon_event_incident_off;
            resLabel = R.string.dcv005_lbl_thumb_event;
            break;

        case PARKING_REC:
            resIcon = R.drawable.icon_event_parked;
            resIconOff = R.drawable.icon_event_parked_off;
            resLabel = R.string.dcv005_lbl_thumb_event;
            break;

        case DETECT_SW:
            resIcon = R.drawable.icon_event_flagged;
            resIconOff = R.drawable.icon_event_flagged_off;
            resLabel = R.string.dcv005_lbl_thumb_event;
            break;

        default:
            resIcon = R.drawable.icon_event_normal;
            resIconOff = R.drawable.icon_event_normal_off;

            break;
        }

        // サムネール１
        if (!TextUtils.isEmpty(entity.getFilePathMovie())) {
            // A thumbnail is added only when its movie path is set. The thumbnail path may still
            // be empty, which createImageView covers with a placeholder. The last argument is the
            // fixed slot: 0 here and 1 for the second movie. With only the second movie, the
            // single list entry at index 0 reports position 1.
            views.add(createImageView(entity.getFilePathThumb(), resIcon, resIconOff, resLabel, 0));
        }

        // サムネール２
        if (!TextUtils.isEmpty(entity.getFilePathMovie2())) {
            // selectedViewPos is used next as a list index, so it must be below the number of
            // views added here. With neither movie path set, the list is empty and that lookup
            // throws.
            views.add(createImageView(entity.getFilePathThumb2(), resIcon, resIconOff, resLabel, 1));
        }

        // 初期選択
        onClick(views.get(selectedViewPos));
    }

    @Override
    public int getCount() {
        // This is 0, 1 or 2, depending on how many movie paths the entity has.
        return views.size();
    }

    @Override
    public Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored: each position returns the view built in the constructor, so the
     * highlight and label state set by onClick survives grid redraws.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 作成済みの要素をそのまま返却
        return views.get(position);
    }

    /**
     * サムネールビューを生成する。
     *
     * @param filepath サムネールファイルパス
     * @param iconId アイコンのリソースID
     * @param iconIdOff アイコンのリソースID(可否切り替え)
     * @param labelId ラベルのリソースID
     * @param position ポジション
     * @return ImageView
     */
    private final ThumbnailView createImageView(String filepath, int iconId, int iconIdOff, int labelId, int position) {
        // Builds one thumbnail. An empty thumbnail path shows the bundled no-image resource;
        // otherwise the path is parsed into a Uri for the image.
        ThumbnailView view = new ThumbnailView(context, position);
        if (TextUtils.isEmpty(filepath)) {
            view.setImageResource(R.raw.no_image);
        } else {
            view.setImageURI(Uri.parse(filepath));
        }

        // Every trigger-type branch assigns both ids, so the -1 starting values do not reach here
        // and the icons are always set.
        if ((iconId != -1) && (iconIdOff != -1)) {
            view.setIconResource(iconId, iconIdOff);
        }
        view.setLabelResource(labelId);
        // The adapter handles clicks itself, which is why onClick can cast the clicked view to
        // ThumbnailView.
        view.setOnClickListener(this);

        return view;
    }

    /**
     * 選択した動画の再生アイコンのみ可視化する。
     *
     * @param viewPos ポジション
     */
    private final void visiblePlayIcon(int viewPos) {
        // Only the view whose slot matches viewPos is passed false, which shows its
        // current-playback label; all others are passed true and hide it. For example, viewPos 1
        // with two views hides the label on slot 0 and shows it on slot 1.
        for (int index = 0; index < views.size(); index++) {
            views.get(index).visibleIcon(viewPos != views.get(index).getPosition());
        }
        // invalidateViews makes the GridView rebuild its children through getView, which returns
        // these same updated views.
        parent.invalidate();
        parent.invalidateViews();
    }

    /**
     * 選択した動画のイベント種別アイコンのみ可視化する。
     *
     * @param viewPos ポジション
     */
    private final void visibleImgIcon(int viewPos) {
        // This uses the same matching as visiblePlayIcon. The selected slot is passed false and
        // gets full opacity with its normal icon; every other slot is passed true and gets half
        // opacity with the play-icon view.
        for (int index = 0; index < views.size(); index++) {
            views.get(index).visibleImgIcon(viewPos != views.get(index).getPosition());
        }
        parent.invalidate();
        parent.invalidateViews();
    }

    @Override
    public void onClick(View view) {
        // viewPos is the thumbnail's slot, not its list index. The same number selects the
        // ViewPager page, which is smooth-scrolled because of the true flag.
        final int viewPos = ((ThumbnailView) view).getPosition();
        // 選択した動画の再生アイコンのみ可視化する。
        visiblePlayIcon(viewPos);

        // 選択した動画のイベント種別アイコンのみ可視化する。
        visibleImgIcon(viewPos);

        // 対応する再生項目に選択位置を連動
        linkItem.setCurrentItem(viewPos, true);
    }
}
