/*
 * Base for spinner adapters whose items are (key, label) Pairs. The spinner shows only the label.
 * createStringPairs builds the pairs from a string-array resource. getView and getDropDownView
 * both let ArrayAdapter make or reuse the row, then setLabel writes the label into it. Subclasses
 * choose the key type.
 */
package jp.co.belnonex.ten.display.view.custom;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * キーと表示名の組を表示するスピナー用アダプタ<br>
 * 要素はキーと表示名の組(Pair)そのもので、表示名(second)を表示します。
 *
 * @param <K> キーの型
 */
abstract class AbstractKeyValuePairAdapter<K> extends ArrayAdapter<Pair<K, String>> {

    /** 配列リソースの要素の区切り文字(「キー|表示名」) */
    private static final String SEPARATOR = "|";

    /**
     * コンストラクタ
     *
     * @param context
     *            Context
     * @param pairs
     *            キーと表示名の組
     */
    AbstractKeyValuePairAdapter(Context context, List<Pair<K, String>> pairs) {
        // simple_spinner_item has a TextView as its root, which is what setLabel casts the row to.
        super(context, android.R.layout.simple_spinner_item, pairs);
        // Without this, the open drop-down would reuse the closed-spinner layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * 配列リソースの各要素を最初の区切り文字でキーと表示名に分ける。
     *
     * @param res
     *            リソース
     * @param arrayResId
     *            配列リソースID
     * @return キー(文字列)と表示名の組
     */
    static List<Pair<String, String>> createStringPairs(Resources res, int arrayResId) {
        List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        for (String item : res.getStringArray(arrayResId)) {
            // Splits at the first separator only: "3|High" gives ("3", "High"), and "a|b|c" gives
            // ("a", "b|c"). An item with no separator makes indexOf return -1, and substring then
            // throws StringIndexOutOfBoundsException.
            int idx = item.indexOf(SEPARATOR);
            pairs.add(Pair.create(item.substring(0, idx), item.substring(idx + 1)));
        }
        return pairs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter alone would show the Pair's toString, so the label is written over it.
        return setLabel(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setLabel(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * 要素の表示名を表示する。
     */
    private View setLabel(View view, int position) {
        ((TextView) view).setText(getItem(position).second);
        // Returns the same view it was given, so ArrayAdapter's row reuse still works.
        return view;
    }
}
