package jp.co.belnonex.ten.api.common.callback;

import java.io.Serializable;

/**
 * 非同期呼出した結果を持つ型を表します。データ参照型ではないので中身はありません。
 */
public interface IResult extends Serializable {
}
