/*
 * Pages video views, one per movie file, with a second page only when the entity has a second
 * movie path. The views are created up front in the constructor. This lets getVideoView return a
 * page's view before the pager has placed it. instantiateItem and destroyItem only add and remove
 * those same instances.
 */
package jp.co.belnonex.ten.display.view.custom;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;

/**
 * 動画再生用のビューページャーアダプタ<br>
 * 動画ファイルごとに１ページ(２つ目の動画ファイルがある場合のみ２ページ)です。
 */
public final class FtenCustomVideoViewPagerAdapter extends PagerAdapter {

    /** 動画再生ビュー(ページ順) */
    private final List<FtenCustomVideoView> views = new ArrayList<FtenCustomVideoView>(2);

    /**
     * コンストラクタ<br>
     * 配置前から参照されるため、動画再生ビューはここで作成します。
     *
     * @param context
     *            Context
     * @param entity
     *            再生対象の動画情報
     */
    public FtenCustomVideoViewPagerAdapter(Context context, MovieInfoEntity entity) {
        // The first page always exists.
        views.add(new FtenCustomVideoView(context));
        // TextUtils.isEmpty treats both null and "" as no second file, so the count stays 1.
        if (!TextUtils.isEmpty(entity.getFilePathMovie2())) {
            views.add(new FtenCustomVideoView(context));
        }
    }

    /**
     * 動画再生ビューを取得する。
     *
     * @param position
     *            ページ位置
     * @return 動画再生ビュー
     */
    public FtenCustomVideoView getVideoView(int position) {
        // Positions outside 0..getCount()-1 throw IndexOutOfBoundsException.
        return views.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same instance is added each time, so it must have been removed by destroyItem first.
        // Adding a view that still has a parent throws IllegalStateException.
        final FtenCustomVideoView view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares by identity, because instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public int getCount() {
        // Always 1 or 2.
        return views.size();
    }
}
