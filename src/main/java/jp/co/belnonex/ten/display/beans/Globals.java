/*
 * Application subclass holding process-wide state: the AppStat that MainActivity.onResume reads to
 * finish, restart or continue, and a password. onCreate installs a default uncaught-exception
 * handler that logs the throwable, schedules MainActivity to start again 100 ms later through
 * AlarmManager, then kills the process.
 */
package jp.co.belnonex.ten.display.beans;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import jp.co.belnonex.ten.display.activity.MainActivity;

/**
 * グローバル処理用のクラスです。
 */
public final class Globals extends Application {

	// アプリケーション状態
	private AppStat stat = AppStat.CONTINUE;
	// 本体のパスワード
	private String password = null;

	public AppStat getStat() {
		return this.stat;
	}

	public void setStat(AppStat stat) {
		this.stat = stat;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The previous default handler is captured before replacement so the new one can forward
		// to it.
		Thread.UncaughtExceptionHandler exhandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			// Volatile flag so a second crash, even on another thread, returns at once instead of
			// repeating the restart.
			private volatile boolean mCrashing = false;

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				if (this.mCrashing) {
					return;
				}
				this.mCrashing = true;
				try {
					// String.valueOf turns a null message into the text "null" instead of failing.
					Log.e(Globals.this.getClass().getSimpleName(), String.valueOf(ex.getMessage()));
					for (StackTraceElement frame : ex.getStackTrace()) {
						Log.e(Globals.this.getClass().getSimpleName(), frame.toString());
					}
				} catch (Exception e) {
					// ログ出力の失敗は無視する
				}

				// 100ミリ秒後にアプリを再起動する
				Intent i = new Intent(Globals.this, MainActivity.class);
				// FLAG_CANCEL_CURRENT replaces any pending intent with request code 1 before the
				// new one is made.
				PendingIntent pi = PendingIntent.getActivity(Globals.this, 1, i, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
				// RTC uses wall-clock time and does not wake a sleeping device.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);
				// 現行のアプリを終了する
				android.os.Process.killProcess(android.os.Process.myPid());
				exhandler.uncaughtException(thread, ex);
			}
		});
	}

	/**
	 * アプリケーション状態を表す列挙型です。 Activityに対して終了処理や再起動処理などの要求を送る場合に使用されます。
	 * 
	 * @see Globals
	 */
	public static enum AppStat {
		/**
		 * アプリを終了する
		 */
		FINISH,
		/**
		 * 現状のアプリを継続する
		 */
		CONTINUE,
		/**
		 * DRとの切断処理を行い、後処理を行う
		 */
		RESTART,
		/**
		 * 状態を継続に戻す
		 */
		RESTART_SIMPLE
	}
}
