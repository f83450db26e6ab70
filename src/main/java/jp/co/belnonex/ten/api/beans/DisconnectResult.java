package jp.co.belnonex.ten.api.beans;

import jp.co.belnonex.ten.api.common.callback.IResult;

/**
 * 切断処理結果
 */
public class DisconnectResult implements IResult {

    /**
     * PUSH and RESPONSE are the only two values, and the default is RESPONSE.
     */
    public enum ActionCode{
        PUSH,
        RESPONSE
    }

    /** 通信のリターンコード */
    private byte result = -1;

    /** アクション */
    private ActionCode action = ActionCode.RESPONSE;

    /**
     * リターンコードの取得
     * @return リターンコード
     */
	public byte getResult() {
		// The result is -1 until a return code is set.
		return result;
	}

	/**
	 * リターンコードをセットする
	 * @param result リターンコード
	 */
	public void setResult(byte result) {
		this.result = result;
	}


	/**
	 * アクションの取得
	 * @return アクション
	 */
    public ActionCode getAction() {
        return action;
    }

    /**
     * アクションのセット
     * @param action アクション
     */
    public void setAction(ActionCode action) {
        this.action = action;
    }
}
