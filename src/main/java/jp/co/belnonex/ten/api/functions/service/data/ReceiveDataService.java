package jp.co.belnonex.ten.api.functions.service.data;

import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.common.service.AbstractSingleThreadService;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.client.DriveRecorderClientDataLine;

/**
 * データ受信サービス実装。<br/>
 * データラインはメインラインと異なり同時複数の処理を行うため、<br/>
 * 単一スレッドクラスに対しサービス処理に参加するためのConnectRequestインスタンスを<br/>
 * マスタリングする。同時処理数が発生した場合はインスタンス生成時最初に保かんした<br/>
 * ConnectRequestが再利用されるがサービス処理の結果はどのクライアントでも同一のものが必要とされるため、<br/>
 * 特に考慮は不要。(別の処理でConnectRequest側に対し設定しなおしを行っても問題が発生しない)<br/>
 */
public final class ReceiveDataService extends AbstractSingleThreadService<ReceiveDataService.ReceiveResult>{
	/** ファイルのローカルPATH */
	private final String filePath;
	/** ファイルサイズ */
	private final int    fileSize;
	/** データライン通信クライアント */
	private final DriveRecorderClientDataLine client;
	/**
	 * コンストラクタ
	 * @param connectedRequest 接続済みコネクトリクエスト
	 * @param filePath 受信ファイル名
	 * @param fileSize 受信ファイルサイズ
	 * @param client データライン通信クライアントクラスインスタンス
	 * @throws DRCommunicationException ルートPATH設定不正例外
	 */
	public ReceiveDataService(final ConnectRequest connectedRequest,final String filePath,final int fileSize,
			final DriveRecorderClientDataLine client) throws DRCommunicationException{
		// Each instance targets one file, and every call reuses the same stored path and size, so
		// the result for a given path and size does not depend on which caller triggered it.
		super();
		// The stored path is the connection's root path with the file name appended directly, so
		// the root path must already end with a separator; a null root path would yield "null" as
		// a prefix.
		this.filePath = connectedRequest.getRootPath()+filePath;
		this.fileSize = fileSize;
		this.client = client;
	}
	/*
	 * (非 Javadoc)
	 * @see jp.co.belnonex.ten.api.common.service.AbstractSingleThreadService#call()
	 */
	@Override
	public ReceiveResult call() {
		// The future of this single-thread service is handed to the client, so a receive in
		// progress can observe cancellation of this task.
		return this.client.receive(this.filePath, this.fileSize, super.getFuture());
	}
	
	/**
	 * REにて受信された結果。<br/>
	 * 単一スレッドクラスから外部に結果として返却される
	 * ユーザ処理用クラス。
	 */
	public final static class ReceiveResult{
		/** ファイルのローカルPath */
		private String filePath = null;
		/** ファイルサイズ */
		private int    fileSize = 0;
		/** 例外 ユーザ処理での判定用 */
		private Exception exception = null;
		/**
		 * @return the filePath
		 */
		public String getFilePath() {
			// Null until the client fills it in; callers should check the exception before using
			// the path.
			return filePath;
		}
		/**
		 * @param filePath the filePath to set
		 */
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		/**
		 * @return the fileSize
		 */
		public int getFileSize() {
			// Zero until set, so zero alone does not distinguish an empty file from an unfilled
			// result.
			return fileSize;
		}
		/**
		 * @param fileSize the fileSize to set
		 */
		public void setFileSize(int fileSize) {
			this.fileSize = fileSize;
		}
		/**
		 * @return the exception
		 */
		public Exception getException() {
			return exception;
		}
		/**
		 * @param exception the exception to set
		 */
		public void setException(Exception exception) {
			// A non-null exception marks a failed receive; the other fields may then be
			// incomplete.
			this.exception = exception;
		}
	}
}
