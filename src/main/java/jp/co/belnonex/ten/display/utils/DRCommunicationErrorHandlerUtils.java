/*
 * Turns result codes and exceptions from the recorder connection into modal alert dialogs on the
 * calling activity, and drives reconnection. The check methods map a code to a message and title
 * and return true when the code is not an error; on error they post either a Reconnect/Quit dialog
 * (showAlertReconnectDialog) or an OK-only warning (showDialogWarn) to the main looper. Reconnect
 * runs reconnectRequest, which shows a spinner, registers a ConnectDR callback and sends a
 * ConnectRequest; its outcomes flow back into the check methods or handlingError, so failures can
 * loop until success or Quit. Shared static state (the spinner, the cached Globals) is guarded by
 * WAITDIALOGLOCK and the class monitor, while the current alert lives on the AbstractActivity that
 * every context is cast to. globalsValue is assigned only in showAlertReconnectDialog, and
 * reconnectRequest and finishApplication read it.
 */
package jp.co.belnonex.ten.display.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;

import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.constants.Const.ResultCode;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.beans.Globals;

/**
 * 通信異常のエラーハンドリング処理を纏めたUtilクラス 通信異常時の処理全般を纏めたユーティリティクラス
 *
 */
public final class DRCommunicationErrorHandlerUtils {

    /** コールバック用のインターフェース */
    public static interface CallbackHandler {
        /** continue */
        public void onContinue();
    };

    /** DCV***Activity形式のチェック用正規表現 */
    private static final String REGXDCV000ACTIVITY = "^Dcv[0-9][0-9][0-9]Activity.*";
    /** MainActivity */
    private static final String REGXMAINACTIVITY = "MainActivity";
    /** グローバル変数 */
    private static Globals globalsValue;

    /** ダイアログロック */
    private static final ReentrantLock WAITDIALOGLOCK = new ReentrantLock();
    /** 待機用Dialog */
    private static ProgressDialog waitDialog = null;

    /**
     * Values from ConnectDR.connect that checkConnectResultCode treats as failures; zero and any
     * other value pass as success.
     */
    private static final class ConnectResult {
        /** IPアドレス取り込みに失敗した */
        public static final int NG_IPADDRESS = -1;
        /** 接続先ポートの取り込みに失敗した */
        public static final int NG_CONNECT_PORT = -2;
        /** コールバックの設定が未実行でありエラー */
        public static final int NG_UNSET_CALLBACK = -3;
        /** ConnectRequestObjectの生成に失敗した */
        public static final int NG_GENERATION_TRANSMIT_MESSAGE = -4;
    }

    /**
     * Failure values that checkRequestResultCode recognizes; only these three mark a failure
     * there, and any other value counts as success.
     */
    private static final class RequestResult {
        /** コールバックの設定が未実行でありエラー */
        public static final int NG_UNSET_CALLBACK = -1;
        /** 送信キュー追加に失敗した */
        public static final int NG_ADD_TRANSMIT_QUEUE = -3;
        /** RequestObjectの生成に失敗した */
        public static final int NG_GENERATION_TRANSMIT_MESSAGE = -4;
    }

    /** インスタンスの生成は禁止 */
    private DRCommunicationErrorHandlerUtils() {

    }

    /**
     * 切断通知エラー(通信切断時) < 0：通信異常発生のチェック処理を担う
     *
     * @param context
     * @param resultCode
     * @param detail
     * @return
     */
    public static final synchronized boolean checkResultCode(Context context, byte resultCode, String detail, CallbackHandler handler) {

        // Stays true for OK and for any code not listed in the switch; each listed NG code sets it
        // to false.
        boolean result = true;
        // A caller-supplied detail wins, and the string resource is used only when detail is null,
        // so an empty string is shown as given.
        String msg = detail;

        switch (resultCode) {
            case ResultCode.OK:
                // 正常
                // no implement
                break;
            case ResultCode.NG_NO_SD_NO_FILE:
                // SDカード無し
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_no_sd_no_file);
                }
                result = false;
                break;
            case ResultCode.NG_MISSING_CARD:
                // カード脱着
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_missing_card);
                }
                result = false;
                break;
            case ResultCode.NG_DATA_WRONG:
                // データ不整合
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_data_wrong);
                }
                result = false;
                break;
            case ResultCode.NG_COMMUNICATION:
                // 通信不良
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_communication);
                }
                result = false;
                break;
            case ResultCode.NG_OTHER_TERMINAL_CONNECT:
                // 他端末接続
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_other_terminal_connect);
                }
                result = false;
                break;
            case ResultCode.NG_DISCONNECT:
                // 切断
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_disconnect);
                }
                result = false;
                break;
            case ResultCode.NG_DRIVE:
                // 駆動中
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_drive);
                }
                result = false;
                break;
            case ResultCode.NG_OTHER:
                // ECUレスポンス異常発生時
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_other);
                }
                result = false;
                break;
            default:
                // 上記以外はエラーとしない
                // no implement
        }
        // Always an OK-only dialog titled with str_ng; the handler's onContinue runs when OK is
        // pressed. The method returns before the dialog appears, since showDialogWarn only posts
        // it to the main looper.
        if (!result) {
            showDialogWarn(context, context.getText(R.string.str_ng), msg, handler);
        }
        return result;

    }

    /**
     * 切断通知エラー(通信切断時) < 0：通信異常発生のチェック処理を担う
     *
     * @param context
     * @param resultCode
     * @param detail
     * @return
     */
    public static final synchronized boolean checkResponseResultCodeReConnect(Context context, byte resultCode, String title, String detail) {

        // Passes a null handler, so after a successful reconnect no continuation runs unless the
        // current fragment is the connection screen, which finishes the activity.
        return checkResponseResultCodeReConnect(context, resultCode, title, detail, null);
    }

    /**
     * 切断通知エラー(通信切断時) < 0：通信異常発生のチェック処理を担う
     *
     * @param context
     * @param resultCode
     * @param detail
     * @return
     */
    public static final synchronized boolean checkResponseResultCodeReConnect(Context context, byte resultCode, String title, String detail, CallbackHandler handler) {

        boolean result = true;
        String msg = detail;
        String dialogTitle = title;

        switch (resultCode) {
            case ResultCode.OK:
                // 正常
                // no implement
                break;
            case ResultCode.NG_NO_SD_NO_FILE:
                // SDカード無し
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_no_sd_no_file);
                }
                // Tests the caller's title rather than dialogTitle, so a supplied title, even an
                // empty one, is kept, and the connect-error title is used only for null.
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                break;
            case ResultCode.NG_MISSING_CARD:
                // カード脱着
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_missing_card);
                }
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                break;
            case ResultCode.NG_DATA_WRONG:
                // データ不整合
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_data_wrong);
                }
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                break;
            case ResultCode.NG_COMMUNICATION:
                // 通信不良
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_communication);
                }
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                break;
            case ResultCode.NG_OTHER_TERMINAL_CONNECT:
                // 他端末接続
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_other_terminal_connect);
                }
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                break;
            case ResultCode.NG_DISCONNECT:
                // 切断
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_disconnect);
                }
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                break;
            // Unlike the other codes, this one replaces both values whatever the caller passed:
            // the title is cleared, which makes the dialog show no title through the isEmpty
            // check, and the fixed drive message is used.
            case ResultCode.NG_DRIVE:
                // 駆動中
                // タイトルなし、メッセージは変更
                dialogTitle = null;
                msg = context.getString(R.string.str_ng_drive);
                result = false;
                break;
            case ResultCode.NG_OTHER:
                // ECUレスポンス異常発生時
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_other);
                }
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                break;
            default:
                // 上記以外はエラーとしない
                // no implement
        }
        // Every error here gets the Reconnect/Quit dialog; on success, including any unlisted
        // code, the spinner left by reconnectRequest is closed instead.
        if (!result) {
            showAlertReconnectDialog(context, dialogTitle, msg, handler);
        } else {
            dismissWaitDialog();
        }
        return result;

    }

    /**
     * 切断通知エラー(通信切断時) < 0：通信異常発生のチェック処理を担う
     *
     * @param context
     * @param resultCode
     * @param detail
     * @return
     */
    public static final synchronized boolean checkResponseResultCode(Context context, byte resultCode, String title, String detail, boolean showRetry) {

        // Passes a null handler, so pressing OK or finishing a reconnect triggers no continuation.
        return checkResponseResultCode(context, resultCode, title, detail, showRetry, null);
    }

    /**
     * 切断通知エラー(通信切断時) < 0：通信異常発生のチェック処理を担う
     *
     * @param context
     * @param resultCode
     * @param detail
     * @return
     */
    public static final synchronized boolean checkResponseResultCode(Context context, byte resultCode, String title, String detail, boolean showRetry, CallbackHandler handler) {

        boolean result = true;
        boolean retry = true;
        String msg = detail;
        String dialogTitle = title;

        // retry picks the dialog type. The reconnect button appears only for -16 and -2 and -1
        // (retry stays true), and for -12 when showRetry is set.
        switch (resultCode) {
            case ResultCode.OK:
                // 正常
                // no implement
                retry = false; // 再接続ボタンを表示しない。
                break;
            case ResultCode.NG_NO_SD_NO_FILE:
                // SDカード無し
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_no_sd_no_file);
                }
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                retry = false; // 再接続ボタンを表示しない。
                break;

            case ResultCode.NG_MISSING_CARD:
                // カード脱着
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_missing_card);
                }
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                retry = false; // 再接続ボタンを表示しない。
                break;

            case ResultCode.NG_DATA_WRONG:
                // データ不整合
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_data_wrong);
                }
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                // The only case that reads showRetry: true gives the Reconnect/Quit dialog and
                // false gives the OK-only dialog.
                retry = showRetry; // 再接続ボタンの表示
                break;

            case ResultCode.NG_COMMUNICATION:
                // 通信不良
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_communication);
                }
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                retry = false; // 再接続ボタンを表示しない。
                break;

            case ResultCode.NG_OTHER_TERMINAL_CONNECT:
                // 他端末接続
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_other_terminal_connect);
                }
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                retry = false; // 再接続ボタンを表示しない。
                break;

            case ResultCode.NG_DISCONNECT:
                // 切断
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_disconnect);
                }
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                retry = true;
                break;
            case ResultCode.NG_DRIVE:
                // 駆動中
                // タイトルなし、メッセージは変更
                dialogTitle = null;
                msg = context.getString(R.string.str_ng_drive);
                result = false;
                // retry keeps its initial true here, so a drive error always ends in the
                // Reconnect/Quit dialog with no title.
                break;
            case ResultCode.NG_OTHER:
                // ECUレスポンス異常発生時
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_other);
                }
                if (title == null) {
                    dialogTitle = context.getString(R.string.str_ng_title_connect_error);
                }
                result = false;
                break;
            default:
                // 上記以外はエラーとしない
                // no implement
                retry = false; // 再接続ボタンを表示しない。
        }
        // Example: NG_DATA_WRONG with null detail, null title and showRetry false shows an OK-only
        // dialog with str_ng_data_wrong under the connect-error title and returns false.
        if (!result) {
            if (retry) {
                showAlertReconnectDialog(context, dialogTitle, msg, handler);
            } else {
                showDialogWarn(context, dialogTitle, msg, handler);
            }

        }
        return result;

    }

    /**
     * 切断通知エラー(通信切断時) < 0：通信異常発生のチェック処理を担う
     *
     * @param context
     * @param resultCode
     * @param detail
     * @return
     */
    public static final synchronized boolean checkResponseRequestConnectResultCode(Context context, byte resultCode, String title, String detail, boolean showRetry, CallbackHandler handler) {

        // Only three codes count as errors in this method; every other code, including the
        // communication and disconnect codes, returns true and shows nothing.
        boolean result = true;
        boolean retry = true;
        String msg = detail;

        switch (resultCode) {
            // Another terminal being connected gets the OK-only dialog; the caller's title is
            // passed through unchanged, and a null title means no title.
            case ResultCode.NG_OTHER_TERMINAL_CONNECT:
                // 他端末接続
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_other_terminal_connect);
                }
                result = false;
                retry = false;
                break;
            // The drive message replaces any detail, and retry stays true, so the Reconnect/Quit
            // dialog is shown.
            case ResultCode.NG_DRIVE:
                // 駆動中
                // メッセージは変更
                msg = context.getString(R.string.str_ng_drive);
                result = false;
                break;
            case ResultCode.NG_OTHER:
                // ECUレスポンス異常発生時
                if (msg == null) {
                    msg = context.getString(R.string.str_ng_other);
                }
                result = false;
                break;
            default:
                // 上記以外はエラーとしない
                // no implement
                retry = false; // 再接続ボタンを表示しない。
        }
        if (!result) {
            if (retry) {
                showAlertReconnectDialog(context, title, msg, handler);
            } else {
                showDialogWarn(context, title, msg, handler);
            }

        }
        return result;

    }

    /**
     * リクエスト送信結果のチェック処理を行う。 < 0：通信異常発生のチェック処理を担う
     *
     * @param context
     * @param resultCode
     * @param detail
     * @return
     */
    public static final synchronized boolean checkRequestResultCode(Context context, int resultCode, String title, String detail) {
        return checkRequestResultCode(context, resultCode, title, detail, null);
    }

    /**
     * リクエスト送信結果のチェック処理を行う。< 0：通信異常発生のチェック処理を担う
     *
     * @param context
     * @param resultCode
     * @param detail
     * @return
     */
    public static final synchronized boolean checkRequestResultCode(Context context, int resultCode, String title, String detail, CallbackHandler handler) {
        boolean result = true;

        switch (resultCode) {
            case 0:
                // 正常
                // no implement
                break;
            // The three failure constants share one branch; any other value, including other
            // negative numbers, passes as success without a dialog.
            case RequestResult.NG_ADD_TRANSMIT_QUEUE:
            case RequestResult.NG_UNSET_CALLBACK:
            case RequestResult.NG_GENERATION_TRANSMIT_MESSAGE:
                result = false;
                break;

            default:
                // 上記以外はエラーとしない
                // no implement
        }
        if (!result) {
            // title and detail are passed as given, with no resource fallback, so the caller must
            // supply the text to display.
            showAlertReconnectDialog(context, title, detail, handler);
        }

        return result;

    }

    /**
     * 接続リクエストエラー時のチェック処理を行う。<br>
     * エラーと判定とするのはIPアドレス、ポート、コールバック未設定、リクエスト生成のエラー
     *
     * @param context
     * @param resultCode
     * @param detail
     * @return
     */
    public static final synchronized boolean checkConnectResultCode(Context context, int resultCode, String title, String detail) {
        return checkConnectResultCode(context, resultCode, title, detail, null);
    }

    /**
     * 接続リクエストエラー時のチェック処理を行う。<br>
     * エラーと判定とするのはIPアドレス、ポート、コールバック未設定、リクエスト生成のエラー
     *
     * @param context
     * @param resultCode
     * @param detail
     * @return
     */
    public static final synchronized boolean checkConnectResultCode(Context context, int resultCode, String title, String detail, CallbackHandler handler) {
        boolean result = true;

        // Four failure values fall through to one branch; each of them leads to the Reconnect/Quit
        // dialog below.
        switch (resultCode) {
            case ConnectResult.NG_CONNECT_PORT:
            case ConnectResult.NG_GENERATION_TRANSMIT_MESSAGE:

            case ConnectResult.NG_UNSET_CALLBACK:
            case ConnectResult.NG_IPADDRESS:
                result = false;
                break;

            default:
                // 上記以外はそのまま通信を継続
                break;
        }

        if (!result) {
            showAlertReconnectDialog(context, title, detail, handler);
        }

        return result;

    }

    /**
     * 例外処理
     *
     * @param context
     * @param detail
     * @param t
     */
    public static final synchronized void handlingError(Context context, ErrorCode errorCode, String detail, Throwable t) {
        handlingError(context, errorCode, detail, t, null);
    }

    /**
     * 例外処理
     *
     * @param context
     * @param detail
     * @param t
     */
    public static final synchronized void handlingError(Context context, ErrorCode errorCode, String detail, Throwable t, CallbackHandler handler) {
        // Logs the code name, detail and throwable at warn level before any dialog; errorCode must
        // be non-null, since both name() and the enum switch dereference it.
        Log.w(DRCommunicationErrorHandlerUtils.class.getSimpleName(), "[" + errorCode.name() + "]" + detail, t);
        String title = null;
        String message = null;

        switch (errorCode) {
            // A save failure sets a title only, and the message stays null.
            case ERR_SAVE_FILE:
                title = context.getString(R.string.str_ng_title_fail_save_file);
                message = null;
                break;
            case ERR_SOCKET_CONNECT:
                // 通信接続エラー
            case ERR_SOCKET_NOTBLOCKING:
            case ERR_SOCKET_ARGUMENT:
            case ERR_SOCKET_STREAM:
            case ERR_SOCKET_WRITE:
            case ERR_SOCKET_READ:
            case ERR_OTHER:
                // 異常発生時は異常通信としてそのままダイアログを表示させる。
                title = context.getString(R.string.str_ng_title_connect_error);
                message = context.getString(R.string.str_ng_msg_connect_error);
                break;
            // Any other code leaves title and message null, so the Reconnect/Quit dialog is shown
            // without a title.
            default:
                break;
        }

        dismissWaitDialog();
        // Every exception path ends in the Reconnect/Quit dialog, whatever the errorCode.
        showAlertReconnectDialog(context, title, message, handler);
    }

    /**
     * Alert形式のダイアログ 再接続または、Windowを閉じるならこちら
     *
     * @param context
     * @param title
     * @param message
     */
    private static final synchronized void showAlertReconnectDialog(final Context context, final CharSequence title, final CharSequence message, final CallbackHandler callbacks) {
        // The cast throws ClassCastException unless context is an AbstractActivity, which holds
        // the current alert through getAlertDialog and setAlertDialog.
        final AbstractActivity activity = (AbstractActivity) context;
        dismissWaitDialog(); // WaitDialogが生きているとWindowエラーが発生するため、ここでクローズさせる。

        // Caches the application object in the static field; reconnectRequest and
        // finishApplication read it later, so this method must have run before either of them.
        globalsValue = (Globals) activity.getApplication();

        // Building and showing happen later on the main looper; the calling thread returns at
        // once, and the synchronized modifier covers only the posting.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Held while checking, building and storing the alert, so this cannot interleave
                // with dismissAlertDialog, finishApplication or the spinner methods on other
                // threads.
                WAITDIALOGLOCK.lock();
                try {
                    AlertDialog dialog = activity.getAlertDialog();
                    // If this activity already shows an alert, the new one is dropped, so the
                    // first error wins; the early return still releases the lock in finally.
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }

                    // 再接続
                    AlertDialog.Builder builder = CommonUtils.buildAlertDialog(context).setPositiveButton(context.getText(R.string.str_reconnect), new DialogInterface.OnClickListener() {

                        // Runs on the main thread; reconnectRequest shows the spinner and starts a
                        // new connection with the same callbacks.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 再接続の後処理
                            reconnectRequest(context, callbacks);

                        }
                    })

                    // 終了ボタン
                            .setNegativeButton(context.getText(R.string.str_quit), new DialogInterface.OnClickListener() {

                                // Quit closes the alert, sets the FINISH state and finishes this
                                // activity.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 終了処理
                                    finishApplication(context);

                                }
                            });

                    // ダイアログは閉じさせない
                    builder.setCancelable(false);

                    // タイトル
                    if (!TextUtils.isEmpty(title)) {
                        builder.setTitle(title);
                    }

                    // メッセージ
                    builder.setMessage(message);

                    // 現在起動しているアクティビティと、今回呼び出し元がおなじでない場合は
                    // ダイアログを表示させないようにする。
                    String topActivity = getTopActiveClass(context);
                    // Keeps only the text after the last dot of the local class name, e.g.
                    // "display.Dcv011Activity" becomes "Dcv011Activity", so it compares with the
                    // short top name.
                    String nowActivity = activity.getLocalClassName().substring(activity.getLocalClassName().lastIndexOf('.') + 1);
                    // A null top name, meaning the top activity is neither a Dcv###Activity nor
                    // MainActivity, skips the check and shows the dialog; a different matching top
                    // means the caller is no longer in front, so its stored alert is closed and
                    // nothing new appears.
                    if (topActivity != null && !topActivity.equals(nowActivity)) {
                        Log.w(activity.getClass().getSimpleName(), "Dialog ForceClose  topActivity = " + topActivity + "  nowActivity =  " + nowActivity);
                        // 強制クローズ
                        dismissAlertDialog(context);
                    } else {
                        // Stored on the activity so later calls can see that an alert is showing
                        // and dismiss it.
                        activity.setAlertDialog(builder.show());
                    }
                } catch (Exception e) {
                    // Any exception, including one from getTopActiveClass, is logged and
                    // swallowed, so nothing is shown and the caller is not told.
                    Log.w(DRCommunicationErrorHandlerUtils.class.getSimpleName(), e);
                } finally {
                    WAITDIALOGLOCK.unlock();
                }
            }
        });

    }

    /**
     * Alert形式のダイアログ 再接続を行わない警告ダイアログはこちら
     *
     * @param context
     * @param title
     * @param message
     */
    private static final synchronized void showDialogWarn(final Context context, final CharSequence title, final CharSequence message, final CallbackHandler callbacks) {
        // Closed before posting, so the spinner never stays over the warning.
        dismissWaitDialog(); // WaitDialogが生きているとWindowエラーが発生するため、ここでクローズさせる。

        // UIスレッド上で登録しなければ上手く動作しない可能性があるため、
        // UIのメッセージとしてポストするようにする。
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    WAITDIALOGLOCK.lock();
                    // The same AbstractActivity cast as in the reconnect dialog; a different
                    // context type throws inside the try and is logged.
                    final AbstractActivity activity = (AbstractActivity) context;
                    AlertDialog dialog = activity.getAlertDialog();
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }

                    // OKボタン
                    AlertDialog.Builder builder = CommonUtils.buildAlertDialog(context).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The handler is optional; with null, OK just closes the dialog.
                            if (callbacks != null) {
                                callbacks.onContinue();
                            }

                        }
                    });

                    // タイトル
                    if (!TextUtils.isEmpty(title)) {
                        builder.setTitle(title);
                    }

                    // メッセージ
                    builder.setMessage(message);

                    // ダイアログは閉じさせない
                    builder.setCancelable(false);

                    // 現在起動しているアクティビティと、今回呼び出し元がおなじでない場合は
                    // ダイアログを表示させないようにする。
                    String topActivity = getTopActiveClass(context);
                    String nowActivity = activity.getLocalClassName().substring(activity.getLocalClassName().lastIndexOf('.') + 1);
                    // Same foreground rule as the reconnect dialog: when another matching screen
                    // is on top, the stored alert is closed and the warning is dropped.
                    if (topActivity != null && !topActivity.equals(nowActivity)) {
                        // 強制クローズ
                        dismissAlertDialog(context);
                    } else {
                        // Stored on the activity, which blocks further alerts until this one is
                        // dismissed.
                        activity.setAlertDialog(builder.show());
                    }

                } catch (Exception e) {
                    Log.w(DRCommunicationErrorHandlerUtils.class.getSimpleName(), e);
                } finally {
                    WAITDIALOGLOCK.unlock();
                }
            }

        });

    }

    /**
     * 最前面のアクティビティ名を返す。チェック対象外の場合はnull。
     */
    private static String getTopActiveClass(Context context) {
        String topActivity = null;

        // Compiled again on every call; the pattern is anchored at the start, so the name must
        // begin with "Dcv", three digits and "Activity".
        Pattern pattern = Pattern.compile(REGXDCV000ACTIVITY);
        // トップレベルのアクティビティ名
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the single most recent running task and reads its top activity's short class name;
        // get(0) throws if the list is empty, which the callers' try blocks then log.
        String shortClassName = manager.getRunningTasks(1).get(0).topActivity.getShortClassName();
        // Example: ".display.Dcv011Activity" gives "Dcv011Activity"; a name without a dot is kept
        // whole, because lastIndexOf returns -1 and substring(0) copies everything.
        topActivity = shortClassName.substring(shortClassName.lastIndexOf('.') + 1);
        Matcher matcher = pattern.matcher(topActivity);

        // マッチチェック
        if (matcher.find() || topActivity.equals(REGXMAINACTIVITY)) {
            return topActivity;
        }

        return null;
    }

    /**
     * 再接続処理 (Global変数に保持しているパスワードを利用して、接続を行う。)
     *
     * @param context
     */
    public static final synchronized void reconnectRequest(final Context context, final CallbackHandler callbacks) {
        final AbstractActivity activity = (AbstractActivity) context;

        // Shows the spinner before the callback and request are built.
        showWaitDialog(activity);

        SettingProperties property = SettingProperties.getInstance();

        // 接続結果コールバック
        ConnectDR.ConnectCallbackHandler connectHandler = new ConnectDR.ConnectCallbackHandler() {

            @Override
            public void onResult(final ResultInt result) {
                // Zero means connected; any non-zero byte goes to
                // checkResponseResultCodeReConnect, where unlisted codes return true and only
                // close the spinner.
                byte ret = result.byteValue();
                if (ret != 0) {
                    // A listed error shows the Reconnect/Quit dialog again, so repeated failures
                    // cycle back into this method until success or Quit.
                    checkResponseResultCodeReConnect(context, ret, activity.getString(R.string.str_ng_title_connect_error), activity.getString(R.string.str_ng_msg_connect_error), new CallbackHandler() {

                        @Override
                        public void onContinue() {
                            if (callbacks != null) {
                                callbacks.onContinue();
                            }

                        }
                    });
                } else {
                    // Fragment lookup, spinner dismissal and finish run on the main looper.
                    Handler mainHandler = new Handler(context.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int fragmentid = activity.getFragment().getFragmentId();
                            dismissWaitDialog();

                            // R.layout.fragment_dcv011 is compared with the current fragment's id;
                            // only a match finishes the activity, and any other screen hands
                            // control back to the caller's onContinue.
                            if (fragmentid == R.layout.fragment_dcv011) {
                                // 再接続に成功した場合は、フラグメントIDをチェックして
                                // R.layout.fragment_dcv011(接続フラグメント)の場合はそのままアクティビティを終了する。
                                activity.finish();
                            } else {
                                if (callbacks != null) {
                                    callbacks.onContinue();
                                }
                            }
                        }
                    });
                }

            }

            @Override
            public void onError(ErrorCode errorCode, String detail, Throwable t) {
                // A connection exception goes to handlingError, which closes the spinner and again
                // shows the Reconnect/Quit dialog with the same continuation.
                handlingError(activity, errorCode, detail, t, new CallbackHandler() {
                    @Override
                    public void onContinue() {
                        if (callbacks != null) {
                            callbacks.onContinue();
                        }

                    }

                });
            }
        };

        // Closes the Reconnect/Quit alert whose button led here.
        dismissAlertDialog(context);
        // showWaitDialog builds a new spinner only when none is showing, so this repeat call does
        // nothing unless the spinner was closed since the first call.
        showWaitDialog(activity);

        // Set before connect() so the handler is in place when a result or error is reported.
        ConnectDR.setConnectCallbackHandler(connectHandler);

        // デバッグモードの場合はlocalhostを接続先とする。
        String hostAddress = null;
        // With the debug flag set, the host comes from the application.localhost setting;
        // otherwise the address known to the Wi-Fi Direct receiver is used.
        if (SettingProperties.getInstance().getBoolean("application.mode.debug")) {
            hostAddress = SettingProperties.getInstance().getString("application.localhost");
        } else {
            hostAddress = WiFiDirectReceiver.getInstance().getHostAddress();
        }

        ConnectRequest request = new ConnectRequest();

        request.setAddress(hostAddress);
        // Both port numbers come from the socket_port1 and socket_port2 settings.
        request.setPortNo1(property.getInteger("socket_port1"));
        request.setPortNo2(property.getInteger("socket_port2"));
        request.setRootPath(activity.getAppRootPath());
        // Reads the password from the Globals cached by showAlertReconnectDialog; globalsValue is
        // null until that method has run once.
        request.setPassword(globalsValue.getPassword());

        // The returned int is checked at once against the ConnectResult values, while the
        // connection outcome also reaches connectHandler through onResult or onError.
        int connectVal = ConnectDR.connect(request);

        // A ConnectResult failure shows the Reconnect/Quit dialog again, which first closes the
        // spinner; any other value leaves the spinner up until the callback closes it.
        checkConnectResultCode(activity, connectVal, activity.getString(R.string.str_ng_title_connect_error), activity.getString(R.string.str_ng_msg_connect_error), new CallbackHandler() {

            @Override
            public void onContinue() {
                if (callbacks != null) {
                    callbacks.onContinue();
                }
            }
        });

    }

    /**
     * 強制終了メソッド
     *
     * @param context
     */
    private static final synchronized void finishApplication(Context context) {

        AbstractActivity activity = (AbstractActivity) context;

        // Takes the same lock as the dialog-building runnables, so the alert is not dismissed
        // while another thread is replacing it.
        WAITDIALOGLOCK.lock();
        try {
            AlertDialog dialog = activity.getAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                activity.setAlertDialog(null);
            }
        } finally {
            WAITDIALOGLOCK.unlock();
            // 次へ画面遷移を行えないようにする。
            globalsValue.setStat(Globals.AppStat.FINISH);
            // Runs in finally, so the FINISH state is set and the activity finishes even if
            // dismissing the dialog throws; globalsValue must already be set here.
            activity.finish();

        }

    }

    /**
     * WaitDialog表示
     *
     * @param activity
     */
    private static final synchronized void showWaitDialog(AbstractActivity activity) {
        // Taken inside the synchronized method as well, because the posted dialog runnables use
        // only this lock and not the class monitor.
        WAITDIALOGLOCK.lock();
        try {
            // Allows one spinner at a time: one that is already showing is kept, so repeated calls
            // add nothing.
            if (waitDialog == null || !waitDialog.isShowing()) {
                // The spinner belongs to the given activity, wrapped in Const.THEME_DIALOG.
                waitDialog = new ProgressDialog(new ContextThemeWrapper(activity, Const.THEME_DIALOG));
                waitDialog.setMessage(activity.getText(R.string.str_now_loading));
                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Back cannot cancel the spinner; only dismissWaitDialog closes it.
                waitDialog.setCancelable(false);
                waitDialog.show();
            }
        } finally {
            WAITDIALOGLOCK.unlock();
        }
    }

    /**
     * WaitDialog閉じる
     */
    private static final synchronized void dismissWaitDialog() {
        WAITDIALOGLOCK.lock();
        try {
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
                // Cleared after dismissal, so the next showWaitDialog builds a new spinner for
                // whichever activity is then current.
                waitDialog = null;
            }
        } finally {
            WAITDIALOGLOCK.unlock();
        }
    }

    /**
     * Guarded only by WAITDIALOGLOCK, not the class monitor; the posted dialog runnables call it
     * while already holding that lock, which works because a ReentrantLock can be locked again by
     * the same thread.
     */
    public static final void dismissAlertDialog(Context context) {
        WAITDIALOGLOCK.lock();
        try {
            final AbstractActivity activity = (AbstractActivity) context;
            AlertDialog dialog = activity.getAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // Clearing the stored reference lets the next dialog method show a new alert
                // instead of returning early.
                activity.setAlertDialog(null);
            }
        } finally {
            WAITDIALOGLOCK.unlock();
        }
    }
}
