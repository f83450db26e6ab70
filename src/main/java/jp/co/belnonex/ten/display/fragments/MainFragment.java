/*
 * Drives the connection handshake that starts from the password dialog and ends on the next
 * screen. A password from the dialog returns through onActivityResult, which resolves the host
 * address and calls requestConnect. requestConnect shows a wait dialog, stores the password in
 * Globals and starts ConnectDR with this fragment as its callback. ConnectDR answers through
 * onResult or onError, which close the wait dialog and then take one of three paths: move to the
 * next activity and start keep-alive, reopen the password dialog, or show a reconnect dialog. That
 * dialog's buttons either retry with the stored password or finish the app.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv000DialogExtraValue;

/**
 * メインフラグメントクラス
 *
 */
public final class MainFragment extends AbstractFragment implements ConnectDR.ConnectCallbackHandler {

	/**
	 * 接続シーケンスの要求結果のステータス
	 */
	private final static class ConnectResult {
		/** IPアドレスが不正 */
		public final static int NG_IPADDRESS = -1;
		/** ポートが不正 */
		public final static int NG_CONNECT_PORT = -2;
		/** コールバックが不正 */
		public final static int NG_UNSET_CALLBACK = -3;
		/** 送信用メッセージの生成に失敗 */
		public final static int NG_GENERATION_TRANSMIT_MESSAGE = -4;
	}

	/** 応答電文：パスワード不一致 */
	private static final byte RESPONSE_VALUE_PASSWORD_MISMATCH = (byte) 0xf3;

	/** インスタンス */
	private final static MainFragment INSTANCE = new MainFragment();
	/** 画面の最大桁数 */
	private final static int MAX_LENGTH = 17;
	/** Activityインスタンス */
	private MainActivity activity = null;
	/** パスワード再入力ダイアログを表示しているか */
	private boolean isOpenConfirmPassword = false;

	/**
	 * インスタンス取得
	 * @return インスタンス
	 */
	public final static MainFragment getInstance() {
		// The same instance, created when the class loads, is returned on every call, so the
		// activity reference and the password-dialog flag it holds carry over between uses.
		return INSTANCE;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.belnonex.ten.common.display.AbstractFragment#getFragmentId()
	 */
	@Override
	public int getFragmentId() {
	    return R.layout.fragment_main;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.belnonex.ten.common.display.AbstractFragment#initialize()
	 */
	@Override
	protected void initialize() {
		// ActivityのState更新
		activity = (MainActivity)this.getActivity();
		// コールバックインスタンスのセット
		ConnectDR.setConnectCallbackHandler(this);
	}

	/*
	 * (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// DialogInterface.BUTTON_NEGATIVE is compared against resultCode, so that code from any
		// request means quit; every other code is treated as the send path.
		if (resultCode == DialogInterface.BUTTON_NEGATIVE) {
			// [終了]ボタンが押下された場合
			final Globals application = (Globals) this.getActivity().getApplication();
			// パスワード再入力ダイアログを閉じる
			this.isOpenConfirmPassword = false;
			// 強制終了状態に遷移
			application.setStat(Globals.AppStat.FINISH);
			this.activity.finish();

		} else {
			// [送信]ボタンが押下された場合
			if (requestCode != Dcv000DialogFragment.REQUEST_CODE) {
				// A result from any request other than the password dialog opens the Wi-Fi
				// settings screen instead of connecting.
				this.activity.openSettingsWifi();

			} else {
				// フラグメントの戻り値を取得
				final Dcv000DialogExtraValue retVal = (Dcv000DialogExtraValue) intent
						.getSerializableExtra("EXTRA_VALUE_Dcv000DialogFragment");
				// The dialog's result is read from the intent extra, so this branch needs both the
				// intent and that extra to be present.
				final String password = retVal.getPassword();
				// Passwords of MAX_LENGTH (17) characters or more reopen the dialog instead of
				// connecting: a 16-character password goes on to requestConnect, a 17-character
				// one does not.
				if (password.length() >= MAX_LENGTH) {
					openDialogConfirmPassword();
				} else {
					final String address;
					// The debug-mode setting switches to a fixed address from the settings file;
					// the reconnect button in showAlertReconnectDialog picks the address the same
					// way.
					if (SettingProperties.getInstance().getBoolean("application.mode.debug")) {
						address = SettingProperties.getInstance().getString("application.localhost");
					} else {
						// HostAddressを取得
						address = WiFiDirectReceiver.getInstance().getHostAddress();
					}
					requestConnect(address, password);
				}

			}
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(getActivity().getClass().getSimpleName(), "onResume Start ");
		do {
			final Globals application = (Globals) this.getActivity().getApplication();
			// Only a RESTART state schedules anything; for any other state the break also skips
			// the end log line.
			if (application.getStat() != Globals.AppStat.RESTART) {
				break;
			}

			// 10s待機する
			// The state moves to CONTINUE 10 seconds later on the main looper, so the UI thread
			// is not blocked while it waits.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					application.setStat(Globals.AppStat.CONTINUE);
				}
			}, 10000L);

			// On the RESTART path the end log is written right after the delayed task is posted,
			// well before it runs.
			Log.i(getActivity().getClass().getSimpleName(), "onResume End ");

		} while (false);
	}

	/**
	 * パスワード再入力ダイアログ生成
	 */
	public void openDialogConfirmPassword() {
		final FragmentManager fm = this.getFragmentManager();
		final Dcv000DialogFragment dialog = new Dcv000DialogFragment();
		if (dialog.getTargetFragment() != null) {
			dialog.dismiss();
		}
		// フラグメント情報をセット
		this.isOpenConfirmPassword = true;
		// The target fragment and REQUEST_CODE route the dialog's result back to this fragment's
		// onActivityResult, where the REQUEST_CODE check selects the password branch.
		dialog.setTargetFragment(this, Dcv000DialogFragment.REQUEST_CODE);
		dialog.show(fm, dialog.getClass().getSimpleName());
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.belnonex.ten.api.functions.ConnectDR.ConnectCallbackHandler#onResult(jp.co.belnonex.ten.api.beans.ResultInt)
	 */
	public void onResult(final ResultInt result) {
		Log.i("ConnectDR", "result = " + result);

		// 1s待機する
		try {
			// The calling thread waits one second before the wait dialog is closed and the result
			// is acted on.
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			Log.i("ConnectDR", "wait error...", e);
		}
		// 通信中ダイアログを閉じる
		this.dismissWaitDialog();
		// パスワード再入力ダイアログを閉じる
		this.isOpenConfirmPassword = false;

		// The response byte is screened first, and a failing byte has already shown a reconnect
		// dialog. Bytes that pass, other than 0 and RESPONSE_VALUE_PASSWORD_MISMATCH, do nothing
		// further.
		if (checkResponseRequestConnectResultCode(result.byteValue())) {
			// On success the next activity starts and keep-alive monitoring begins. The password
			// that requestConnect stored in Globals is then written to the database.
			if (result.byteValue() == 0) {
				// 接続成功

				// 次画面に遷移
				this.activity.moveActivity(Dcv000Activity.class);

				// DR通信の状態監視を開始
				this.activity.startKeepAlive();

				// パスワードを保存
				this.saveNewPassword();

			} else if (result.byteValue() == RESPONSE_VALUE_PASSWORD_MISMATCH) {
				// パスワード再入力ダイアログを開く
				openDialogConfirmPassword();
			}
		}

	}

	/**
	 * 新しいパスワードをDBに保存する
	 */
	private void saveNewPassword() {
		// Globalsに設定されているパスワードを取得
		final Globals application = (Globals) this.getActivity().getApplication();

		// パスワードを保存する
		new AppSettingDao(this.activity).updatePassword(application.getPassword());
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.belnonex.ten.api.functions.ConnectDR.ConnectCallbackHandler#onError(jp.co.belnonex.ten.api.constants.ErrorCode, java.lang.String, java.lang.Throwable)
	 */
	public void onError(final ErrorCode errorCode, final String message, final Throwable throwable) {
		// 通信中ダイアログを閉じる
		this.dismissWaitDialog();

		// The reconnect dialog is only posted here, not shown, and ConnectDR.destroy follows in
		// this same call.
		handlingError(errorCode, message, throwable);

		// ソケットの解放
		ConnectDR.destroy();
	}

	/**
	 * パスワード再入力ダイアログを開いているかどうかを取得する
	 *
	 * @return パスワード再入力ダイアログを開いているか
	 */
	public boolean isOpenConfirmPassword() {
		return this.isOpenConfirmPassword;
	}

	/**
	 * DR接続シーケンスの実行
	 * @param address アドレス
	 * @param password パスワード
	 */
	public void requestConnect(final String address, final String password) {
		// ダイアログの表示
		showWaitDialog();

		// 設定ファイルの情報を取得
		final SettingProperties prop = SettingProperties.getInstance();

		// Ports come from the settings keys socket_port1 and socket_port2; the codes ConnectResult
		// lists, such as NG_CONNECT_PORT for a bad port, come back from connect below.
		final int portNo1 = prop.getInteger("socket_port1");
		final int portNo2 = prop.getInteger("socket_port2");
		final String root = this.activity.getAppRootPath();

		// 構造体にセット
		final ConnectRequest connectRequest = new ConnectRequest();
		connectRequest.setAddress(address);
		connectRequest.setPortNo1(portNo1);
		connectRequest.setPortNo2(portNo2);
		connectRequest.setRootPath(root);
		connectRequest.setPassword(password);

		final Globals application = (Globals) this.getActivity().getApplication();
		// The password is kept in Globals before connecting because saveNewPassword and the
		// reconnect button both read it from there, not from the request.
		application.setPassword(password);

		// コールバックインスタンスのセット
		ConnectDR.setConnectCallbackHandler(this);

		// DR側の接続シーケンス実行
		final int connectResult = ConnectDR.connect(connectRequest);

		// On any of the four failure codes the wait dialog is closed here; on any other code it
		// stays open until onResult or onError closes it.
		if (!checkConnectResultCode(connectResult)) {
			// ダイアログのクローズ
			dismissWaitDialog();
		}
	}

	/**
	 * 接続シーケンスの実行結果
	 * @param resultCode エラーコード
	 * @return ステータス（true：成功した）
	 */
	private boolean checkConnectResultCode(final int resultCode) {
		boolean result = true;
		// エラーコードのチェック
		String errMessage = this.activity.getString(R.string.dcv000_dialog_msg_fail_send_password);

		// Only the four ConnectResult codes (-1 to -4) count as failure; any other value returns
		// true, including other negative numbers. Example: -3 returns false and shows the
		// reconnect dialog with the send-password failure message, while 0 returns true and shows
		// nothing.
		switch (resultCode) {
		case ConnectResult.NG_GENERATION_TRANSMIT_MESSAGE:
			// 送信用メッセージの生成に失敗
		case ConnectResult.NG_CONNECT_PORT:
			// ポートが不正
		case ConnectResult.NG_UNSET_CALLBACK:
			// コールバックが不正
		case ConnectResult.NG_IPADDRESS:
			// IPアドレスが不正
			result = false;
			break;
		}
		if (!result) {
			showAlertReconnectDialog(null, errMessage);
		}

		return result;
	}

	/**
	 * 応答電文のエラーコード
	 * @param resultCode 応答電文
	 * @return 結果
	 */
	private final boolean checkResponseRequestConnectResultCode(final byte resultCode) {
		// エラーコードのチェック
		boolean result = true;

		String errMessage = this.activity.getString(R.string.dcv000_dialog_msg_fail_send_password);

		// The cases carry (byte) casts because byte is signed. 0x00 and any unlisted byte pass,
		// which lets RESPONSE_VALUE_PASSWORD_MISMATCH through to onResult. 0xfe fails with the
		// str_ng_drive message, and 0xff and 0xf1 fail with the default send-password message.
		switch (resultCode) {
			case 0x00:
				// 接続成功
				break;
			case (byte) 0xfe:
			    errMessage = this.activity.getString(R.string.str_ng_drive);
				result = false;
				break;
			case (byte) 0xff:
				result = false;
				break;
			case (byte) 0xf1:
				result = false;
				break;
			default:
				break;
		}
		if (!result) {
			showAlertReconnectDialog(null, errMessage);
		}

		return result;
	}

	/**
	 * 再接続ダイアログを表示する
	 *
	 * @param title タイトル
	 * @param message 本文
	 */
	private final void showAlertReconnectDialog(final CharSequence title, final CharSequence message) {
		// A Handler on the activity's main looper builds and shows the dialog on the UI thread,
		// whichever thread calls this method.
		Handler handler = new Handler(activity.getMainLooper());

		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = CommonUtils.buildAlertDialog(MainFragment.this.activity)
						.setPositiveButton(MainFragment.this.activity.getText(R.string.str_reconnect),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Reconnect reuses the password that requestConnect last
										// stored in Globals and resolves the address again on each
										// press.
										String password = ((Globals)(MainFragment.this.activity.getApplication()))
												.getPassword();
										String	address;
										if (SettingProperties.getInstance().getBoolean("application.mode.debug")) {
											address = SettingProperties.getInstance().getString(
													"application.localhost");
										} else {
											// HostAddressを取得
											address = WiFiDirectReceiver.getInstance().getHostAddress();
										}

										MainFragment.this.requestConnect(address, password);
									}
								})
						.setNegativeButton(MainFragment.this.activity.getText(R.string.str_quit),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((Globals)(MainFragment.this.activity.getApplication())).setStat(
										Globals.AppStat.FINISH);
								// Quit sets FINISH before finishing the activity, the same steps
								// as the quit result in onActivityResult.
								MainFragment.this.activity.finish();
							}
						});
				// ダイアログの表示
				builder.setCancelable(false);
				// The dialog cannot be dismissed without choosing a button. A null or empty title
				// leaves the title unset, as happens with the null title from
				// checkConnectResultCode.
				if (!TextUtils.isEmpty(title)) {
					builder.setTitle(title);
				}
				builder.setMessage(message);
				builder.show();
			}
		});
	}

	/**
	 * エラー発生時の処理
	 *
	 * @param errCode エラーコード
	 * @param tag 呼び出し元のインスタンス情報
	 * @param t 例外
	 */
	private final void handlingError(final ErrorCode errCode, final String tag, final Throwable t) {
		// The error is logged with its enum name and the caller's tag before the dialog text is
		// chosen.
		Log.w(this.activity.getClass().getSimpleName(), "[" + errCode.name() + "]" + tag, t);

		String title = null;
		String msg = null;
		// Every socket error and ERR_OTHER map to the same connect-error title and message.
		// ERR_SAVE_FILE sets only a title, and any other code leaves both null, so the dialog then
		// shows only its reconnect and quit buttons.
		switch (errCode) {
		case ERR_OTHER:
			title = activity.getString(R.string.str_ng_title_connect_error);
			msg = activity.getString(R.string.str_ng_msg_connect_error);
			break;
		case ERR_SOCKET_ARGUMENT:
			title = activity.getString(R.string.str_ng_title_connect_error);
			msg = activity.getString(R.string.str_ng_msg_connect_error);
			break;
		case ERR_SOCKET_CONNECT:
			title = activity.getString(R.string.str_ng_title_connect_error);
			msg = activity.getString(R.string.str_ng_msg_connect_error);
			break;
		case ERR_SOCKET_NOTBLOCKING:
			title = activity.getString(R.string.str_ng_title_connect_error);
			msg = activity.getString(R.string.str_ng_msg_connect_error);
			break;
		case ERR_SOCKET_STREAM:
			title = activity.getString(R.string.str_ng_title_connect_error);
			msg = activity.getString(R.string.str_ng_msg_connect_error);
			break;
		case ERR_SOCKET_WRITE:
			title = activity.getString(R.string.str_ng_title_connect_error);
			msg = activity.getString(R.string.str_ng_msg_connect_error);
			break;
		case ERR_SOCKET_READ:
			title = activity.getString(R.string.str_ng_title_connect_error);
			msg = activity.getString(R.string.str_ng_msg_connect_error);
			break;
		case ERR_SAVE_FILE:
			title = activity.getString(R.string.str_ng_title_fail_save_file);
			break;
		default:
			break;
		}
		showAlertReconnectDialog(title, msg);
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.belnonex.ten.common.display.AbstractFragment#onKeyEventBack(android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyEventBack(KeyEvent event) {
		// Returns false for every back key event, whatever the event holds.
		return false;
	}

}
