/*
 * An event record that adds a picture ID, a protect flag and a ValidateParkingMovie flag to AR.
 * Each is a byte starting at 0.
 */
package jp.co.belnonex.ten.api.beans;

/**
 * イベントの情報の抜粋
 */
public final class Event extends AR {

    /** 画像 */
    private byte pictureID = 0;

    /** プロテクト指定フラグ */
    private byte protect = 0;

    /** ValidateParkingMovieフラグ */
    private byte validateParkingMovie = 0;

    public byte getPictureID() {
        return pictureID;
    }

    public void setPictureID(final byte pictureID) {
        this.pictureID = pictureID;
    }


    /**
     * The protect flag is a raw byte. This class gives its values no meaning.
     */
    public byte getProtect() {
        return protect;
    }


    public void setProtect(final byte protect) {
        this.protect = protect;
    }

    /**
     * ValidateParkingMovieフラグ取得
     * @return ValidateParkingMovieフラグ
     */
    public byte getValidateParkingMovie() {
        // This flag starts at 0 until setValidateParkingMovie is called.
        return validateParkingMovie;
    }

    /**
     * ValidateParkingMovieフラグとセット
     * @param validateParkingMovie ValidateParkingMovieフラグ
     */
    public void setValidateParkingMovie(final byte validateParkingMovie) {
        this.validateParkingMovie = validateParkingMovie;
    }
}
