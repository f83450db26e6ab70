package jp.co.belnonex.ten.common.mp4.beans;

/**
 * Project: mp4-common <br>
 * File: VideoFrameExtendedInfo.java <br>
 * Frame extended headers.
 *
 */
public class VideoFrameExtendedInfo {


    /*
     * Icon id of the direction icon shown to the right of the playback screen.
     * VideoConst.IconId.None = no display. Otherwise change the icon display.
     */
    public VideoConst.IconId direction = VideoConst.IconId.None;

    /**
     *  true , play video , otherwise not play.
     */
    public boolean isFrameEnable = false;

    /**
     * Gets the icon id.
     *
     * @return IconId.
     */
    public VideoConst.IconId getDirection() {
        // Never null unless a caller sets null, since the field starts at IconId.None.
        return direction;
    }

    /**
     * Sets the icon id.
     *
     * @param direction Icon id.
     */
    public void setDirection(final VideoConst.IconId direction) {
        this.direction = direction;
    }

    /**
     * Gets the frame enable.
     *
     * @return frame enable FLG.
     */
    public boolean getFrameEnable() {
        // False by default, so a frame counts as not playable until it is explicitly enabled.
        return isFrameEnable;
    }

    /**
     * Frame enable.
     *
     * @param isFrameEnable the frame can enable.
     */
    public void setFrameEnable(final boolean isFrameEnable) {
        this.isFrameEnable = isFrameEnable;
    }

}
