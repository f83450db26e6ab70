/*
 * Queues a request for the always-record list and builds an ArListHolder from the answer.
 * arListRequest refuses with -1 until a handler is set, otherwise packs the VREC_MOV_MNG file type
 * code into a GET_SETTING node with that handler and queues it through ConnectDR. createResult
 * reads the list file at the given path only when the result code is OK.
 */
package jp.co.belnonex.ten.api.functions;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.ArListHolder;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.common.utils.CardFileIoUtils;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

/**
 * Always Recording List機能
 */
public final class AlwaysRecordList {

	/**
	 * Always Recordingリスト要求コールバックハンドラー。
	 */
	public interface AlwaysRecordListRequestCallbackHandler extends ICallbackHandler<ArListHolder> {
	}
	
	/**
	 * コンストラクタ。
	 */
	public AlwaysRecordList() {
	}

	/**
	 * Always Recordingリスト要求。 <br/>
	 *
	 * @return 実行結果。の0以外の場合は異常。
	 */
	public final int arListRequest() {
		if (alwaysRecordListRequestCallbackHandler == null) {
			return -1;
		}

		// Same GET_SETTING command as the event and adventure lists; the VREC_MOV_MNG code is the
		// only difference in the node.
		ByteBuffer container = ByteBuffer.wrap(new byte[] { Const.FileType.VREC_MOV_MNG.code() });
		((Buffer) container).flip();

		MsgQueue.MsgNode node = new MsgQueue.MsgNode(Const.FuncId.REQ_AR_LIST);
		node.setCallbackHandler(this.alwaysRecordListRequestCallbackHandler);
		node.setCmdId(Const.CmdId.GET_SETTING);
		node.setContainer(container);

		// キューに積む
		ConnectDR.requestCommand(node);

		// Returning 0 reports a successful enqueue, not a device answer.
		return 0;
	}

	/**
	 * Null until set; the node captures whatever reference is held at request time, so a later
	 * setter call does not change requests already queued.
	 */
	private AlwaysRecordListRequestCallbackHandler alwaysRecordListRequestCallbackHandler = null;

	/**
	 * Always Recordingリスト要求コールバックをセットする。
	 *
	 * @param callbackHandler コールバックハンドル。
	 */
	public void setAlwaysRecordListRequestCallbackHandler(AlwaysRecordListRequestCallbackHandler callbackHandler) {
		this.alwaysRecordListRequestCallbackHandler = callbackHandler;
	}

	/**
	 * Always Recordingリスト要求結果を生成する。
	 *
	 * @param resultCode レスポンスメッセージ.
	 * @param filePath   AlwayRecordingListファイルパス。
	 * @return ArListHolder レスポンス情報。resultCodeが 0以外の場合結果値の保持は行わない。
	 * @throws IOException 情報読み込み失敗
	 */
	public static final ArListHolder createResult(byte resultCode, String filePath) throws IOException {
		ArListHolder result = new ArListHolder();

		result.setResultCode(resultCode);

		// A failed code yields a holder with just the code; IOException from reading the file
		// propagates to the caller.
		if (resultCode == Const.ResultCode.OK) {
			// Always Recordingリストファイルを読む
			result.setArList(CardFileIoUtils.loadVRecMovMngDat(filePath));
		}

		return result;
	}
}
