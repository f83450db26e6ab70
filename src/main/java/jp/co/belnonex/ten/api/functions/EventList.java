/*
 * Queues a request for the event list and builds an EventListHolder from the answer.
 * eventListRequest refuses with -1 until a handler is set, then queues a GET_SETTING node carrying
 * the MOV_PRCT file type code and that handler through ConnectDR. createResult reads the list file
 * at the given path only when the result code is OK.
 */
package jp.co.belnonex.ten.api.functions;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.EventListHolder;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.common.utils.CardFileIoUtils;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

/**
 * イベントリスト機能
 */
public final class EventList {

	/**
	 * イベントリスト要求コールバックハンドラー。
	 */
	public interface EventListRequestCallbackHandler extends ICallbackHandler<EventListHolder> {
	}

	/**
	 * コンストラクタ。
	 */
	public EventList() {
	}

	/**
	 * イベントリスト要求。 <br/>
	 *
	 * @return 実行結果。の0以外の場合は異常。
	 */
	public final int eventListRequest() {
		if (eventListRequestCallbackHandler == null) {
			return -1;
		}

		// MOV_PRCT is the only value that distinguishes this node from the adventure and
		// always-record list requests, which share GET_SETTING.
		ByteBuffer container = ByteBuffer.wrap(new byte[] { Const.FileType.MOV_PRCT.code() });
		((Buffer) container).flip();

		MsgQueue.MsgNode node = new MsgQueue.MsgNode(Const.FuncId.REQ_EVENT_LIST);
		node.setCallbackHandler(eventListRequestCallbackHandler);
		node.setCmdId(Const.CmdId.GET_SETTING);
		node.setContainer(container);

		// キューに積む
		ConnectDR.requestCommand(node);

		return 0;
	}

	/**
	 * Null until set; each queued node keeps the reference current when it was built.
	 */
	private EventListRequestCallbackHandler eventListRequestCallbackHandler = null;

	/**
	 * イベントリスト要求コールバックをセットする。
	 *
	 * @param callbackHandler コールバックハンドル。
	 */
	public void setEventListRequestCallbackHandler(EventListRequestCallbackHandler callbackHandler) {
		this.eventListRequestCallbackHandler = callbackHandler;
	}

	/**
	 * イベントリスト要求結果を生成する。
	 *
	 * @param resultCode レスポンスメッセージ.
	 * @param filePath   イベントリストファイルパス。
	 * @return EventListHolder レスポンス情報。resultCodeが 0以外の場合結果値の保持は行わない。
	 * @throws IOException 情報読み込み失敗
	 */
	public static final EventListHolder createResult(byte resultCode, String filePath) throws IOException {
		EventListHolder result = new EventListHolder();

		result.setResultCode(resultCode);

		// For any non-OK code the file is not read and the holder carries only the code;
		// IOException from the read propagates.
		if (resultCode == Const.ResultCode.OK) {
			// イベントリストファイルを読む
			result.setEventList(CardFileIoUtils.loadMovPrctDat(filePath));
		}

		return result;
	}

}
