/*
 * Queues a request for the adventure list and turns the device's answer into an AdvListHolder.
 * adventureListRequest builds a GET_SETTING node that carries the ADV_PRCT file type code and the
 * registered handler, then hands it to ConnectDR's queue. createResult is the static half: it
 * builds the holder from a result code and the path of the received list file.
 */
package jp.co.belnonex.ten.api.functions;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.AdvListHolder;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.common.utils.CardFileIoUtils;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

/**
 * Advdetureリスト機能
 */
public final class AdventureList {

	/**
	 * Advdetureリスト要求コールバックハンドラー。
	 */
	public interface AdventureListRequestCallbackHandler extends ICallbackHandler<AdvListHolder> {
	}

	/**
	 * コンストラクタ。
	 */
	public AdventureList() {
	}

	/**
	 * Adventureリスト要求。 <br/>
	 *
	 * @return 実行結果。の0以外の場合は異常。
	 */
	public final int adventureListRequest() {
		if (adventureListRequestCallbackHandler == null) {
			return -1;
		}

		// The ADV_PRCT code is the only thing in the node that separates this request from the
		// event and always-record lists, which send the same GET_SETTING command with other file
		// type codes.
		ByteBuffer container = ByteBuffer.wrap(new byte[] { Const.FileType.ADV_PRCT.code() });
		((Buffer) container).flip();

		MsgQueue.MsgNode node = new MsgQueue.MsgNode(Const.FuncId.REQ_ADV_LIST);
		node.setCallbackHandler(this.adventureListRequestCallbackHandler);
		node.setCmdId(Const.CmdId.GET_SETTING);
		node.setContainer(container);

		// キューに積む
		ConnectDR.requestCommand(node);

		// 0 only means the node was queued; the device's answer arrives later.
		return 0;
	}

	/**
	 * Stays null until set, and the request is refused with -1 while it is; each queued node keeps
	 * the reference that was current when it was built.
	 */
	private AdventureListRequestCallbackHandler adventureListRequestCallbackHandler = null;

	/**
	 * Adventureリスト要求コールバックをセットする。
	 *
	 * @param callbackHandler コールバックハンドル。
	 */
	public void setAdventureListRequestCallbackHandler(AdventureListRequestCallbackHandler callbackHandler) {
		this.adventureListRequestCallbackHandler = callbackHandler;
	}

	/**
	 * Adventureリスト要求結果を生成する。
	 *
	 * @param resultCode レスポンスメッセージ.
	 * @param filePath   Adventureリストファイルパス。
	 * @return AdvListHolder レスポンス情報。resultCodeが 0以外の場合結果値の保持は行わない。
	 * @throws IOException 情報読み込み失敗
	 */
	public static final AdvListHolder createResult(byte resultCode, String filePath) throws IOException {
		AdvListHolder result = new AdvListHolder();

		result.setResultCode(resultCode);

		// On any non-OK code the holder carries only that code and no file is read; a read failure
		// escapes as IOException.
		if (resultCode == Const.ResultCode.OK) {
			// Advdetureリストファイルを読む
			result.setAdventureList(CardFileIoUtils.loadAdvPrctDat(filePath));
		}

		return result;
	}
}
