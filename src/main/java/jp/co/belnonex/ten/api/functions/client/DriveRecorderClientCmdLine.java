/*
 * Runs a TCP client for the recorder's command line. open connects and starts a background
 * Receiver; request frames a message and blocks until the reply with the same counter turns up;
 * receivePushData hands out the latest stored push notification. On each pass the Receiver reads
 * one framed message, forwards disconnect pushes to ConnectDR, keeps the other listed pushes in a
 * single slot and files every other reply in a map by counter, and callers take entries out under
 * resLock. A read error sets a flag that makes later lookups throw, and disconnect stops the
 * Receiver and closes the socket.
 */
package jp.co.belnonex.ten.api.functions.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.api.beans.DisconnectResult;
import jp.co.belnonex.ten.api.common.service.AbstractSingleThreadService;
import jp.co.belnonex.ten.api.common.utils.BinaryUtils;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

/**
 * <p>{@code DRコマンドライン用のクライアントクラス}を定義します。</p>
 */
public final class DriveRecorderClientCmdLine {
	/**
	 * Frame markers: every frame starts with STX and ends with ETX, both written big-endian.
	 */
	private static final short STX = (short) 0xF00F;
	private static final byte FF = (byte) 0xFF;
	/**
	 * Fifteen 0xFF filler bytes placed in each header and skipped on receipt.
	 */
	private static final byte[] RESERVE = new byte[] { FF, FF, FF, FF, FF, FF, FF, FF, FF, FF, FF, FF, FF, FF, FF };
	private static final int BUFF_SIZE = 8192;
	/**
	 * In milliseconds, used as the connect timeout, the socket read timeout and the reply
	 * deadline.
	 */
	private static final int TIMEOUT = 5000;
	/**
	 * Pause in milliseconds before each request, between reply polls and between Receiver passes.
	 */
	private static final int AWAIT_TIME = 200;
	/**
	 * Header length: product id, two version bytes, 15 reserve bytes, format type, 2-byte counter
	 * and 2-byte command id, so 1+1+1+15+1+2+2 = 23.
	 */
	private static final int LEN_MSG_HEAD = 23;
	private static final short ETX = (short) 0xAA55;

	private Socket client = null;

	/**
	 * Held while sending and while waiting for the reply, so request calls from several threads
	 * run one at a time.
	 */
	private final ReentrantLock writeLock = new ReentrantLock();
	private BufferedOutputStream writer = null;
	private final ReentrantLock readLock = new ReentrantLock();
	private BufferedInputStream reader = null;
	private final Receiver receiver = new Receiver();

	/**
	 * Used only as the monitor for timed waits in sleep; nothing in this class notifies it, so
	 * each wait runs its full time unless interrupted.
	 */
	private Object mutex = new Object();

	/**
	 * <p>DriveRecorderClientCmdLineインスタンスを作成します。</p>
	 */
	private DriveRecorderClientCmdLine() {}

	/**
	 * <p>DriveRecorderCmdLineと通信を開始します。</p>
	 *
	 * @return 開始結果
	 * @throws DRCommunicationException
	 */
	public static final DriveRecorderClientCmdLine open(final String ip, final int port) throws DRCommunicationException {
		final DriveRecorderClientCmdLine cmdLine;
		cmdLine = new DriveRecorderClientCmdLine();

		try {
			cmdLine.connect(ip, port);
		} catch (IllegalArgumentException | SecurityException | IOException e) {
			// Connect failures of any of these kinds surface as ERR_SOCKET_CONNECT, and no
			// instance is returned.
			throw new DRCommunicationException(ErrorCode.ERR_SOCKET_CONNECT, e.getMessage(), e);
		}

		return cmdLine;
	}

	private final void connect(final String ip, final int port) throws IllegalArgumentException, SecurityException, IOException {
		this.client = new Socket();
		this.client.connect(new InetSocketAddress(ip, port), TIMEOUT);
		// Any later blocking read that gets no data within TIMEOUT ms throws, and the Receiver
		// treats that as a read error.
		this.client.setSoTimeout(TIMEOUT);
		this.client.setReceiveBufferSize(BUFF_SIZE);
		this.client.setSendBufferSize(BUFF_SIZE);

		this.writer = new BufferedOutputStream(this.client.getOutputStream(), BUFF_SIZE);
		this.reader = new BufferedInputStream(this.client.getInputStream(), BUFF_SIZE);

		// スレッド起動
		this.receiver.start();
	}

	/**
	 * <p>DriveRecorderClientCmdLineと通信を終了します。</p>
	 *
	 * @throws DRCommunicationException
	 */
	public final void disconnect() throws DRCommunicationException {
		try {
			// The Receiver is stopped before the socket is closed; clearing client afterwards
			// makes later request calls throw ERR_SOCKET_CONNECT.
			this.receiver.stop();

			if (this.client != null)
				if (this.client.isConnected() && !this.client.isClosed())
					this.client.close();

			this.client = null;
		} catch (IOException e) {
			throw new DRCommunicationException(ErrorCode.ERR_OTHER, e.getMessage(), e);
		}
	}

	public final Response request(final MsgQueue.MsgNode node) throws DRCommunicationException {
		try {
			sleep(AWAIT_TIME);

			if (this.client == null || !this.client.isConnected() || this.client.isClosed())
				throw new DRCommunicationException(ErrorCode.ERR_SOCKET_CONNECT, "disconnect command line.", node);

			// リクエスト送信
			this.writeLock.lock();
			try {
				// ノード情報から送信バイト列作成
				final byte[] container = node.getContainer().array();
				final int containerLen = container.length;
				final byte[] msgHead = createHeader(node.getCounter(), node.getCmdId());
				// LEN counts the header, the body and the trailing CRC, CS and ETX (6 bytes), but
				// not STX or LEN itself; e.g. a 7-byte body gives 23+7+6 = 36, and the whole frame
				// is 40 bytes.
				final short len = (short) (msgHead.length + containerLen + 6);
				// The CRC16 covers only the header and the body.
				final short crc = (short) calcCRC(msgHead, container);

				// メッセージ組み立て (STX, LEN, Header, Body, CRC, CS, ETX)
				final ByteBuffer reqSend;

				reqSend = ByteBuffer.allocate(2 + 2 + LEN_MSG_HEAD + containerLen + 2 + 2 + 2);
				reqSend.putShort(STX);
				reqSend.putShort(len);
				reqSend.put(msgHead);
				reqSend.put(container);
				reqSend.putShort(crc);
				// calcCS runs while the position sits just after the CRC, so the checksum covers
				// LEN, header, body and CRC.
				reqSend.putShort(calcCS(reqSend));
				reqSend.putShort(ETX);
				reqSend.rewind();

				// The whole backing array is written; it was sized exactly, so it ends at ETX.
				this.writer.write(reqSend.array());
				this.writer.flush();

				// レスポンス受信
				return response(node);
			} finally {
				this.writeLock.unlock();
			}
		} catch (IOException e) {
			// Write failures become ERR_SOCKET_WRITE; the read-side DRCommunicationException
			// thrown by response is not caught here and passes through unchanged.
			throw new DRCommunicationException(ErrorCode.ERR_SOCKET_WRITE, e.getMessage(), node);
		}
	}

	public final Response response(final MsgQueue.MsgNode node) throws DRCommunicationException {
		Const.CmdId resCmdId;

		// コマンド判定
		switch (node.getCmdId()) {
		case CONNECT:
			resCmdId = Const.CmdId.RES_CONNECT;
			break;
		case DISCONNECT:
			resCmdId = Const.CmdId.RES_DISCONNECT;
			break;
		case DRIVE_COND:
			resCmdId = Const.CmdId.RES_DRIVE_COND;
			break;
		case GET_SETTING:
			resCmdId = Const.CmdId.RES_GET_SETTING;
			break;
		case SEND_SETTING:
			resCmdId = Const.CmdId.RES_SEND_SETTING;
			break;
		case GET_THUMB:
			resCmdId = Const.CmdId.RES_GET_THUMB;
			break;
		case GET_MOVIE:
			resCmdId = Const.CmdId.RES_GET_MOVIE;
			break;
		case GET_MOVIE_CANCEL:
			resCmdId = Const.CmdId.RES_GET_MOVIE_CANCEL;
			break;
		case CHANGE_RTSP_MODE:
			resCmdId = Const.CmdId.RES_CHANGE_RTSP_MODE;
			break;
		default:
			resCmdId = node.getCmdId();
			break;
		}

		// レスポンス待ち合わせ
		Response res = null;
		// Polls every AWAIT_TIME until TIMEOUT ms have passed, roughly 25 polls. The deadline is
		// checked before each lookup, so the last pause can end in a timeout without a final look.
		final long timeout = System.currentTimeMillis() + TIMEOUT;
		while (res == null) {
			sleep(AWAIT_TIME);

			if (timeout <= System.currentTimeMillis())
				throw new DRCommunicationException(ErrorCode.ERR_SOCKET_READ, "response timeout.", node);

			res = this.receiver.getResponse(resCmdId, node);
		}
		return res;
	}

	public final Response receivePushData(final MsgQueue.MsgNode node) throws DRCommunicationException {
		// Returns and clears the single stored push message, or null when none is waiting.
		return this.receiver.checkPush(node);
	}

	/**
	 * <p>バッファの先頭2バイトを除いて現在のpositionまでを加算し、チェックサムを算出します。</p>
	 *
	 * <p>算出後、{@code ByteBuffer}のpositionは元の位置に戻ります。</p>
	 *
	 * @param buff チェックサム算出対象のバッファ
	 * @return チェックサム
	 */
	private final short calcCS(final ByteBuffer buff) {
		final byte[] bytes;

		final int maxPosition;
		maxPosition = buff.position();
		bytes = new byte[maxPosition - 2];

		buff.position(2);
		buff.get(bytes);

		buff.position(maxPosition);

		// Only the low 16 bits of the byte sum are kept.
		return (short) (BinaryUtils.calcSimpleBytesAdd(bytes) & 0xFFFF);
	}

	private int calcCRC(final byte[] msgHead, final byte[] container) {
		final ByteBuffer buff;
		// Header and body are joined into one array so that one CRC covers both.
		buff = ByteBuffer.allocate(msgHead.length + container.length);
		buff.put(msgHead);
		buff.put(container);

		return BinaryUtils.calcCRC16Ex(buff.array());
	}

	/**
	 * <p>Headerデータを生成します。</p>
	 *
	 * @param counter コマンドカウンタ
	 * @param cmdId コマンドID
	 * @return Headerデータのバイト配列
	 */
	private final byte[] createHeader(final short counter, final Const.CmdId cmdId) {
		final ByteBuffer buff;
		buff = ByteBuffer.allocate(LEN_MSG_HEAD);

		buff.put((byte) 3); // product id
		buff.put((byte) 1); // message version major
		buff.put((byte) 0); // message version minor
		buff.put(RESERVE);
		buff.put((byte) 2); // format type
		buff.putShort(counter);
		buff.putShort(cmdId.getValue());

		return buff.array();
	}

	/**
	 * A timed pause built on Object.wait. The monitor is released while waiting, so threads
	 * sleeping at the same time do not block each other; an interrupt ends the pause early and is
	 * swallowed without restoring the interrupt status.
	 */
	private void sleep(final long time) {
		synchronized (this.mutex) {
			try {
				this.mutex.wait(time);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * <p>{@code レスポンスデータを定義したクラスです。}</p>
	 */
	public static final class Response {
		/**
		 * fl holds the frame's LEN field as received, the next fields mirror the header, result
		 * holds the payload, and crc and cs hold the trailers.
		 */
		private short fl = 0;
		private byte productId = 0;
		private byte msgVerMajor = 0;
		private byte msgVerMinor = 0;
		private byte fmtType = 0;
		private short counter = 0;
		private Const.CmdId cmdId = Const.CmdId.NONE;
		private ByteBuffer result = null;
		private short crc = 0;
		private short cs = 0;

		/**
		 * @return fl
		 */
		public short getFl() {
			return fl;
		}

		/**
		 * @param fl 設定する fl
		 */
		public void setFl(short fl) {
			this.fl = fl;
		}

		/**
		 * @return productId
		 */
		public byte getProductId() {
			return productId;
		}

		/**
		 * @param productId 設定する productId
		 */
		public void setProductId(byte productId) {
			this.productId = productId;
		}

		/**
		 * @return msgVerMajor
		 */
		public byte getMsgVerMajor() {
			return msgVerMajor;
		}

		/**
		 * @param msgVerMajor 設定する msgVerMajor
		 */
		public void setMsgVerMajor(byte msgVerMajor) {
			this.msgVerMajor = msgVerMajor;
		}

		/**
		 * @return msgVerMinor
		 */
		public byte getMsgVerMinor() {
			return msgVerMinor;
		}

		/**
		 * @param msgVerMinor 設定する msgVerMinor
		 */
		public void setMsgVerMinor(byte msgVerMinor) {
			this.msgVerMinor = msgVerMinor;
		}

		/**
		 * @return fmtType
		 */
		public byte getFmtType() {
			return fmtType;
		}

		/**
		 * @param fmtType 設定する fmtType
		 */
		public void setFmtType(byte fmtType) {
			this.fmtType = fmtType;
		}

		/**
		 * @return counter
		 */
		public short getCounter() {
			return counter;
		}

		/**
		 * @param counter 設定する counter
		 */
		public void setCounter(short counter) {
			this.counter = counter;
		}

		/**
		 * @return cmdId
		 */
		public Const.CmdId getCmdId() {
			return cmdId;
		}

		/**
		 * @param cmdId 設定する cmdId
		 */
		public void setCmdId(Const.CmdId cmdId) {
			this.cmdId = cmdId;
		}

		/**
		 * @return result
		 */
		public ByteBuffer getResult() {
			return result;
		}

		/**
		 * @param result 設定する result
		 */
		public void setResult(ByteBuffer result) {
			this.result = result;
		}

		/**
		 * @return crc
		 */
		public short getCrc() {
			return crc;
		}

		/**
		 * @param crc 設定する crc
		 */
		public void setCrc(short crc) {
			this.crc = crc;
		}

		/**
		 * @return cs
		 */
		public short getCs() {
			return cs;
		}

		/**
		 * @param cs 設定する cs
		 */
		public void setCs(short cs) {
			this.cs = cs;
		}
	}

	/**
	 * Polls the socket every AWAIT_TIME, parses one frame per poll and either hands push messages
	 * on or stores replies by counter.
	 */
	private final class Receiver extends AbstractSingleThreadService<Void> {
		/**
		 * Guards both pushObj and resMap, which are shared between the Receiver thread and callers
		 * of request and receivePushData.
		 */
		private final ReentrantLock resLock = new ReentrantLock();
		/**
		 * A single slot: a newer push replaces one that checkPush has not yet taken.
		 */
		private Response pushObj = null;
		/**
		 * Replies keyed by counter. A second reply with the same counter replaces the first, and a
		 * reply that no request collects stays in the map.
		 */
		private final Map<Short, Response> resMap = new HashMap<Short, Response>();
		private final ReentrantLock isErrorLock = new ReentrantLock();
		/**
		 * Set on any read IOException and never cleared in this class, so from then on every
		 * getResponse and checkPush throws ERR_SOCKET_READ.
		 */
		private final AtomicBoolean isError = new AtomicBoolean(false);

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Void call() throws Exception {
			final Future<Void> future;
			future = getFuture();

			final ByteBuffer readBuff = ByteBuffer.allocate(BUFF_SIZE);

			while (true) {
				// The loop ends only when the service's future reports cancelled.
				if (future.isCancelled())
					break;

				DriveRecorderClientCmdLine.this.sleep(AWAIT_TIME);

				readBuff.clear();

				if (DriveRecorderClientCmdLine.this.client == null)
					continue;

				if (DriveRecorderClientCmdLine.this.client.isConnected() && !DriveRecorderClientCmdLine.this.client.isClosed()) {
					try {
						DriveRecorderClientCmdLine.this.readLock.lock();

						final int available;
						final Response res;
						try {
							available = DriveRecorderClientCmdLine.this.reader.available();

							// This continue still runs the finally below, so the read lock is
							// released.
							if (available <= 0)
								continue;

							// One whole frame: up to STX, then LEN and the LEN bytes it counts.
							// Frames that arrive together or in pieces are so taken one at a
							// time; the next one waits in the reader.
							final DataInputStream in = new DataInputStream(DriveRecorderClientCmdLine.this.reader);
							int marker = 0;
							// Slides each byte into a 16-bit window until the last two bytes read
							// equal STX, discarding anything before them; this blocks until bytes
							// arrive or the socket timeout fires.
							while ((marker = (marker << 8 | in.readUnsignedByte()) & 0xFFFF) != (STX & 0xFFFF))
								;
							final int len = in.readUnsignedShort();
							// STX and LEN are put back at the front so readBuff holds the whole
							// frame from offset 0; readFully then writes the next len bytes
							// straight into the array, leaving the buffer position at 4.
							readBuff.putShort(STX).putShort((short) len);
							in.readFully(readBuff.array(), readBuff.position(), len);
							// The frame ends at 4 + len, e.g. 40 for len 36, so parsing stops at
							// this frame's ETX.
							res = parseResponse(readBuff, readBuff.position() + len);
						} finally {
							DriveRecorderClientCmdLine.this.readLock.unlock();
						}

						if (res == null)
							continue;

						// Push messages are consumed here and never enter resMap.
						if (execPushMessage(res))
							continue;

						this.resLock.lock();
						try {
							System.out.println("Receiver : put counter=" +  res.getCounter());
							this.resMap.put(res.getCounter(), res);
						} finally {
							this.resLock.unlock();
						}
					} catch (IOException e) {
						e.printStackTrace();
						this.isErrorLock.lock();
						try {
							this.isError.set(true);
						} finally {
							this.isErrorLock.unlock();
						}
					}
				}
			}

			return null;
		}

		private final boolean execPushMessage(final Response res) {
			// コマンド判定
			switch (res.cmdId) {
			case PUSH_DISCONNECT:
				// プッシュ通知を伝播させる
				final byte result;
				result = res.result.get();

				final DisconnectResult disconnectResult;
				disconnectResult = new DisconnectResult();
				disconnectResult.setAction(DisconnectResult.ActionCode.PUSH);
				disconnectResult.setResult(result);

				// プッシュ通知のIF経由で伝播させる
				ConnectDR.pushDisconnect(disconnectResult);

				break;
			case PUSH_SEND_SETTING_RESULT:
			case PUSH_GET_SETTING_CANCEL:
			case PUSH_GET_THUMB_CANCEL:
			case PUSH_GET_MOVIE_CANCEL:
				this.resLock.lock();
				try {
					this.pushObj = res;
				} finally {
					this.resLock.unlock();
				}
				break;
			default:
				return false;
			}
			return true;
		}

		/**
		 * The error flag is checked first, so a read error is reported even when a push is
		 * waiting.
		 */
		private final Response checkPush(final MsgQueue.MsgNode node) throws DRCommunicationException {
			this.isErrorLock.lock();
			final boolean isError;
			try {
				isError = this.isError.get();
			} finally {
				this.isErrorLock.unlock();
			}

			if (isError)
				throw new DRCommunicationException(ErrorCode.ERR_SOCKET_READ, "read error.", node);

			this.resLock.lock();
			final Response ret;
			try {
				ret = this.pushObj;
				this.pushObj = null;
			} finally {
				this.resLock.unlock();
			}

			return ret;
		}

		/**
		 * <p>受信済みのレスポンスからノードのカウンタに一致するものを取り出して返します。</p>
		 */
		private final Response getResponse(final Const.CmdId resCmdId, final MsgQueue.MsgNode node) throws DRCommunicationException {
			this.isErrorLock.lock();

			final boolean isError;
			try {
				isError = this.isError.get();
			} finally {
				this.isErrorLock.unlock();
			}

			if (isError)
				throw new DRCommunicationException(ErrorCode.ERR_SOCKET_READ, "read error.", node);

			Response res;

			this.resLock.lock();
			try {
				final Short key;
				key = node.getCounter();

				// Taking a reply removes it, so each reply is returned only once.
				res = this.resMap.get(key);

				if (res != null)
					this.resMap.remove(key);
			} finally {
				this.resLock.unlock();
			}

			return res;
		}

		/**
		 * Scans readBuff from 0 to available in overlapping 2-byte windows; a window that is
		 * neither marker steps back one byte, so the next window starts at its second byte. The
		 * body runs from just after the first STX to just before the ETX. An ETX before any STX,
		 * or a missing marker, gives null.
		 */
		private final Response parseResponse(final ByteBuffer readBuff, final int available) {
			final ByteBuffer bytesParse;
			bytesParse = ByteBuffer.allocate(2);

			readBuff.rewind();

			boolean isStx = false;
			boolean isEtx = false;

			int msgBodyStart = 0;
			int msgBodyEnd = 0;

			while (readBuff.position() < available) {
				bytesParse.put(readBuff.get());

				if (bytesParse.position() == bytesParse.capacity()) {
					bytesParse.rewind();

					final short value;
					value = (short) (bytesParse.getShort() & 0xFFFF);

					bytesParse.clear();

					if (value == STX && !isStx) {
						// Only the first STX starts the body; the same value later in the frame
						// is data.
						msgBodyStart = readBuff.position();
						isStx = true;
						continue;
					}

					// Each later ETX moves msgBodyEnd again, so the last ETX in range ends the
					// body; after either marker the window does not step back.
					if (value == ETX) {
						if (!isStx)
							return null;

						msgBodyEnd = readBuff.position() - bytesParse.capacity();
						isEtx = true;
						continue;
					}

					// STX, ETXでない場合はpositionを戻す
					readBuff.position(readBuff.position() - 1);
				}
			}

			if (!isStx || !isEtx)
				return null;

			final ByteBuffer msgBody;
			final int msgBodyLen;
			// The body holds LEN, header, payload, CRC and CS, so its length equals len; e.g. len
			// 36 gives 2+23+7+2+2 = 36 bytes.
			msgBodyLen = msgBodyEnd - msgBodyStart;

			msgBody = ByteBuffer.allocate(msgBodyLen);

			readBuff.position(msgBodyStart);
			readBuff.get(msgBody.array());

			return createResponse(msgBody);
		}

		/**
		 * Reads the fields in send order. The payload is what remains after the 25 bytes of LEN
		 * and header and before the 4 trailer bytes, e.g. a 36-byte body gives a 7-byte payload.
		 */
		private final Response createResponse(final ByteBuffer msgBody) {
			msgBody.position(0);

			final Response res;
			res = new Response();
			res.setFl(msgBody.getShort());
			res.setProductId(msgBody.get());
			res.setMsgVerMajor(msgBody.get());
			res.setMsgVerMinor(msgBody.get());

			msgBody.position(msgBody.position() + RESERVE.length); // reserve読み飛ばし

			res.setFmtType(msgBody.get());
			res.setCounter(msgBody.getShort());
			res.setCmdId(Const.CmdId.search(msgBody.getShort()));

			final ByteBuffer result;
			result = ByteBuffer.allocate(msgBody.capacity() - msgBody.position() - 4); // CRC(2) + CS(2)

			msgBody.get(result.array());

			// result keeps position 0, so its first get reads the first payload byte.
			res.setResult(result);
			res.setCrc(msgBody.getShort());
			res.setCs(msgBody.getShort());

			return res;
		}
	}
}
