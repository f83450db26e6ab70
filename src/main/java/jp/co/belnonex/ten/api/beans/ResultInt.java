/*
 * Wraps an int return code from communication as an IResult. The value is fixed at construction.
 */
package jp.co.belnonex.ten.api.beans;

import jp.co.belnonex.ten.api.common.callback.IResult;

/**
 * 通信のリターンコード
 */
public final class ResultInt implements IResult {

    /** リターンコード */
    private final int value;

    /**
     * コンストラクタ
     * @param value リターンコード
     */
    public ResultInt(final int value) {
        this.value = value;
    }

    /**
     * リターンコードの取得
     * @return リターンコード
     */
    public byte byteValue() {
        // Keeps only the low 8 bits, and byte is signed: 300 becomes 44 and 255 becomes -1.
        return (byte) value;
    }

    @Override
    public String toString() {
        // Prints the full int, not the narrowed byte, so 300 prints as "300".
        return String.valueOf(value);
    }
}
