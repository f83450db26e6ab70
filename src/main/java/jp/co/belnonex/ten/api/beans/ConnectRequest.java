/*
 * Carries the settings for a connection: the target address, one port for command traffic and
 * another for data, the folder where received files are saved, and a password. Each is a plain
 * field with a getter and setter.
 */
package jp.co.belnonex.ten.api.beans;

/**
 * 接続要求情報
 */
public final class ConnectRequest {

    /** 接続先アドレス */
    private String address = null;

    /** コマンド通信のポート番号 */
    private int portNo1 = 0;

    /** データ通信のポート番号 */
    private int portNo2 = 0;

    /** 受信ファイルの保存先(区切り文字で終わる) */
    private String rootPath = null;

    /** パスワード */
    private String password = null;

    /**
     * The address, root path and password read null until set. Both ports read 0.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public int getPortNo1() {
        return portNo1;
    }

    public void setPortNo1(final int portNo1) {
        this.portNo1 = portNo1;
    }

    public int getPortNo2() {
        return portNo2;
    }

    public void setPortNo2(final int portNo2) {
        this.portNo2 = portNo2;
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * The path is stored exactly as given and no trailing separator is added, so callers must pass
     * one that already ends in it.
     */
    public void setRootPath(final String rootPath) {
        this.rootPath = rootPath;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
