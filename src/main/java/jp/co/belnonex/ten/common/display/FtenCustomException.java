/*
 * Unchecked ClassCastException subtype that only carries a message.
 */
package jp.co.belnonex.ten.common.display;

public class FtenCustomException extends ClassCastException {
	private static final long serialVersionUID = 1L;

	public FtenCustomException(String message){
		super(message);
	}
}
