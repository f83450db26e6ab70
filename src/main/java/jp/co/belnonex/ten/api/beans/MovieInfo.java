/*
 * The result of a movie-file receive: an int result code, starting at 0, and the full path of the
 * saved file, which is null until set.
 */
package jp.co.belnonex.ten.api.beans;

import jp.co.belnonex.ten.api.common.callback.IResult;

/**
 * 動画ファイルの受信情報
 */
public class MovieInfo implements IResult {

    /** リザルトコード */
    private int receiveResult = 0;

    /** フルパス */
    private String saveFileFullPath = null;

    public int getReceiveResult() {
        return receiveResult;
    }

    public void setReceiveResult(final int receiveResult) {
        this.receiveResult = receiveResult;
    }

    public String getSaveFileFullPath() {
        return saveFileFullPath;
    }

    public void setSaveFileFullPath(String saveFileFullPath) {
        this.saveFileFullPath = saveFileFullPath;
    }
}
