package jp.co.belnonex.ten.common.mp4.beans;

import java.nio.ByteBuffer;
import java.util.List;

/* <TEN>
 * Project: mp4-common
 * File: MP4DataInfo.java
 * Results of analysis "mp4" file.
 *          Udata, mdat not included header info.
 *
 * </TEN> */
public final class MP4DataInfo {

    /**
     * Udat information list.
     */
    private List<UdatInfo> udatInfo = null;

    /**
     * The analysis result of the mdat alignment.<br>
     * You are only writing the frame in the "mdat". <br>
     * <br>
     *
     */
    private ByteBuffer buffMdat = null;

    /**
     * Buffer offset.
     */
    private int offsetMdat;

    public MP4DataInfo() {
        // Starts at zero so a fresh instance reads from the start of the mdat buffer until
        // setOffsetMdat moves it.
        offsetMdat = 0;
    }

    /**
     * Set the udat information.
     * @param udatInfo udat information list
     */
    public void setUdatInfo(final List<UdatInfo> udatInfo) {
        // Stores the caller's list reference as given; null is accepted and is also the value
        // before any call.
        this.udatInfo = udatInfo;
    }

    /**
     * Get the information of "udat".
     * @return Udat information.
     */
    public List<UdatInfo> getUdatInfo() {
        return udatInfo;
    }

    /**
     * Gets the analysis result of the movie data frames.
     * You are only writing the frame in the "mdat".
     *
     * @return The mdat
     */
    public ByteBuffer getBuffMdat() {
        // Returns null until setBuffMdat has been called.
        return buffMdat;
    }

    /**
     * Set the analysis result of the mdat.
     * @param buffMdat mdat result
     */
    public void setBuffMdat(final ByteBuffer buffMdat) {
        // Keeps the caller's buffer itself, so its position and limit are shared with whoever else
        // holds it.
        this.buffMdat = buffMdat;
    }

    /**
     * get the offset of read MDAT date.
     * @return offset of read MDAT date.
     */
    public int getOffsetMdat() {
        return offsetMdat;
    }

    /**
     * set the offset of read MDAT date.
     * @param offsetMdat offset of read MDAT date.
     */
    public void setOffsetMdat(final int offsetMdat) {
        this.offsetMdat = offsetMdat;
    }
}
