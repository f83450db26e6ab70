package jp.co.belnonex.ten.common.mp4.beans;

/**
 * Project: mp4-common <br>
 * File: UdatInfo.java <br>
 * One entry of "udat": the file offset and the length of a data block in "mdat".
 *
 */
public final class UdatInfo {

    /**
     * Offset from the start of the file.
     */
    private int offset = 0;

    /**
     * Length of the data.
     */
    private int length = 0;

    /**
     * Both fields are int and start at 0, so an offset or length above 2,147,483,647 bytes cannot
     * be held.
     */
    public int getOffset() {
        return offset;
    }

    public void setOffset(final int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(final int length) {
        this.length = length;
    }
}
