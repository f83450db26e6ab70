/*
 * Requests a movie or a thumbnail from the recorder by queuing a message through ConnectDR, and
 * cancels a movie transfer with a direct blocking send. A callback handler must be set before
 * getMovie is called, or it returns -1 without queuing anything. The data itself arrives later
 * through that handler, and createResult turns a transfer outcome into a MovieInfo. Each getMovie
 * call replaces the receive-file record that getReceiveFileInfo returns.
 */
package jp.co.belnonex.ten.api.functions;

import java.io.File;
import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.beans.MovieInfo;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

public final class GetMovieData {
	public interface GetMovieDataCallbackHandler extends ICallbackHandler<MovieInfo> { }

	private GetMovieDataCallbackHandler getMovieDataCallbackHandler = null;

	// 受信ファイル情報
	private MsgQueue.ReceiveFileInfo receiveInfo = null;

	// 受信ファイル情報の取得
	public MsgQueue.ReceiveFileInfo getReceiveFileInfo() {
		return this.receiveInfo;
	}

	// 動画データ取得
	public final int getMovie(final Const.DataType dataType, final String getSaveFilePath) {
		// 受信ファイル情報初期化
		this.receiveInfo = new MsgQueue.ReceiveFileInfo();

		if (this.getMovieDataCallbackHandler == null)
			return -1;

		final MsgQueue.MsgNode node;
		node = new MsgQueue.MsgNode(Const.FuncId.REQ_AR_DATA);

		// Only a movie request gets high priority and carries the receive record; any other data
		// type is sent as a thumbnail request without either.
		if (dataType == Const.DataType.MOVIE) {
			node.setCmdId(Const.CmdId.GET_MOVIE);
			node.setPriority(MsgQueue.Priority.HIGH);
			node.setReserve1(this.receiveInfo);
		} else {
			node.setCmdId(Const.CmdId.GET_THUMB);
		}

		node.setCallbackHandler(this.getMovieDataCallbackHandler);

		// コンテナ保存フォルダ作成
		final ConnectRequest connectRequest;
		connectRequest = ConnectDR.getConnectRequest();

		// The target folder is the root path plus the command name, e.g. root/GET_MOVIE, and it is
		// created up front; the mkdirs result is not checked.
		final File dir = new File(connectRequest.getRootPath(), node.getCmdId().name());

		if (dir.exists() == false)
			dir.mkdirs();

		// Bodyの設定
		final char[] charArray;

		charArray = getSaveFilePath.toCharArray();

		final ByteBuffer buff;

		// One byte per char, each keeping only the char's low 8 bits, so a 7-char path gives a
		// 7-byte body; flip then sets the limit to 7 and the position back to 0.
		buff = ByteBuffer.allocate(charArray.length);
		for (char chara : charArray) {
			buff.put((byte) chara);
		}

		buff.flip();

		node.setContainer(buff);

		// Returns 0 as soon as the node is queued, so 0 means sent, not that data arrived.
		ConnectDR.requestCommand(node);

		return 0;
	}

	public void setGetMovieDataCallbackHandler(final GetMovieDataCallbackHandler callbackHandler) {
		this.getMovieDataCallbackHandler = callbackHandler;
	}

	// 動画データ取得キャンセル
	public final MovieInfo cancel() throws DRCommunicationException {
		// パケット送信データ作成
		final MsgQueue.MsgNode node;
		node = new MsgQueue.MsgNode(Const.FuncId.REQ_AR_DATA_CANCEL);
		node.setCmdId(Const.CmdId.GET_MOVIE_CANCEL);
		node.setContainer(ByteBuffer.wrap(new byte[] { 0 }));

		// DR側送信
		ConnectDR.requestWaitAsyncDirect(node, true);

		// 正常として返却データをつくる
		final MovieInfo res;
		res = new MovieInfo();
		res.setReceiveResult(Const.ResultCode.OK);

		return res;
	}

	public final static MovieInfo createResult(final byte result, final String filePath) {
		if (result != Const.ResultCode.OK) {
			// 正常以外の場合は、格納するファイルを削除する
			final ConnectRequest connectRequest;
			connectRequest = ConnectDR.getConnectRequest();

			// The path is appended to the root path as a plain string with no separator added, so
			// filePath has to carry its own leading separator.
			final File file = new File(connectRequest.getRootPath() + filePath);
			file.delete();
		}

		// 返却データをつくる
		final MovieInfo res;
		res = new MovieInfo();
		res.setReceiveResult(result);

		// Only a successful result carries the saved path; on failure the path is not set.
		if (result == Const.ResultCode.OK)
			res.setSaveFileFullPath(filePath);

		return res;
	}
}
