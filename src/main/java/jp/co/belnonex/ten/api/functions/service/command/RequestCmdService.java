/*
 * Runs the request loop between queued messages and the drive recorder. start stores the
 * connection settings and passes a 250 ms interval to the scheduled base class. Each run takes one
 * node from MsgQueue, opens the command and data lines on first need, sends the command and parses
 * the reply with getResultObj. It then returns the reply code, uploads a file through
 * TransmitDataService or downloads one through ReceiveDataService, and reports to the node's
 * callback. A download stops on a cancel recorded by request(node, true) from another thread, or
 * on any push message from the command line.
 */
package jp.co.belnonex.ten.api.functions.service.command;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.common.callback.IResult;
import jp.co.belnonex.ten.api.common.service.AbstractScheduledService;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.AdventureList;
import jp.co.belnonex.ten.api.functions.AlwaysRecordList;
import jp.co.belnonex.ten.api.functions.EventList;
import jp.co.belnonex.ten.api.functions.GetMovieData;
import jp.co.belnonex.ten.api.functions.SettingFileRequest;
import jp.co.belnonex.ten.api.functions.client.DriveRecorderClientCmdLine;
import jp.co.belnonex.ten.api.functions.client.DriveRecorderClientDataLine;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;
import jp.co.belnonex.ten.api.functions.service.data.ReceiveDataService;
import jp.co.belnonex.ten.api.functions.service.data.TransmitDataService;

/**
 * コンポーネントクライアントマネージャ.
 * <p>
 * 本クラスはコンポーネントとの通信を規制する。
 *
 */
public final class RequestCmdService extends AbstractScheduledService {
	
	/**
	 * start sets this, and every run reads it for the address, both ports and the download root,
	 * so start must come before the first run.
	 */
	private ConnectRequest							request = null;
	/**
	 * Opened lazily for any command other than the four control ones, and set to null when a
	 * download is cancelled, so the next such command reopens it.
	 */
	private DriveRecorderClientDataLine 			clientDataLine = null;
	private DriveRecorderClientCmdLine  			clientCmd;
	
	private final static long						INTERVAL = 250;
	/**
	 * The 90 s limit applies separately to each wait: the worker polling loop, the future get and
	 * the final push reply.
	 */
	private final static long						TIME_OUT = 90 * 1000;
	private final static long						AWAIT_INTERVAL = 100;
	private final CancelObj							requestCancel = new CancelObj();
	
	
	/**
	 * Holds a pending download cancel shared between a thread calling request(node, true) and the
	 * service thread running execReceiveDataService; every read and write of its two fields in
	 * this class happens while holding mutex.
	 */
	private final class CancelObj {
		private final ReentrantLock mutex = new ReentrantLock();
		private boolean	cancelFlg = false;
		private Const.CmdId cmdId = Const.CmdId.NONE;
		
		private CancelObj() {}
		
		private void set(boolean cancelFlg, Const.CmdId cmdId) {
			this.cancelFlg = cancelFlg;
			this.cmdId = cmdId;
		}
		
		private void lock() {
			mutex.lock();
		}
		
		private void unlock() {
			mutex.unlock();
		}
	}
	
	/**
	 * code stays -1 until getResultObj copies the reply's first byte; size, CRC and name are
	 * filled only for the function ids that move a file.
	 */
	public static final class ResultObj {
		private 		byte						code = -1;
		private			int							fileSize = 0;
		private			int							fileCRC = 0;
		private			String						fileName = null;
		public byte getCode() {
			return code;
		}
		public void setCode(byte code) {
			this.code = code;
		}
	}
	/**
	 * コンストラクタ.
	 */
	public RequestCmdService() {
	}
	
	
	public void start(ConnectRequest request) throws Exception {
		this.request = request;
		super.start(INTERVAL);
			
	}

	@Override
	public void stop() {
		
		// Cancels without interrupting. A cancelled future is done at once, so a tick already
		// running is not waited for and the sockets below may close under its transfer.
		Future<?> future = super.getFuture();
		if (future != null) {
			
			if (!future.isCancelled()) {
				future.cancel(false);
			}
			while (!future.isDone()) {
				try {
					sleep(AWAIT_INTERVAL);
				} catch (InterruptedException e) {}
			}
		}
		super.stop(super.getName(), super.getThread());
		
		// キュー内容を消去
		MsgQueue.getInstance().removeAll();

		// ソケットを閉じる。
		if (clientCmd != null) {
			// Each close is tried separately and its failure ignored, so a failed command line
			// close still lets the data line close.
			try {
				clientCmd.disconnect();
			} catch (DRCommunicationException e) {
			}
		}
		if (clientDataLine != null) {
			try {
				clientDataLine.disconnect();
			} catch (DRCommunicationException e) {
			}
		}
		
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void run() {
		MsgQueue.MsgNode node = null;
		try {
			// When next yields null, the run does nothing.
			node = MsgQueue.getInstance().next();
			if (node != null) {
				
				ICallbackHandler callbackHandler = node.getCallbackHandler();
				// A node without a callback is dropped unprocessed.
				if (callbackHandler == null) {
					return;
				}
				
				try {
					
					// These four commands use only the command line, so the data socket is not
					// opened for them.
					if (clientDataLine == null
							&& node.getCmdId() != Const.CmdId.CONNECT 
							&& node.getCmdId() != Const.CmdId.DISCONNECT
							&& node.getCmdId() != Const.CmdId.DRIVE_COND 
							&& node.getCmdId() != Const.CmdId.GET_MOVIE_CANCEL) {
						clientDataLine = DriveRecorderClientDataLine.open(request.getAddress(), request.getPortNo2());
					}
					
					if (clientCmd == null) {
						clientCmd = DriveRecorderClientCmdLine.open(request.getAddress(), request.getPortNo1());
					}
					
					if (node.getCmdId() == Const.CmdId.GET_MOVIE) {
						// A cancel left over from a download that had ended, or sent with none
						// running, must not stop this one.
						requestCancel.lock();
						try {
							requestCancel.set(false, Const.CmdId.NONE);
						} finally {
							requestCancel.unlock();
						}
					}
					
					// Downloaded media is cached under the root path: if rootPath followed by the
					// createFileName result already exists, it is reported as OK without
					// contacting the recorder.
					if (node.getCmdId() == Const.CmdId.GET_MOVIE 
							|| node.getCmdId() == Const.CmdId.GET_THUMB) {
						String output = request.getRootPath() + createFileName(node); 
						if (new File(output).exists()) {
							callbackHandler.onResult(createResult(node, Const.ResultCode.OK, output));
							return;
						}
					}
					
					ResultObj responseObj = this.request(node, false);
					
					// The response is null when no command line exists or the line returned no
					// response.
					if (responseObj == null) {
						callbackHandler.onError(ErrorCode.ERR_OTHER, "response is null.", null);
						return;
					}
					
					
					IResult result = null;
					
					// Control commands return only the reply code, SEND_SETTING uploads, and every
					// other command is treated as a download.
					switch (node.getCmdId()) {
					case CONNECT:
					case DISCONNECT:
					case GET_MOVIE_CANCEL:
					case DRIVE_COND:
						result = new ResultInt(responseObj.code);
						break;
					case SEND_SETTING:
						result = execTransmitDataService(node, responseObj, clientDataLine);
						break;
					default:
						result = execReceiveDataService(node, responseObj, clientDataLine);
						break;
					}
					
					callbackHandler.onResult(result);
					
				} catch (DRCommunicationException e) {
					// A DRCommunicationException keeps its own code; any other exception,
					// including a reply too short for getResultObj, is reported as ERR_OTHER.
					callbackHandler.onError(e.getCode(), e.getMessage(), e);
				} catch (Exception e) {
					callbackHandler.onError(ErrorCode.ERR_OTHER, e.getMessage(), e);
				}
			}
			
		} catch (Exception e) {
			// Only failures outside the callback path reach this catch, such as taking the next
			// node or onError itself throwing.
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Sends the node on the command line and parses the reply. With cancelFlag true, a non-null
	 * reply also records a pending cancel tagged GET_MOVIE, which only a running download whose
	 * node has cmd id GET_MOVIE acts on.
	 */
	public final ResultObj request(MsgQueue.MsgNode node, boolean cancelFlag) throws DRCommunicationException{
		System.out.println("Request node = " + node.toString());
		DriveRecorderClientCmdLine.Response response = null;
		if (clientCmd != null) { 
			response = clientCmd.request(node);
		}

		if (response == null) {
			return null;
		}
		ByteBuffer buffer = response.getResult();
		
		ResultObj responseObj = getResultObj(node, buffer);
		
		if (cancelFlag) {
			requestCancel.lock();
			try {
				requestCancel.set(cancelFlag, Const.CmdId.GET_MOVIE);
			} finally {
				requestCancel.unlock();
			}
		}
		return responseObj;
	}
	
	/**
	 * 送信サービス実行
	 */
	private final IResult execTransmitDataService(MsgQueue.MsgNode node, ResultObj responseObj, DriveRecorderClientDataLine clientDataLine) throws DRCommunicationException{
		
		if (responseObj.code != Const.ResultCode.OK) {
			// FW側でエラーが発生した場合はエラーを返却
			return createResult(node, responseObj.code);
		}
		ResultInt result = null;
		
		
		// The upload runs on TransmitDataService's own thread, while this thread polls it every
		// 100 ms and gives up after TIME_OUT.
		TransmitDataService dataSvc = new TransmitDataService(request, responseObj.fileName, clientDataLine);
		
		try {
			dataSvc.start();
			Future<TransmitDataService.TransmitResult> future = dataSvc.getFuture();
			long timeoutExec = System.currentTimeMillis() + TIME_OUT;
			//サービス実行処理
			while(!future.isDone()) {
				sleep(AWAIT_INTERVAL);
				if (timeoutExec <= System.currentTimeMillis()) {
					throw new DRCommunicationException(
							ErrorCode.ERR_OTHER,
							"timeout. failed to receive file.",
							node);
				}
			}
			TransmitDataService.TransmitResult execResult = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
			
			if (execResult.getException() != null) {
				throw new DRCommunicationException(
						ErrorCode.ERR_SOCKET_WRITE,
						execResult.getException().getMessage(),
						node);
			}
			
			DriveRecorderClientCmdLine.Response response  = null;
			long timeout = System.currentTimeMillis() + TIME_OUT;
			// After the bytes are sent, the recorder's verdict arrives as push data on the command
			// line, and its first byte becomes the result code.
			while (response == null) {
				sleep(AWAIT_INTERVAL);
				response = clientCmd.receivePushData(node);
				if (timeout <= System.currentTimeMillis()) {
					throw new DRCommunicationException(
							ErrorCode.ERR_SOCKET_READ,
							"timeout. failed to receive file.",
							node);
				}
			}
			System.out.println("[send data] receive response : MsgNode=" + node.toString());
			result = new ResultInt(response.getResult().get());
		} catch (InterruptedException | ExecutionException	| TimeoutException e) {
			throw new DRCommunicationException(ErrorCode.ERR_OTHER, e.getMessage(), node);
		} finally {
			// The worker is stopped on every exit path, timeouts included.
			dataSvc.stop();
			
		}
		return result;
	}
	
	/**
	 * Ignores node and wraps the code in a ResultInt.
	 */
	private final IResult createResult(MsgQueue.MsgNode node, byte code) {
		return new ResultInt(code);
	}
	/**
	 * 受信サービス実行
	 */
	private final IResult execReceiveDataService(MsgQueue.MsgNode node, ResultObj responseObj, DriveRecorderClientDataLine dataLine) throws DRCommunicationException, IOException{
		
		if (responseObj.code != Const.ResultCode.OK) {
			return createResult(node, responseObj.code, null);
		}
		
		// Progress is reported only when reserve1 holds a ReceiveFileInfo.
		MsgQueue.ReceiveFileInfo execInfo = null;
		if (node.getReserve1() != null && node.getReserve1() instanceof MsgQueue.ReceiveFileInfo) {
			execInfo = (MsgQueue.ReceiveFileInfo)node.getReserve1(); 
		} 
		
		ReceiveDataService dataSvc = new ReceiveDataService(request, responseObj.fileName, responseObj.fileSize, dataLine);
		try {
			if (execInfo != null) {
				execInfo.setFileSize(responseObj.fileSize);
				execInfo.setReadSize(0);
			}
			dataSvc.start();
			Future<ReceiveDataService.ReceiveResult> future = dataSvc.getFuture();
			
			long timeoutExec = System.currentTimeMillis() + TIME_OUT;

			//サービス実行処理
			while(!future.isDone()) {
				try {
					sleep(AWAIT_INTERVAL);
				} catch (InterruptedException e) {
				}
				
				// Copies the data line's byte count every 100 ms; for a 3,000,000 byte file,
				// readSize climbs toward 3,000,000 and is set to it on success below.
				if (execInfo != null && clientDataLine != null) {
					execInfo.setReadSize(clientDataLine.getReceiveReadSize());
				}
				
				requestCancel.lock();
				try {
					boolean cancelFlag = requestCancel.cancelFlg;
					Const.CmdId cancelCmdId = requestCancel.cmdId; 
					// A cancel matches only when its tagged cmd id equals this node's. The flag is
					// cleared before returning, so it cannot also cancel the next download.
					if (cancelFlag && cancelCmdId == node.getCmdId()) {
						requestCancel.set(false, Const.CmdId.NONE);
						future.cancel(false);
						if (clientDataLine != null) {
							clientDataLine.disconnect();
							clientDataLine = null;
						}
						return createResult(node, Const.ResultCode.CANCEL, responseObj.fileName);
					}
				} finally {
					requestCancel.unlock();
				}
				
				// Any push message from the recorder during a download is taken as a cancel from
				// its side and handled like a local cancel.
				DriveRecorderClientCmdLine.Response response = clientCmd.receivePushData(node);
				if (response != null) {
					System.out.println("receive cancel : MsgNode=" + node.toString());
					future.cancel(false);
					if (clientDataLine != null) {
						clientDataLine.disconnect();
						clientDataLine = null;
					}
					return createResult(node, Const.ResultCode.CANCEL, responseObj.fileName);
				}
				
				// A timeout throws ERR_SOCKET_READ, and the finally block still stops the worker.
				if (timeoutExec <= System.currentTimeMillis()) {
					throw new DRCommunicationException(
							ErrorCode.ERR_SOCKET_READ,
							"timeout. failed to receive file.",
							node);
				}
			}
			
			try {
				ReceiveDataService.ReceiveResult execResult = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
				
				if (execResult.getException() != null) {
					throw new DRCommunicationException(
							ErrorCode.ERR_SOCKET_READ,
							execResult.getException().getMessage(),
							node);
				}
				
				// The size the worker reports must equal the size announced in the reply;
				// otherwise the result is ERR_SAVE_FILE.
				if (execResult.getFileSize() != responseObj.fileSize) {
				
					throw new DRCommunicationException(
							ErrorCode.ERR_SAVE_FILE,
							"file consistency error.",
							node);
				}
				
				if (execInfo != null) {
					execInfo.setReadSize(execResult.getFileSize());
				}
				
				return createResult(node, responseObj.code, execResult.getFilePath());
			} catch (CancellationException e) {
				// A future cancelled outside this loop makes get throw, and that is reported as
				// CANCEL rather than an error.
				return createResult(node, Const.ResultCode.CANCEL, responseObj.fileName);
			}
			
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			throw new DRCommunicationException(ErrorCode.ERR_OTHER, e.getMessage(), node);
		} finally {
			dataSvc.stop();
		}
	}
	
	/**
	 * Reads the reply from position 0 whatever the buffer's current position: one result byte,
	 * then for file-request functions a 4-byte size and a 2-byte CRC in the buffer's byte order.
	 * The short is sign-extended, so a CRC of 0xFFFF is stored as -1. Unlisted functions keep a
	 * null name and size 0.
	 */
	private final ResultObj getResultObj(MsgQueue.MsgNode node, ByteBuffer buffer) {
		buffer.position(0);
		byte code = buffer.get();
		ResultObj responseObj = new ResultObj();
		responseObj.code = code;
		switch (node.getFuncId()) {
		// An upload reply carries only the code, and the file to send is the fixed GROUP file.
		case SEND_SETTING_FILE:
			responseObj.fileName = Const.FileType.GROUP.fileName();
			break;
		case REQ_SETTING_FILE:
			responseObj.fileName = Const.FileType.SETINF.fileName();
			responseObj.fileSize = buffer.getInt();
			responseObj.fileCRC = buffer.getShort();
			break;
		case REQ_AR_LIST:
			responseObj.fileName = Const.FileType.VREC_MOV_MNG.fileName();
			responseObj.fileSize = buffer.getInt();
			responseObj.fileCRC = buffer.getShort();
			break;
		case REQ_EVENT_LIST:
			responseObj.fileName = Const.FileType.MOV_PRCT.fileName();
			responseObj.fileSize = buffer.getInt();
			responseObj.fileCRC = buffer.getShort();
			break;
		case REQ_ADV_LIST:
			responseObj.fileName = Const.FileType.ADV_PRCT.fileName();
			responseObj.fileSize = buffer.getInt();
			responseObj.fileCRC = buffer.getShort();
			break;
		case REQ_AR_DATA:
			responseObj.fileName = createFileName(node);
			responseObj.fileSize = buffer.getInt();
			responseObj.fileCRC = buffer.getShort();
			break;
		default:
			break;
		}
		return responseObj;
	}
	
	/**
	 * Rewinds the argument buffer and decodes every byte up to its limit with the platform
	 * charset; for example, container bytes ABC on GET_THUMB give GET_THUMB, the separator, ABC
	 * and the MP4 extension.
	 */
	private final String createFileName(MsgQueue.MsgNode node) {
		ByteBuffer container = node.getContainer();
		container.rewind();
		byte[] name = new byte[container.limit()];
		container.get(name);
		return node.getCmdId().name() + File.separatorChar + new String(name) + Const.EXTENSION_MP4;
	}
	
	/**
	 * The function id picks the factory that builds the typed result from the file; other
	 * functions get a bare ResultInt, and the file name is dropped.
	 */
	private final IResult createResult(MsgQueue.MsgNode node, byte result, String fileName) throws IOException {
		switch (node.getFuncId()) {
		case REQ_SETTING_FILE:
			return SettingFileRequest.createResult(result, fileName);
		case REQ_AR_LIST:
			return AlwaysRecordList.createResult(result, fileName);
		case REQ_EVENT_LIST:
			return EventList.createResult(result, fileName);
		case REQ_ADV_LIST:
			return AdventureList.createResult(result, fileName);
		case REQ_AR_DATA:
			return GetMovieData.createResult(result, fileName);
		default:
			break;
		}
		
		return new ResultInt(result);
	}
}
