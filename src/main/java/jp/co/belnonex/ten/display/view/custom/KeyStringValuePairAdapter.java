package jp.co.belnonex.ten.display.view.custom;

import java.util.List;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.Pair;

/**
 * キー(文字列)と表示名の組を表示するスピナー用アダプタ
 */
public final class KeyStringValuePairAdapter extends AbstractKeyValuePairAdapter<String> {

    /**
     * コンストラクタ
     *
     * @param context
     *            Context
     * @param pairs
     *            キーと表示名の組
     */
    public KeyStringValuePairAdapter(Context context, List<Pair<String, String>> pairs) {
        super(context, pairs);
    }

    /**
     * 配列リソース(要素は「キー|表示名」)からキーと表示名の組を作成する。
     *
     * @param res
     *            リソース
     * @param arrayResId
     *            配列リソースID
     * @return キーと表示名の組
     */
    public static List<Pair<String, String>> createPairs(Resources res, int arrayResId) {
        // Keys stay the unconverted strings before the first '|'. An item without '|' throws
        // StringIndexOutOfBoundsException in createStringPairs.
        return createStringPairs(res, arrayResId);
    }
}
