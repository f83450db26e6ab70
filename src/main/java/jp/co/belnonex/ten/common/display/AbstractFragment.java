/*
 * Base fragment that gives every screen the same contract with its activity. The layout comes from
 * getFragmentId, and initialize runs on every start. Data moves through Serializable extras: it is
 * read from the fragment arguments or the activity intent, returned through the activity result,
 * or received through onResult. Two non-cancelable ProgressDialogs, one for waiting and one for
 * saving, share a single lock. A Handler loop calls runWaitProgressUpdate every 500 ms while the
 * progress-bar dialog is up. onDestroy dismisses both dialogs and stops that loop.
 */
package jp.co.belnonex.ten.common.display;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.beans.IExtraValue;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.utils.Const;

/**
 * 各FragmentクラスとActivityクラス間でIF統一を図る様なFragmentクラスの基底クラス
 */
public abstract class AbstractFragment extends Fragment {
	/** Progressバーの最大値 */
	public static final int PROGRESS_MAX= 100;

	/**
	 * Set only by onResult when the request code matches. It is read by getResultData and cleared
	 * by removeResultData and onDestroy.
	 */
	private Intent				resultValue= null;						// onResultで受け取ったデータ
	/**
	 * One lock serves both dialogs, so showing or dismissing either one is serialized against the
	 * other.
	 */
	private final ReentrantLock	waitDialogLock= new ReentrantLock();	// プログレスダイアログ操作の排他制御用ロックオブジェクト
	private ProgressDialog		waitDialog= null;						// 待機中ダイアログ
	private ProgressDialog		saveDialog= null;						// 設定保存中ダイアログ
	/**
	 * Bound to the looper of the thread that builds the fragment. It carries only the 500 ms
	 * progress loop, so removing all of its callbacks stops that loop.
	 */
	private final Handler		waitProgressUpdatehandler= new Handler();


	/**
	 * 各サブクラスにて、自身に相当するFragmentのIDを返す<br>
	 * Fragmentクラス宣言を行う時に、あらかじめ設定しておく
	 * @return myフラグメントのID
	 */
	public abstract int getFragmentId();

	/**
	 * プログレスバーダイアログ表示中に500ミリ秒毎に呼び出される処理<br>
	 * 各サブクラスにて必要な場合のみオーバーライドする
	 */
	protected void runWaitProgressUpdate() {}

	/**
	 * 各サブクラスにて、onStart時の初期化処理を行う
	 */
	protected abstract void initialize();


	/**
	 * 他Fragmentからの遷移時にresultDataをセット<br>
	 * 自画面IDと受信データのフラグメントIDを比較し、一致しない場合には、自身の情報には影響を与えない<br>
	 * @param requestCode リクエストコード
	 * @param resultCode リザルトコード
	 * @param data データ
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {
		// 自身に対するレスポンスが返却された場合のみ、通常の引き渡し処理を行う
		if ((short)getFragmentId() == (short)requestCode) {
			// Only the low 16 bits are compared: an id of 0x10005 and a request code of 5 both
			// become short 5 and match. A non-matching call leaves any earlier result in place.
			resultValue= data;
		}
	}

	/**
	 * 自身に引き渡されたIntent内の本Fragmentが受け渡したいデータを取得する
	 * @param name データのキー文字列
	 * @param cls クラステンプレート
	 * @param <T> クラステンプレートの型
	 * @return 取得したいデータの内容
	 */
	public final <T extends IExtraValue> T getExtraValue(String name, Class<T> cls) {
		// Fragmentの引数に無い場合は、呼び出し元ActivityのIntentから取得する
		Bundle		extras= getArguments();
		// Fragment arguments win. The activity intent is checked only when the arguments are
		// missing or lack the key.
		Serializable ex= (extras != null) ? extras.getSerializable(name) : null;
		if (ex == null) {
			ex= getActivity().getIntent().getSerializableExtra(name);
		}
		// Null when neither source has the key. A stored value of another type makes cls.cast
		// throw ClassCastException.
		return (ex != null) ? cls.cast(ex) : null;
	}

	/**
	 * 本フラグメントが受け渡すデータをActivityの結果としてセットする
	 * @param data 受け渡したいデータ内容
	 */
	public final void setResultData(IExtraValue data) {
		// The key is the value's own name, so the reader must ask for data.getName(). A null data
		// throws NullPointerException before any result is set.
		Intent intent= new Intent();
		intent.putExtra(data.getName(), data);
		// Each call replaces the activity's previous result with a new Intent holding just this
		// one extra.
		getActivity().setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * {@link #onResult(int, int, Intent)}で受け取ったデータを取得する
	 * @param name データのキー文字列
	 * @param cls クラステンプレート
	 * @param <T> クラステンプレートの型
	 * @return 取得したいデータの内容
	 */
	public final <T extends IExtraValue> T getResultData(String name, Class<T> cls) {
		// Null when nothing was received. A missing key also yields null, because cast(null)
		// returns null.
		return (resultValue != null) ? cls.cast(resultValue.getSerializableExtra(name)) : null;
	}

	/**
	 * {@link #onResult(int, int, Intent)}で受け取ったデータをクリア
	 */
	public final void removeResultData() {
		resultValue= null;
	}


	/*********************************************
	 * Aandroid APIオーバーライドメソッド
	 *********************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment id doubles as the layout resource id, so subclasses must return a layout id
		// from getFragmentId.
		return inflater.inflate(getFragmentId(), container, false);
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Runs on every start, including return from the background, so subclass initialize must
		// tolerate repeated calls.
		initialize();
	}

	@Override
	public void onDestroy() {
		// Dialogs are closed and handler callbacks removed before super.onDestroy, so no progress
		// callback reaches a destroyed fragment.
		resultValue= null;
		// 表示中の待機中・設定保存中ダイアログを閉じる
		dismissWaitDialog();
		dismissSaveDialog();
		waitDialog= null;
		waitProgressUpdatehandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	/*********************************************
	 * プログレスダイアログ操作群
	 *********************************************/
	/**
	 * 指定の形態でプログレスダイアログを表示する
	 * @param okListener プログレス動作時の「OK」押下時の動作を定めたインタフェース
	 * @param cancelListener プログレス動作時の「Cancel」押下時の動作を定めたインタフェース
	 * @param progressStyle プログレスの形態
	 */
	private void showWaitDialog(android.content.DialogInterface.OnClickListener okListener,
			android.content.DialogInterface.OnClickListener cancelListener, int progressStyle) {
		waitDialogLock.lock();
		try{
			// A second call while the dialog is showing does nothing, and the first dialog keeps
			// its style and buttons.
			if (waitDialog== null || !waitDialog.isShowing()) {
				// Drops any loop left from an earlier dialog before building a new one.
				waitProgressUpdatehandler.removeCallbacksAndMessages(null);
				waitDialog= new ProgressDialog(new ContextThemeWrapper(getActivity(), Const.THEME_DIALOG));
				waitDialog.setMessage(getText(R.string.str_now_loading));
		        waitDialog.setProgressStyle(progressStyle);
				// Null formats hide the "n/max" and percent text, leaving only the bar.
				waitDialog.setProgressNumberFormat(null);
				waitDialog.setProgressPercentFormat(null);
		        // Back and outside touches cannot close it. Only its buttons or dismissWaitDialog
		        // can.
		        waitDialog.setCancelable(false);
		        if (okListener != null) {
		        	waitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.str_ok), okListener);
		        }
		        if (cancelListener != null) {
		        	waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.str_cancel), cancelListener);
		        }
				waitDialog.show();
				// Starts at 0 with max clamped to 1, so the bar begins empty even before the
				// subclass sets a real maximum.
				setWaitProgressValue(0, 0);
			}
		}
		finally {
			waitDialogLock.unlock();
		}
	}

	/**
	 * プログレスダイアログを表示する<br>
	 * {@link #showWaitDialog()}との違いは、
	 * ProgressBarとしての動作をさせる前提の位置づけとなる。
	 * @param okListener プログレス動作時の「OK」押下時の動作を定めたインタフェース
	 * @param cancelListener プログレス動作時の「Cancel」押下時の動作を定めたインタフェース
	 */
	protected final void showWaitProgressBarDialog(android.content.DialogInterface.OnClickListener okListener,
			android.content.DialogInterface.OnClickListener cancelListener) {
		// Runs under the lock. The loop below starts only if a dialog actually ended up showing.
		showWaitDialog(okListener, cancelListener, ProgressDialog.STYLE_HORIZONTAL);
	    // プログレス値更新処理（500msec毎に更新）
		if(waitDialog!= null && waitDialog.isShowing()) {
		    // A dialog already showing keeps one update loop: the earlier loop is removed first.
		    waitProgressUpdatehandler.removeCallbacksAndMessages(null);
		    // The first run is immediate, and each run reposts itself 500 ms later. The chain ends
		    // only when dismissWaitDialog, onDestroy or a later show removes the handler's
		    // callbacks.
		    waitProgressUpdatehandler.post(new Runnable() {
			    @Override
			    public void run() {
				    runWaitProgressUpdate();
				    waitProgressUpdatehandler.postDelayed(this, 500);
			    }
			});
		}
	}

	/**
	 * プログレスダイアログを表示する<br>
	 * {@link #showWaitProgressBarDialog(android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnClickListener)}との違いは、
	 * ProgressBarとしての動作をさせない前提の位置づけとなる。
	 */
	protected final void showWaitDialog() {
		// プログレス動作が不要なDialog表示
		showWaitDialog(null, null, ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * 表示中のプログレスダイアログをクローズする<br>
	 * {@link #showWaitDialog()}、{@link #showWaitProgressBarDialog(android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnClickListener)}ともに同職務とする。
	 */
	protected final void dismissWaitDialog() {
		waitDialogLock.lock();
		try {
			// A dialog that was never shown, or is already gone, is ignored. Otherwise the update
			// loop stops before the dialog closes.
			if (waitDialog!= null && waitDialog.isShowing()) {
				waitProgressUpdatehandler.removeCallbacksAndMessages(null);
				waitDialog.dismiss();
				waitDialog= null;
			}
		}
		finally {
			waitDialogLock.unlock();
		}
	}

	/**
	 * プログレス動作時の進捗を更新する
	 * @param max 最大値
	 * @param value プログレス動作進捗（0～）最大値を上回る場合は指定しないことをルールとする<br>
	 * 								（可能な限り、最大値は{@link #PROGRESS_MAX}とする形とすることが望ましい）
	 */
	protected final void setWaitProgressValue(final int max, int value) {
		if (waitDialog != null) {
			// Max is kept at 1 or more, so max 0 becomes 1. The call is not under the lock and
			// does nothing when no wait dialog exists.
			waitDialog.setMax(Math.max(max, 1));
			waitDialog.setProgress(value);
		}
	}

	/**
	 * 設定保存画面を表示する
	 * @param okListener プログレス動作時の[OK]押下時の動作を定めたインタフェース
	 * @param cancelListener プログレス動作時の[Cancel]押下時の動作を定めたインタフェース
	 */
	protected final void showSaveDialog(android.content.DialogInterface.OnClickListener okListener,
			android.content.DialogInterface.OnClickListener cancelListener) {
		waitDialogLock.lock();
		try{
			// Same single-instance rule as the wait dialog, but with a spinner and no progress
			// loop.
			if (saveDialog == null || !saveDialog.isShowing()) {
				saveDialog= new ProgressDialog(new ContextThemeWrapper(getActivity(), Const.THEME_DIALOG));
				saveDialog.setMessage(getText(R.string.str_saving_setting));
		 		saveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				saveDialog.setCancelable(false);
		        if (okListener != null) {
		        	saveDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.str_ok), okListener);
		        }
		        if (cancelListener != null) {
		        	saveDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.str_cancel), cancelListener);
		        }
				saveDialog.show();
			}
		}
		finally {
			waitDialogLock.unlock();
		}
	}

	/**
	 * 設定保存画面を表示する
	 */
	protected final void showSaveDialog() {
		// With no listeners the dialog has no buttons, so it stays up until dismissSaveDialog is
		// called.
		showSaveDialog(null, null);
	}

	/**
	 * 設定保存画面をクローズする
	 */
	protected final void dismissSaveDialog() {
		waitDialogLock.lock();
		try {
			// The reference is cleared only after a visible dialog is dismissed.
			if (saveDialog != null && saveDialog.isShowing()) {
				saveDialog.dismiss();
				saveDialog= null;
			}
		}
		finally {
			waitDialogLock.unlock();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BUTTON_NEGATIVE (-2) marks the caller's choice to quit. The app state is set to FINISH
		// before the activity closes.
		if (resultCode == DialogInterface.BUTTON_NEGATIVE) {
			// アプリを終了する
			((Globals)getActivity().getApplication()).setStat(Globals.AppStat.FINISH);
			getActivity().finish();
		} else {
			// WiFi設定画面を開く
			((AbstractActivity)getActivity()).openSettingsWifi();
		}
	}


	/**
	 * 各サブクラスにてバックキー押下時の処理を定める
	 * @param event バックキー押下時のKeyEvent
	 * @return 処理結果
	 */
	public abstract boolean onKeyEventBack(KeyEvent event);

}
