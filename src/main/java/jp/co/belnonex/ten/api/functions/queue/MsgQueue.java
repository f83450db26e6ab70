/*
 * Holds the single process-wide queue of outgoing requests and the node type stored in it. Each
 * MsgNode carries a function id, command id, priority, callback, argument buffer and a free
 * reserve slot. At construction each node is stamped with a transaction counter drawn from one
 * shared AtomicInteger. ReceiveFileInfo is a progress record that a caller can place in the
 * reserve slot for the command service to fill during a download.
 */
package jp.co.belnonex.ten.api.functions.queue;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.common.queue.AbstractNodeQueueManager;
import jp.co.belnonex.ten.api.common.queue.INode;
import jp.co.belnonex.ten.api.constants.Const;

/**
 * 送信要求メッセージキュー.
 * <p>
 * 本クラスは送信要求メッセージキューを実現する。
 *
 */
public final class MsgQueue extends AbstractNodeQueueManager<MsgQueue.MsgNode> {
	private final static AtomicInteger COUNTER = new AtomicInteger(0); 

	/**
	 * シングルトン生成.
	 */
	private final static MsgQueue		INSTANCE = new MsgQueue();
	
	/**
	 * キュー容量.
	 */
	private static final int 			QUEUE_CAPACITY = 0xFFFF;
	
	
	/**
	 * 優先度列挙型
	 */
	public static enum Priority {
		HIGH,
		NORMAL,
		LOW
	}
	
	public static final class MsgNode implements INode, Comparable<MsgNode> {
		private Priority						priority = Priority.NORMAL;
		private final Const.FuncId				funcId;
		private final short						counter;
		private ICallbackHandler<?>				callbackHandler = null;
		private Const.CmdId						cmdId = Const.CmdId.NONE;
		private ByteBuffer						container = null;
		/**
		 * When this holds a ReceiveFileInfo, the command service writes download size and progress
		 * into it; any other value is ignored there.
		 */
		private Object							reserve1 = null;
		
		
		public MsgNode(Const.FuncId funcId) {
			this.funcId = funcId;
			// The cast keeps the low 16 bits: the 32,768th node gets 32767, the next gets -32768,
			// and the 65,537th wraps back to 0, so ids repeat every 65,536 nodes.
			this.counter = (short) COUNTER.getAndIncrement();
		}
		public Const.FuncId getFuncId() {
			return funcId;
		}
		
		public Const.CmdId getCmdId() {
			return cmdId;
		}
		public void setCmdId(Const.CmdId cmdId) {
			this.cmdId = cmdId;
		}
		/**
		 * トランザクション識別IDを取得する.
		 * @return トランザクション識別ID
		 */
		public short getCounter() {
			return counter;
		}
		
		/**
		 * 優先度を取得する.
		 * @return 優先度
		 */
		public Priority getPriority() {
			return priority;
		}
		/**
		 * 優先度を設定する.
		 * @param priority 優先度
		 */
		public void setPriority(Priority priority) {
			this.priority = priority;
		}
		/**
		 * コールバックインスタンスを取得する.
		 * @return コールバックインスタンス
		 */
		public ICallbackHandler<?> getCallbackHandler() {
			return callbackHandler;
		}
		/**
		 * コールバックインスタンスを設定する.
		 * @param callbackHandler コールバックインスタンス
		 */
		public void setCallbackHandler(ICallbackHandler<?> callbackHandler) {
			this.callbackHandler = callbackHandler;
		}
		/**
		 * 引数コンテナを取得する.
		 * @return 引数コンテナ
		 */
		public ByteBuffer getContainer() {
			return container;
		}
		public void setContainer(ByteBuffer container) {
			this.container = container;
		}
		
		
		public Object getReserve1() {
			return reserve1;
		}
		public void setReserve1(Object reserve1) {
			this.reserve1 = reserve1;
		}
		@Override
		public int compareTo(MsgNode o) {
			// Ranks by the declaration order of Priority, so HIGH sorts before NORMAL, which sorts
			// before LOW; equal priorities compare as 0, with no tie-break on counter.
			return Integer.compare(this.priority.ordinal(), o.getPriority().ordinal());
		}
		@Override
		public String toString() {
			StringBuilder str = new StringBuilder();
			str.append(this.getClass().getSimpleName()).append(":")
			.append("function id=").append(this.funcId).append(",")
			.append("priority=").append(this.priority).append(",")
			.append("cmdId=").append(this.cmdId).append(",")
			.append("counter=").append(this.counter)
			;
			return str.toString();
		}
	}
	
	
	/**
	 * fileSize is set before a download starts. readSize follows the data line's byte count while
	 * the download runs and is set to the full size on success.
	 */
	public static final class ReceiveFileInfo {
		private int									fileSize = 0;
		private int									readSize = 0;
		
		
		public int getFileSize() {
			return fileSize;
		}
		public void setFileSize(int fileSize) {
			this.fileSize = fileSize;
		}
		public int getReadSize() {
			return readSize;
		}
		public void setReadSize(int readSize) {
			this.readSize = readSize;
		}
		
		
		
	}
	
	/**
	 * コンストラクタ.
	 */
	private MsgQueue() {
		// QUEUE_CAPACITY is a compile-time constant, so it already holds 0xFFFF (65,535) here,
		// although the singleton is built during class initialization before that field's
		// declaration.
		super.createNewQueue(QUEUE_CAPACITY);
	}
	/**
	 * シングルトンインスタンスを取得する.
	 * @return シングルトンインスタンス
	 */
	public static MsgQueue getInstance() {
		return INSTANCE;
	}
}
