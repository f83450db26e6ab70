/*
 * A captured record that adds a picture ID, which starts at 0, to the fields of AR.
 */
package jp.co.belnonex.ten.api.beans;

/**
 * Adventure抜粋
 */
public final class Adventure extends AR {

    /** 画像 */
    private byte pictureID = 0;

    public byte getPictureID() {
        return pictureID;
    }
    public void setPictureID(final byte pictureID) {
        this.pictureID = pictureID;
    }
}
