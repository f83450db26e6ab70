/*
 * Spinner adapter whose keys are Integers. createPairs reuses the shared "key|label" split and
 * then parses each key as a number.
 */
package jp.co.belnonex.ten.display.view.custom;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.Pair;

/**
 * キー(数値)と表示名の組を表示するスピナー用アダプタ
 */
public final class KeyValuePairAdapter extends AbstractKeyValuePairAdapter<Integer> {

    /**
     * コンストラクタ
     *
     * @param context
     *            Context
     * @param pairs
     *            キーと表示名の組
     */
    public KeyValuePairAdapter(Context context, List<Pair<Integer, String>> pairs) {
        super(context, pairs);
    }

    /**
     * 配列リソース(要素は「キー|表示名」、キーは数値)からキーと表示名の組を作成する。
     *
     * @param res
     *            リソース
     * @param arrayResId
     *            配列リソースID
     * @return キーと表示名の組
     */
    public static List<Pair<Integer, String>> createPairs(Resources res, int arrayResId) {
        // The result keeps the resource's item order, one pair per item.
        List<Pair<Integer, String>> pairs = new ArrayList<Pair<Integer, String>>();
        for (Pair<String, String> pair : createStringPairs(res, arrayResId)) {
            // "10|Ten" becomes (10, "Ten"). A non-numeric key, or one with spaces around it, makes
            // Integer.valueOf throw NumberFormatException.
            pairs.add(Pair.create(Integer.valueOf(pair.first), pair.second));
        }
        return pairs;
    }
}
