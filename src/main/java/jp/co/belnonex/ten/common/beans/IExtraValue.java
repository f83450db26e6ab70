/*
 * Marks a serializable screen parameter that supplies its own extra key through getName.
 */
package jp.co.belnonex.ten.common.beans;

import java.io.Serializable;

public interface IExtraValue extends Serializable {
	public String getName();
}
