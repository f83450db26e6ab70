/*
 * Sends a drive condition request straight to the device through ConnectDR.requestDirect,
 * bypassing the queue, and reports the answer on the caller's thread through the registered
 * handler. getDriveCond is synchronized, so calls on one instance run one at a time.
 */
package jp.co.belnonex.ten.api.functions;

import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;
import jp.co.belnonex.ten.api.functions.service.command.RequestCmdService;

/**
 * 走行状態要求実装クラス。
 */
public final class DriveCondRequest {

	/**
	 * 走行状態要求コールバックハンドラー。
	 */
	public interface GetDriveCondRequestCallbackHandler extends ICallbackHandler<ResultInt> {
	}

	/**
	 * リクエストメッセージ。 0が設定されたバイト情報
	 */
	private final byte[] message = new byte[] { 0 };

	/**
	 * 走行状態要求。 <br/>
	 *
	 * @return 実行結果。の0以外の場合は異常。
	 */
	public final synchronized int getDriveCond() {
		if (getDriveCondRequestCallbackHandler == null) {
			return -1;
		}

		try {
			MsgQueue.MsgNode node = new MsgQueue.MsgNode(Const.FuncId.REQ_DRIVE_COND);
			node.setCmdId(Const.CmdId.DRIVE_COND);
			// The shared array holding a single 0 is wrapped afresh on each call, so every request
			// body is that one zero byte.
			node.setContainer(ByteBuffer.wrap(message));

			// 送信処理を直接キューを通過せずに実行する。
			// なお、送信結果はキューを通さずに応答(基本的にはコールバック)を行う。
			RequestCmdService.ResultObj res = ConnectDR.requestDirect(node, false);

			// A null result produces no callback at all; otherwise only its code is passed on.
			if (res != null) {
				getDriveCondRequestCallbackHandler.onResult(new ResultInt(res.getCode()));
			}
		} catch (DRCommunicationException e) {
			// The exception's own ErrorCode reaches the handler, and the return value stays 0, so
			// failures show only in the callback. Runtime exceptions, such as when no service
			// exists yet, are not caught.
			getDriveCondRequestCallbackHandler.onError(e.getCode(), "failed to request DriveCondRequest.", e);
		}

		return 0;
	}

	private GetDriveCondRequestCallbackHandler getDriveCondRequestCallbackHandler = null;

	/**
	 * 走行状態要求コールバックをセットする。
	 *
	 * @param callbackHandler コールバックハンドル。
	 */
	public void setGetDriveCondRequestCallbackHandler(GetDriveCondRequestCallbackHandler callbackHandler) {
		this.getDriveCondRequestCallbackHandler = callbackHandler;
	}
	
}
