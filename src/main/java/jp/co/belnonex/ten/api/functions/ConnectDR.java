/*
 * Singleton that owns the one RequestCmdService, the connected flag, the saved ConnectRequest and
 * both callback handlers, all guarded by one ReentrantLock. connect runs requestConnect, which
 * calls open to stop any old service, validate the address and start a new service, then queues a
 * CONNECT node. Feature classes either queue nodes through requestCommand or call requestDirect,
 * which goes to the service without the queue. Disconnecting clears the queue, sends DISCONNECT
 * directly while waiting for it, then pushes the outcome to the disconnect handler. Handlers must
 * be set before connect or disconnect, or those calls fail with -3 or -1.
 */
package jp.co.belnonex.ten.api.functions;

import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.beans.DisconnectResult;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;
import jp.co.belnonex.ten.api.functions.service.command.RequestCmdService;

/**
 * 連携開始及び連携終了を実行する。<br/>
 * 本クラス、API利用の入口となる。
 */
public final class ConnectDR {

	/**
	 * 連携開始/終了結果コールバックハンドラー。
	 */
	public interface ConnectCallbackHandler extends ICallbackHandler<ResultInt> {
	}

	/**
	 * 連携終了push受信コールバックハンドラ。
	 */
	public interface DisconnectCallbackHandler extends ICallbackHandler<DisconnectResult> {
	}

	/**
	 * 再接続時の待ち時間定義値。
	 */
	private static final long WAIT_RECONNECT = 2000;

	/**
	 * シングルトンを生成する。
	 */
	private static final ConnectDR INSTANCE = new ConnectDR();

	/**
	 * インスタンス制御ロック
	 */
	private final ReentrantLock lockInstance = new ReentrantLock();

	/**
	 * コンストラクタ。<br/>
	 * Singleton動作のため、privateで宣言する。
	 */
	private ConnectDR() {
	}

	/**
	 * 接続済みチェック。<br/>
	 * 本処理は、コネクションの状態を返す。
	 *
	 * @return 既に接続済みであればtrue、未接続であればfalseを返す。
	 */
	public static boolean isConnected() {
		INSTANCE.lockInstance.lock();
		try {
			return INSTANCE.connected.get();
		} finally {
			INSTANCE.lockInstance.unlock();
		}
	}

	/**
	 * 送受信コネクションを生成する。<br/>
	 * 既に接続が生成されていた場合は、既存の送受信コネクションを全て破棄する。<br/>
	 *
	 * @param request 接続情報。
	 * @return 実行結果。0 (OK) / -1 (アドレス) / -2 (ポート) / -3 (コールバック未設定) / 255 (その他)を返す。
	 */
	public static int connect(ConnectRequest request) {
		// Besides open's -1 and -2 and 255, requestConnect returns -3 when no connect handler is
		// set.
		return INSTANCE.requestConnect(request);
	}

	/**
	 * コネクションを破棄し、切断通知を送信する。
	 *
	 * @return 実行結果。0 (OK) / -1 (NG)
	 */
	public static int disconnect(int code) {
		// The cast keeps only the low 8 bits, so 300 becomes 44 and 255 becomes -1.
		return INSTANCE.requestDisconnect((byte) code);
	}

	/**
	 * コマンド要求をキューに積む。
	 * @param node　Node情報。
	 */
	public static final void requestCommand(MsgQueue.MsgNode node) {
		INSTANCE.addCommand(node);
	}

	/**
	 * 直接コマンド要求を実行する。
	 * 該当機能の実行をスレッド中で動作させる場合、コマンドのタイムアウトがない、または
	 * タイムアウト時点でセッションを切断する場合を除き、応答がないコマンド実行を行った場合
	 * そのスレッド要求をキューから削除する必要がある。（処理が詰まるケースあり）
	 *
	 * @param node　Node情報。
	 * @param cancel キャンセルフラグ。true/false
	 * @return ResultObj レスポンスメッセージの内容。
	 * @throws DRCommunicationException その他実行時例外が発生した。
	 */
	public static final RequestCmdService.ResultObj requestDirect(final MsgQueue.MsgNode node, boolean cancel)
			throws DRCommunicationException {
		// Bypasses MsgQueue; with no service before connect or after destroy, the call throws
		// NullPointerException.
		return INSTANCE.doRequestDirect(node, cancel);
	}

	/**
	 * 非同期で直接リクエストを送信する。<br/>
	 * @param node
	 * @param cancel
	 * @throws DRCommunicationException
	 */
	public static final void requestAsyncDirect(final MsgQueue.MsgNode node, final boolean cancel)
			throws DRCommunicationException {
		// Fire and forget: the result is discarded and a DRCommunicationException is only printed,
		// so the caller never learns of failure.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					INSTANCE.doRequestDirect(node, cancel);
				} catch (DRCommunicationException e) {
					System.out.println("requestAsyncDirect error message:" + e.getMessage());
				}
			}
		});
		t.start();
	}

	/**
	 * 非同期で直接リクエストを送信し、終了を待つ。<br/>
	 * @param node
	 * @param cancel
	 * @throws DRCommunicationException
	 */
	public static final void requestWaitAsyncDirect(final MsgQueue.MsgNode node, final boolean cancel)
			throws DRCommunicationException {
		System.out.println("requestWaitAsyncDirect start");
		final CountDownLatch cdl = new CountDownLatch(1);
		// The one-element array lets the worker hand its exception back; countDown followed by
		// await makes that write visible here once await returns.
		final DRCommunicationException[] error = new DRCommunicationException[1];
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("requestWaitAsyncDirect run start");
				try {
					INSTANCE.doRequestDirect(node, cancel);
				} catch (DRCommunicationException e) {
					System.out.println("requestWaitAsyncDirect error message:" + e.getMessage());
					error[0] = e;
				} catch (RuntimeException e) {
					// e.g. no service yet, before connect or after destroy
					error[0] = new DRCommunicationException(ErrorCode.ERR_OTHER, e.getMessage(), node);
				} finally {
					// countDown runs however the request ends, so the waiting caller is always
					// released.
					cdl.countDown();
				}
				System.out.println("requestWaitAsyncDirect run end");
			}
		});
		t.start();

		try {
			// If this thread is interrupted, await returns before the worker ends and the method
			// goes on without its outcome.
			cdl.await();
		} catch (InterruptedException e) {
			// ignore
		}
		System.out.println("requestWaitAsyncDirect end");
		// The worker's failure is the caller's, as this method declares.
		if (error[0] != null)
			throw error[0];
	}

	/**
	 * コマンド要求をキューに追加する。
	 *
	 * @param node Node情報。
	 */
	private void addCommand(MsgQueue.MsgNode node) {
		MsgQueue.getInstance().add(node);
	}

	/**
	 * 直接実行用の送信を行う。
	 *
	 * @param node　Node。
	 * @param cancel キャンセルフラグ。true/false
	 * @return 送信実行結果。
	 * @throws DRCommunicationException
	 */
	private RequestCmdService.ResultObj doRequestDirect(MsgQueue.MsgNode node, boolean cancel)
			throws DRCommunicationException {
		return cmdTransmitter.request(node, cancel);
	}

	/**
	 * コネクションの準備を行う。 既にセッションが開始されている時は一端接続をクローズし、再度コネクションを生成する。<br/>
	 * また、接続に先立ってサービスの開始も行う。
	 *
	 * @param request Optionalパラメータ。
	 */
	public int open(ConnectRequest request) {
		lockInstance.lock();
		try {
			// Reconnect path: the old service is stopped and given WAIT_RECONNECT before a new one
			// replaces it.
			if (cmdTransmitter != null) {
				cmdTransmitter.stop();
				cmdTransmitter.sleep(WAIT_RECONNECT);
				cmdTransmitter = null;
			}
			// Building InetSocketAddress only validates the host and both ports. The branches
			// match the messages it gives for a null host (-1) and a port outside 0 to 65535 (-2).
			// Any other IllegalArgumentException falls through and the connection starts anyway.
			try {
				InetSocketAddress isa = new InetSocketAddress(request.getAddress(), request.getPortNo1());
				isa = new InetSocketAddress(request.getAddress(), request.getPortNo2());
			} catch (IllegalArgumentException e) {
				if ("hostname can't be null".startsWith(e.getMessage())) {
					return -1;
				} else if (e.getMessage() != null && e.getMessage().startsWith("port out of range:")) {
					return -2;
				}
			}

			cmdTransmitter = new RequestCmdService();
			cmdTransmitter.start(request);

			// Reached only after start returns; any exception from the lock onward ends in the
			// outer catch as 255.
			connected.set(true);

		} catch (Exception e) {
			return 255;
		} finally {
			lockInstance.unlock();
		}

		return 0;
	}

	/**
	 * コネクションを生成してコネクション疎通結果を返す。
	 *
	 * @return 結果。0.成功/0以外.失敗
	 */
	public int requestConnect(ConnectRequest request) {
		lockInstance.lock();
		try {
			// Checked before open, so a missing handler leaves any current connection untouched.
			if (connectCallbackHandler == null) {
				return -3;
			}

			// Saved before open runs, so even a failed attempt replaces what getConnectRequest
			// returns.
			this.request = request;

			// open takes lockInstance again on the same thread, which ReentrantLock allows.
			int result = open(request);
			if (result != 0) {
				return result;
			}

			MsgQueue.MsgNode node = new MsgQueue.MsgNode(Const.FuncId.CONNECT);
			node.setCmdId(Const.CmdId.CONNECT);
			node.setCallbackHandler(connectCallbackHandler);

			// 接続処理(接続要求連携開始)を行う。
			ByteBuffer container = ByteBuffer.allocate(19);
			// The password bytes use the platform default charset and fill the start of a fixed
			// 19-byte body; the rest stays zero, and rewind exposes all 19 bytes. A longer
			// password overflows and returns 255 after open has already started the service.
			container.put(request.getPassword().getBytes());
			((Buffer) container).rewind();
			node.setContainer(container);

			// キューに積む
			addCommand(node);

			connected.set(true);

		} catch (Exception e) {
			return 255;
		} finally {
			lockInstance.unlock();
		}

		return 0;
	}

	/**
	 * 連携終了要求を送信し、結果をPUSHで通知する。
	 *
	 * @param connectInfo 連携終了情報。
	 * @return 実行結果。0 (OK) / -1 (コールバック未設定)
	 */
	public synchronized int requestDisconnect(byte connectInfo) {
		// The outcome travels through the disconnect handler; the return value is 0 even after a
		// failure, and -1 only for a missing handler.
		lockInstance.lock();
		try {
			try {
				if (disconnectCallbackHandler == null) {
					return -1;
				}

				// キューにあるコマンドをクリアする。
				MsgQueue.getInstance().removeAll();

				// Queued commands are dropped first; DISCONNECT then skips the queue through
				// requestWaitAsyncDirect, which blocks until the worker ends and rethrows its
				// failure.
				MsgQueue.MsgNode node = new MsgQueue.MsgNode(Const.FuncId.DISCONNECT);
				node.setCmdId(Const.CmdId.DISCONNECT);
				node.setCallbackHandler(disconnectCallbackHandler);

				// 切断処理を行う。
				ByteBuffer container = ByteBuffer.allocate(1);
				container.put(connectInfo);
				((Buffer) container).rewind();
				node.setContainer(container);

				// 送信処理を直接行う。ただし結果は、PUSHに返す。
				requestWaitAsyncDirect(node, false);

				// Reached only when the send succeeded; a failure skips this push and goes to
				// onError with ERR_OTHER. In either case connected is cleared afterwards.
				DisconnectResult result = new DisconnectResult();
				result.setAction(DisconnectResult.ActionCode.RESPONSE);
				result.setResult(Const.ResultCode.OK);

				// push通知
				pushDisconnect(result);
			} catch (Exception e) {
				if (disconnectCallbackHandler != null) {
					disconnectCallbackHandler.onError(ErrorCode.ERR_OTHER, e.getMessage(), e);
				}
			} finally {
				// 再接続に備える
				connected.set(false);
			}
		} finally {
			lockInstance.unlock();
		}
		return 0;
	}

	/**
	 * 連携終了応答プッシュをクライアントに転送する。 切断は前提としないので失敗することはない。
	 *
	 * @param result コネクション切断結果。
	 */
	public static final void pushDisconnect(DisconnectResult result) {
		INSTANCE.doPushDisconnect(result);
	}

	/**
	 * 連携終了応答プッシュをクライアントに転送する。 切断は前提としないので失敗することはない。
	 *
	 * @param result コネクション切断結果。
	 */
	public final void doPushDisconnect(DisconnectResult result) {
		lockInstance.lock();
		try {
			// A null handler silently drops the result; requestDisconnect calls this while already
			// holding the reentrant lock.
			if (disconnectCallbackHandler != null) {
				disconnectCallbackHandler.onResult(result);
			}
		} finally {
			lockInstance.unlock();
		}
	}

	/**
	 * インスタンス削除。 コマンド送信サービスを停止し、通信リソースを解放する。
	 */
	public static final void destroy() {
		INSTANCE.lockInstance.lock();
		try {
			// Unlike open, this stops without waiting; connected is cleared in finally even if
			// stop throws.
			if (INSTANCE.cmdTransmitter != null) {
				INSTANCE.cmdTransmitter.stop();
				INSTANCE.cmdTransmitter = null;
			}
		} finally {
			INSTANCE.connected.set(false);
			INSTANCE.lockInstance.unlock();
		}
	}

	/**
	 * 連携開始/終了結果コールバック。
	 */
	private ConnectCallbackHandler connectCallbackHandler = null;

	/**
	 * 連携終了PUSH受信コールバック。
	 */
	private DisconnectCallbackHandler disconnectCallbackHandler = null;

	/**
	 * コマンド受信・結果配信サービス。
	 */
	private RequestCmdService cmdTransmitter = null;

	/**
	 * コネクション状態保持。
	 */
	private final AtomicBoolean connected = new AtomicBoolean(false);

	
	/**
	 * Connectパラメータ保持。<br/>
	 * 切断後再送リクエスト時に使用
	 */
	private ConnectRequest request = null;
	
	/**
	 * 連携開始/終了コールバックをセットする。
	 *
	 * @param callbackHandler コールバックハンドル。
	 */
	public static final void setConnectCallbackHandler(ConnectCallbackHandler callbackHandler) {
		INSTANCE.lockInstance.lock();
		try {
			// Written under the same lock that requestConnect holds while reading the handler, so
			// a swap cannot interleave with a connect.
			INSTANCE.connectCallbackHandler = callbackHandler;
		} finally {
			INSTANCE.lockInstance.unlock();
		}
	}

	/**
	 * 連携終了プッシュ受信コールバックをセットする。
	 *
	 * @param callbackHandler コールバックハンドル。
	 */
	public static final void setDisconnectCallbackHandler(DisconnectCallbackHandler callbackHandler) {
		INSTANCE.lockInstance.lock();
		try {
			INSTANCE.disconnectCallbackHandler = callbackHandler;
		} finally {
			INSTANCE.lockInstance.unlock();
		}
	}

	/**
	 * 再接続時に必要なConnectRequest情報を取得する。
	 * ※切断後再送リクエスト時に使用
	 *
	 * @return ConnectRequest 接続情報。
	 */
	public static final ConnectRequest getConnectRequest() {
		INSTANCE.lockInstance.lock();
		try {
			// The ConnectRequest last passed to requestConnect, or null before the first call.
			return INSTANCE.request;
		} finally {
			INSTANCE.lockInstance.unlock();
		}
	}

}
