/*
 * Moves whole files over one TCP socket to and from the drive recorder: receive writes an exact
 * byte count from the socket into a local file, and transmit copies a local file onto the socket.
 * receive publishes its path, expected size and running count in fields, so another thread can
 * poll progress during a transfer. open must succeed first, and receive and transmit do nothing
 * once the socket is absent or closed.
 */
package jp.co.belnonex.ten.api.functions.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.Future;

import jp.co.belnonex.ten.api.common.utils.CardFileIoUtils;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.service.data.ReceiveDataService;
import jp.co.belnonex.ten.api.functions.service.data.TransmitDataService;

/**
 * DRデータラインクライアント.
 *
 */
public final class DriveRecorderClientDataLine {

	private Socket							client = null;
	private BufferedOutputStream 			writer = null;
	private BufferedInputStream 			reader = null;
	private String							receiveOutputPath = null;
	private int								receiveFileSize = 0;
	private volatile int					receiveReadSize = 0;
	private static final long 	AWAIT_TIME = 10;

	private static final int	TIMEOUT = 5000;
	private static final int	BUFF_SIZE = 1024 * 1024;
	private static final int	BUFF_SIZE_SEND = 1024 * 32;
	private Object 				mutex = new Object();
	
	public String getReceiveOutputPath() {
		return receiveOutputPath;
	}
	public int getReceiveFileSize() {
		return receiveFileSize;
	}
	public int getReceiveReadSize() {
		return receiveReadSize;
	}
	private DriveRecorderClientDataLine() {
	}
	
	
	/**
	 * Failures while connecting become DRCommunicationException with ERR_SOCKET_CONNECT, including
	 * a port outside 0 to 65535, which InetSocketAddress rejects with IllegalArgumentException.
	 */
	public static final DriveRecorderClientDataLine open(String address, int portNo) throws DRCommunicationException{
		DriveRecorderClientDataLine client = new DriveRecorderClientDataLine();
		try {
			client.connect(address, portNo);
			return client;
		} catch (IllegalArgumentException | SecurityException | IOException e) {
			throw new DRCommunicationException(
				ErrorCode.ERR_SOCKET_CONNECT,
				e.getMessage(),
				e);
		}
	}
	
	private final void connect(String address, int portNo) throws IllegalArgumentException, SecurityException, IOException {
		client = new Socket();
		// TIMEOUT of 5000 ms bounds the connect and, through setSoTimeout, each later read; a read
		// that waits longer throws SocketTimeoutException, which receive reports as
		// ERR_SOCKET_READ.
		client.connect(new InetSocketAddress(address, portNo), TIMEOUT);
		client.setSoTimeout(TIMEOUT);
		client.setReceiveBufferSize(BUFF_SIZE);
		client.setSendBufferSize(BUFF_SIZE_SEND);
		client.setTcpNoDelay(true);
		
		reader = new BufferedInputStream(client.getInputStream(), BUFF_SIZE);
		writer = new BufferedOutputStream(client.getOutputStream(), BUFF_SIZE_SEND);
	}
	
	public final void disconnect() throws DRCommunicationException{
		try {
			if (client != null && client.isConnected() && !client.isClosed()) {
				client.close();
			}
			// The field is cleared even when the socket was already closed, so later receive or
			// transmit calls see no line and return without doing anything.
			client = null;
		} catch (IOException e) {
			throw new DRCommunicationException(
					ErrorCode.ERR_OTHER,
					e.getMessage(),
					e);		}
	}
	
	/**
	 * Copies fileLen bytes from the socket into outputPath, overwriting any existing file. The
	 * loop ends when exactly fileLen bytes are counted or the future is cancelled or done; a
	 * sender that closes the line early ends it with an error.
	 */
	public final ReceiveDataService.ReceiveResult receive(String outputPath, int fileLen, Future<ReceiveDataService.ReceiveResult> future) {
		// The progress fields are reset before the socket check, so pollers see the new path and
		// size with a zero count even when no transfer follows.
		ReceiveDataService.ReceiveResult result = new ReceiveDataService.ReceiveResult();
		result.setFilePath(outputPath);
		receiveOutputPath = outputPath;
		receiveFileSize = fileLen;
		receiveReadSize = 0;
		
		try {
			
			if (client != null && client.isConnected() && !client.isClosed()) {
				System.out.println("start read stream file:size[" + fileLen + "]" + outputPath);
				// Opening truncates the file. With fileLen 0 the loop never runs, which leaves an
				// empty file and size 0 in the result. A failure opening the file lands in the
				// outer catch as the raw IOException.
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(outputPath), false), BUFF_SIZE);
				try {
					ByteBuffer byteBuff = ByteBuffer.allocate(BUFF_SIZE);
					int count = 0;
					int read = 0;
					
					// Each read blocks until bytes come, at most TIMEOUT; a cancel closes the
					// socket, which ends a blocked read at once.
					while((count != fileLen) && !future.isCancelled() && !future.isDone()) {
						sleep(AWAIT_TIME);
						// A single read takes up to 1 MiB but never past fileLen, so bytes the
						// peer sends beyond it stay unread.
						read = reader.read(byteBuff.array(), 0, Math.min(BUFF_SIZE, fileLen - count));
						// For example, fileLen 2,500,000 allows chunks of at most 1,048,576,
						// 1,048,576 and then 402,848 bytes. A -1 means the peer closed early, and
						// the EOFException is reported below as ERR_SOCKET_READ.
						if (read < 0)
							throw new EOFException("closed after " + count + " of " + fileLen + " bytes.");
						if (read > 0) {
							out.write(byteBuff.array(), 0, read);
							count += read;
							// Published for progress polling from another thread through the
							// volatile field.
							receiveReadSize = count;
							System.out.println("read length:" + count);
						} 
					}
					System.out.println("end read stream file:" + outputPath);
					result.setFilePath(outputPath);
					result.setFileSize(fileLen);
				} catch (IOException e) {
					result.setException(new DRCommunicationException(
							ErrorCode.ERR_SOCKET_READ,
							e.getMessage(),
							e));
				} finally {
					// The nesting closes the file even when flushing fails; an IOException from
					// either step escapes to the outer catch, is stored as is, and the file is
					// then deleted.
					try {
						out.flush();
					} finally {
						out.close();
					}
				}
			}
		} catch (IOException e) {
			result.setException(e);
		} finally {
			// 失敗時は書きかけのファイルを削除
			if (result.getException() != null) {
				File f = new File(outputPath);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		return result;
	}
	public final TransmitDataService.TransmitResult transmit(String settingFilePath) {
		TransmitDataService.TransmitResult result = new TransmitDataService.TransmitResult();
		try {
			if (client != null && client.isConnected() && !client.isClosed()) {
				// A missing or unreadable file throws here, before the inner try, so the outer
				// catch stores the raw IOException instead of an ERR_SOCKET_WRITE wrapper.
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(settingFilePath)));
				try {
					CardFileIoUtils.copy(in, writer, ByteBuffer.allocate(BUFF_SIZE_SEND).array());
				} catch (IOException e) {
					result.setException(new DRCommunicationException(
							ErrorCode.ERR_SOCKET_WRITE,
							e.getMessage(),
							e));
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			result.setException(e);
		}
		return result;
	}
	/**
	 * Waits on a private monitor for up to the given milliseconds; an interrupt only ends the
	 * pause early, and its exception is discarded.
	 */
	private void sleep(long timeout) {
		synchronized (mutex) {
			try {
				mutex.wait(timeout);
			} catch (InterruptedException e) {}
		}
	}
}
