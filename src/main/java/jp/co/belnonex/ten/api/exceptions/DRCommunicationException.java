package jp.co.belnonex.ten.api.exceptions;

import jp.co.belnonex.ten.api.constants.ErrorCode;

/**
 * ドラレコ連携機能における通信で発生した例外クラス。 <br/>
 * <br/>
 */
public final class DRCommunicationException extends Exception {

	/**
	 * 例外発生時のエラーコード。
	 */
	private final ErrorCode code;

	/**
	 * コンストラクタ。 <br/>
	 * エラーコードとメッセージを指定して例外オブジェクトを作成する。
	 *
	 * @param code    エラーコード。
	 * @param message エラーメッセージ。
	 * @param object parameter object.
	 */
	public DRCommunicationException(final ErrorCode code, final String message, final Object object) {
		// The message goes to Exception. The code and object stay reachable through the getters
		// for callback error handling.
		super(message);
		this.code = code;
		// The object may be null. It carries whatever context the thrower passed in.
		this.object = object;
	}

	/**
	 * getter.
	 * @return the code
	 */
	public ErrorCode getCode() {
		return code;
	}

	/**
	 * parameter object.
	 */
	private final Object object;

	/**
	 * getter.
	 * @return the object
	 */
	public Object getObject() {
		return object;
	}
	
}
