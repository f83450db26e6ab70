/*
 * Asks the device to switch its RTSP mode by queuing a CHANGE_RTSP_MODE node whose one-byte body
 * is the chosen RtspMode, with the registered handler attached. The method returns as soon as the
 * node is queued.
 */
package jp.co.belnonex.ten.api.functions;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

/**
 * ChangeRtspMode.
 *
 */
public final class ChangeRtspMode {

	/**
	 * RTSPモード設定 応答結果コールバックハンドラー。
	 */
	public interface ChangeRtspModeCallbackHandler extends ICallbackHandler<ResultInt> {
	}
	
	/**
	 * コンストラクタ。
	 */
	public ChangeRtspMode() {
	}

	/**
	 * RTSPモード変更要求を実行する。
	 *
	 * @param value 変更先のRTSPモード。
	 * @throws DRCommunicationException その他実行時エラー解釈失敗。
	 * @return run result.
	 */
	public final int execute(RtspMode  value) throws DRCommunicationException {
		if (changeRtspModeCallbackHandler == null) {
			return -1;
		}

		// The wire byte is the enum ordinal: START sends 0 and END sends 1. A null mode throws
		// NullPointerException here, after the handler check.
		ByteBuffer container = ByteBuffer.wrap(new byte[] { (byte)value.ordinal()});
		((Buffer) container).flip();

		MsgQueue.MsgNode node = new MsgQueue.MsgNode(Const.FuncId.CHANGE_RTSP_MODE);
		node.setCallbackHandler(this.changeRtspModeCallbackHandler);
		node.setCmdId(Const.CmdId.CHANGE_RTSP_MODE);
		node.setContainer(container);
		// キューに積む
		ConnectDR.requestCommand(node);

		return 0;
	}



	private ChangeRtspModeCallbackHandler changeRtspModeCallbackHandler = null;

	/**
	 * コマンド実行要求コールバックをセットする。
	 *
	 * @param callbackHandler コールバックハンドル。
	 */
	public void setChangeRtspModeCallbackHandler(ChangeRtspModeCallbackHandler callbackHandler) {
		this.changeRtspModeCallbackHandler = callbackHandler;
	}

	/**
	 * RTSP変更モードタイプ。<br/>
	 */
	public enum RtspMode {
		/**
		 * Declaration order decides the byte sent by execute, so reordering or inserting constants
		 * changes what the device receives.
		 */
		START, END
	}
	
}
