package jp.co.belnonex.ten.api.functions.service.data;

import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.common.service.AbstractSingleThreadService;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.client.DriveRecorderClientDataLine;

/**
 * データライン送信サービス実装。<br/>
 * データラインはメインラインと異なり同時複数の処理を行うため、<br/>
 * 単一スレッドクラスに対しサービス処理に参加するためのConnectRequestインスタンスを<br/>
 * マスタリングする。同時処理数が発生した場合はインスタンス生成時最初に保かんした<br/>
 * ConnectRequestが再利用されるがサービス処理の結果はどのクライアントでも同一のものが必要とされるため、<br/>
 * 特に考慮は不要。(別の処理でConnectRequest側に対し設定しなおしを行っても問題が発生しない)<br/>
 */
public final class TransmitDataService extends AbstractSingleThreadService<TransmitDataService.TransmitResult>{
	/** 送信ファイルのローカルPATH */
	private final String filePath;
	/** データライン通信クライアント */
	private final DriveRecorderClientDataLine client;
	/**
	 * コンストラクタ
	 * @param connectedRequest 接続済みコネクトリクエスト
	 * @param filePath 送信ファイル名
	 * @param client データライン通信クライアントクラスインスタンス
	 * @throws DRCommunicationException ルートPATH設定不正例外
	 */
	public  TransmitDataService(final ConnectRequest connectedRequest,final String filePath,
			                     final DriveRecorderClientDataLine client) throws DRCommunicationException{
		// The path is fixed at construction; later changes to the connect request's root path do
		// not affect this instance.
		super();
		// Root path and file name are joined by plain concatenation, so the root path must end
		// with a separator for this to form a valid path.
		this.filePath = connectedRequest.getRootPath()+filePath;
		this.client = client;
	}
	/*
	 * (非 Javadoc)
	 * @see jp.co.belnonex.ten.api.common.service.AbstractSingleThreadService#call()
	 */
	@Override
	public TransmitResult call() {
		// Unlike receive, no future is passed, so this transmit call cannot observe cancellation
		// of the service.
		return this.client.transmit(this.filePath);
	}
	/**
	 * RE送信結果。<br/>
	 * 単一スレッドクラスから外部に結果として返却される
	 * ユーザ処理用クラス。
	 */
	public final static class TransmitResult{
		/** 例外 ユーザ処理での判定用 */
		private Exception exception = null;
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
			// A null exception is the only success signal this result carries.
			this.exception = exception;
		}
	}
}
