package jp.co.belnonex.ten.api.constants;

/**
 * ドラレコ連携機能のエラーコード
 */
public enum ErrorCode {
    /** その他のエラー */
    ERR_OTHER,
    /** ソケット接続エラー */
    ERR_SOCKET_CONNECT,
    /** ソケット読込エラー */
    ERR_SOCKET_READ,
    /** ソケット書込エラー */
    ERR_SOCKET_WRITE,
    /** ファイル保存エラー */
    ERR_SAVE_FILE,
    /** ノンブロッキング設定エラー */
    ERR_SOCKET_NOTBLOCKING,
    /** ソケット引数エラー */
    ERR_SOCKET_ARGUMENT,
    /** ストリームエラー */
    ERR_SOCKET_STREAM
}
