/*
 * Requests a settings file from the recorder and announces a settings file to be sent, each by
 * queuing one message through ConnectDR whose reply goes to the matching callback handler. Each
 * request method returns -1 and queues nothing until its own handler has been set through its
 * setter, and returns 0 once the message is queued. createResult wraps a receive outcome in a
 * SettingFileInfo.
 */
package jp.co.belnonex.ten.api.functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.beans.SettingFileInfo;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.common.utils.BinaryUtils;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

public final class SettingFileRequest {
	public interface GetSettingFileRequestCallbackHandler extends ICallbackHandler<SettingFileInfo> { }
	public interface SendSettingFileRequestCallbackHandler extends ICallbackHandler<ResultInt> { }

	private GetSettingFileRequestCallbackHandler getSettingFileRequestCallbackHandler = null;
	private SendSettingFileRequestCallbackHandler sendSettingFileRequestCallbackHandler = null;

	// 設定ファイル取得
	public final int getSettingFile(final Const.FileType fileType) {
		if (this.getSettingFileRequestCallbackHandler == null)
			return -1;

		// Body組み立て
		final ByteBuffer buff;
		// The body is the single file-type code byte.
		buff = ByteBuffer.wrap(new byte[] { fileType.code()});
		buff.flip();

		// リクエストセット
		final MsgQueue.MsgNode node;
		node = new MsgQueue.MsgNode(Const.FuncId.REQ_SETTING_FILE);
		node.setCallbackHandler(this.getSettingFileRequestCallbackHandler);
		node.setCmdId(Const.CmdId.GET_SETTING);
		node.setContainer(buff);

		// リクエスト発行
		ConnectDR.requestCommand(node);

		return 0;
	}

	// 設定ファイル格納
	public int sendSettingFile(final String fullPath) {
		if (this.sendSettingFileRequestCallbackHandler == null)
			return -1;

		int fileLength = 0;
		short crc = 0;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(fullPath));
			// available gives the byte count the stream reports as readable without blocking, and
			// that count is taken as the file length; a single read then fills up to that many
			// bytes.
			fileLength = fis.available();

			ByteBuffer buff;

			buff = ByteBuffer.allocate(fileLength);
			fis.read(buff.array());

			// The CRC16 covers the whole buffer and is narrowed to 16 bits.
			crc = (short) BinaryUtils.calcCRC16Ex(buff.array());
		} catch (IOException e) {
			// A failure opening or reading the file returns -2, and a failure closing it also
			// returns -2, because a return in finally replaces the result of the try.
			return -2;
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				return -2;
			}
		}

		// Body組み立て
		final ByteBuffer buff;
		// The body is 7 bytes, big-endian by ByteBuffer default: a zero byte, the 4-byte length,
		// then the 2-byte CRC. For example, a 1024-byte file gives 00 00 00 04 00 followed by the
		// CRC; the file content itself is not in this body.
		buff = ByteBuffer.allocate(7);
		buff.put((byte) 0);
		buff.putInt(fileLength);
		buff.putShort(crc);
		buff.flip();

		// リクエストセット
		final MsgQueue.MsgNode node;
		node = new MsgQueue.MsgNode(Const.FuncId.SEND_SETTING_FILE);
		node.setCallbackHandler(this.sendSettingFileRequestCallbackHandler);
		node.setCmdId(Const.CmdId.SEND_SETTING);
		node.setContainer(buff);

		// リクエスト発行
		ConnectDR.requestCommand(node);

		return 0;
	}

	public void setGetSettingFileRequestCallbackHandler(final GetSettingFileRequestCallbackHandler callbackHandler) {
		this.getSettingFileRequestCallbackHandler = callbackHandler;
	}

	public void setSendSettingFileRequestCallbackHandler(final SendSettingFileRequestCallbackHandler callbackHandler) {
		this.sendSettingFileRequestCallbackHandler = callbackHandler;
	}

	public final static SettingFileInfo createResult(final byte result, final String filePath) {
		// 返却データをつくる
		final SettingFileInfo res;
		res = new SettingFileInfo();
		res.setReceiveResult(result);

		// The path is set only on OK.
		if (result == Const.ResultCode.OK)
			res.setSaveFileFullPath(filePath);

		return res;
	}

}
