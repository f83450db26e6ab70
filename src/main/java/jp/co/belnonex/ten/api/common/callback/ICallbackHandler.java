package jp.co.belnonex.ten.api.common.callback;

import jp.co.belnonex.ten.api.constants.ErrorCode;

/**
 * 非同期処理の結果を受け取るコールバック
 */
public interface ICallbackHandler<T extends IResult> {

    /**
     * 完了時に呼ばれます。
     *
     * @param result
     *            結果データです。アクションの種類により指定すべきクラス継承しています。
     */
    public void onResult(final T result);

    /**
     * 異常終了の通知です。リカバリ等は、親等に通知してそれぞれで実行してください。
     *
     * @param code
     * @param message
     * @param e
     */
    public void onError(final ErrorCode code, final String message, final Throwable e);
}
