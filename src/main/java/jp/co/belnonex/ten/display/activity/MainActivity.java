/*
 * Runs the connect (start) screen: on first initialize it empties the app root directory one level
 * deep and creates the settings DAO, and each onResume loads or seeds the stored settings and then
 * routes on the Globals application state. onResume dereferences dao, so it relies on initialize
 * having run first. FINISH closes the task; RESTART disconnects, stops keep-alive and, after 13500
 * ms on the main looper, calls postProc and initBackProcess. Otherwise the stored flags and the
 * Dcv012 result decide whether Dcv013Activity or Dcv012Activity is opened. The password cached in
 * onResume is later sent by onConnectionComplete. onDestroy cancels the pending delayed task and
 * disconnects.
 */
package jp.co.belnonex.ten.display.activity;

import android.Manifest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.io.File;
import java.util.TimeZone;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv012ExtraValue;
import jp.co.belnonex.ten.display.fragments.MainFragment;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;

/**
 * このクラスは接続画面（初期画面）でのイベントを処理します。<br/>
 * 接続の結果に応じて次画面への遷移を行います。
 */
public final class MainActivity extends AbstractActivity {

	// 切断完了の待ち時間（ミリ秒）
	private static final int WAIT_INITIALIZE_TIMER = 13500;

	// 切断完了の待ち合わせ用ハンドラ
	private final Handler handler = new Handler(Looper.getMainLooper());

	// 初期化が完了しているかどうか
	private boolean initialized = false;

	// 本体のアプリ設定DAO
	private AppSettingDao dao = null;

	// 機器認証パスワード
	private String password = null;

	/**
	 * 初期化処理
	 */
	@Override
	protected void initialize() {
		// Guards the cleanup and DAO creation so they run once per instance even if initialize is
		// called again.
		if (!this.initialized) {
			// デフォルトフォントを設定
			CommonUtils.setDefaultFont(this);
			// ルートに存在する不要なファイル等をすべて削除する。
			File[] files = new File(getAppRootPath()).listFiles();
			// listFiles returns null when the path is not a directory or cannot be read, so the
			// loop is skipped in that case.
			if (files != null) {
				for (File file : files) {
					// Only entries directly inside a subdirectory are deleted; deeper nesting is
					// not walked.
					if (file.isDirectory()) {
						File[] innerFiles = file.listFiles();
						if (innerFiles != null) {
							for (File innerFile : innerFiles) {
								innerFile.delete();
							}
						}
					}
					// File.delete removes a directory only when it is empty, so it runs after the
					// inner entries are deleted; its result is not checked.
					file.delete();
				}
			}
			// アプリ設定DAO生成
			this.dao = new AppSettingDao(this);
			// 初期化しました。
			this.initialized = true;
		}
	}

	/**
	 * Fragmentを生成します。
	 * 
	 * @return Fragment
	 */
	@Override
	protected AbstractFragment createFragment() {
		return MainFragment.getInstance();
	}

	/**
	 * メニューIDを取得します。<br>
	 * サブクラスでMenu（オプションメニュー）を有効にしたい場合はこのメソッドをオーバライドし、 表示対象のメニューIDを返却してください。
	 * 
	 * @return Fragmentに表示するメニューID (表示しない場合は0)
	 */
	@Override
	protected int getMenuId() {
		return R.menu.dcv_none;
	}

	/**
	 * アクティビティ画面のレイアウトリソースIDを返します。 サブクラスでかならずフラグメントのレイアウトIDを返却してください。
	 * 
	 * @return Fragmentのレイアウトリソースid
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	/**
	 * 表示時処理
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 起動処理で必要な権限を取得出来ていなければ処理を終了する
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			if (!verifyPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				return;
			}
		}
		if (!verifyPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			return;
		}

		// Both flags start false, so on a first run with no stored settings the license branch
		// below always opens Dcv013Activity.
		boolean undispLicense = false;
		boolean undispHowTo = false;
		{
			// アプリの設定情報をDBより取得
			AppSettingEntity appSettingEntity = this.dao.select();
			// DBにデータが存在しなければ初期値設定
			if (appSettingEntity == null) {
				// First run seeds every field from SettingProperties with automatic timezone off;
				// DateTimeBuilder's timezone is not set on this path.
				appSettingEntity = new AppSettingEntity();
				appSettingEntity.setPassword(SettingProperties.getInstance().getString("default_password"));
				appSettingEntity.setSpeedUnit(SettingProperties.getInstance().getInteger("default_speed_unit"));
				appSettingEntity.setRequestListDatetime(
						SettingProperties.getInstance().getLong("default_req_list_datetime"));
				appSettingEntity.setTimezone(SettingProperties.getInstance().getString("default_timezone"));
				appSettingEntity.setTimezoneAuto(false);
				// デフォルトのアプリ設定を登録
				this.dao.insert(appSettingEntity);
			} else {
				// 自動タイムゾーンが有効かどうか判定
				if (appSettingEntity.getTimezoneAuto()) {
					// 本体のタイムゾーンを取得してDBを更新
					this.dao.updateTimezone(TimeZone.getDefault().getID());
					// Rebuilding the zone from the default ID gives the same zone that was just
					// written to the database.
					TimeZone timeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
					DateTimeBuilder.getInstance().setTimeZone(timeZone);
				} else {
					// TimeZone.getTimeZone returns GMT for an ID it does not recognise.
					TimeZone timeZone = TimeZone.getTimeZone(appSettingEntity.getTimezone());
					DateTimeBuilder.getInstance().setTimeZone(timeZone);
				}
				undispHowTo = appSettingEntity.getUndispHowTo();
				undispLicense = appSettingEntity.getUndispLicense();
			}
			// Cached for onConnectionComplete; it stays at its earlier value if a permission check
			// returned first.
			this.password = appSettingEntity.getPassword();
		}

		{
			// アプリ制御
			Globals globalVal = (Globals) getApplication();
			if (globalVal.getStat() == Globals.AppStat.FINISH) {
				// アプリを終了する
				ActivityCompat.finishAffinity(this);
			} else if (globalVal.getStat() == Globals.AppStat.RESTART) {
				// 切断処理を行う
				ConnectDR.disconnect(1);
				// Keep-Aliveを停止する
				super.stopKeepAlive();
				// 切断完了を待つ
				// The wait is posted on the main looper, so the UI thread keeps running; the back
				// process starts only after it, as it did after a blocking wait.
				this.handler.postDelayed(new Runnable() {
					// Runs on the main thread after WAIT_INITIALIZE_TIMER ms; onDestroy removes it
					// if the activity goes away first.
					@Override
					public void run() {
						// 後処理を行う
						MainActivity.this.postProc();
						// 戻るボタンイベントの初期化
						MainActivity.this.initBackProcess();
					}
				}, WAIT_INITIALIZE_TIMER);
				// Returning here skips the initBackProcess call at the end, which the delayed task
				// makes instead.
				return;
			} else if (globalVal.getStat() == Globals.AppStat.RESTART_SIMPLE) {
				// Resets the state and falls through to initBackProcess without the license or
				// how-to checks.
				globalVal.setStat(Globals.AppStat.CONTINUE);
			} else {
				// 免責事項未同意の場合
				if (!undispLicense) {
					// 免責事項画面へ遷移
					this.moveActivity(Dcv013Activity.class);
					return;
				} else {
					// 操作方法画面の復帰判定
					{
						// The result left by the Dcv012 screen is read and then cleared, so a
						// later onResume does not apply it again.
						Dcv012ExtraValue dcv012Value = this.getFragment().getResultData(
								"EXTRA_VALUE_Dcv012Fragment", Dcv012ExtraValue.class);
						this.getFragment().removeResultData();
						// A null result means no return from that screen, so the stored
						// undispHowTo flag decides.
						if (dcv012Value != null) {
							undispHowTo = dcv012Value.isChecked();
							// アプリの設定情報をDB上で更新
							this.dao.updateDispHowTo(undispHowTo);
						}
					}
					// 操作方法画面
					if (!undispHowTo) {
						// 操作方法画面へ遷移
						this.moveActivity(Dcv012Activity.class, null, this.getFragment().getFragmentId());
						return;
					}

				}
			}
		}
		// 戻るボタンイベントの初期化
		super.initBackProcess();
	}

	/**
	 * 非表示時処理
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 破棄処理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 切断完了の待ち合わせを止める
		this.handler.removeCallbacksAndMessages(null);
		// 定期接続を止める
		super.stopKeepAlive();
		// DRと接続している場合
		if (ConnectDR.isConnected()) {
			// 切断に失敗すれば後処理を行う
			if (ConnectDR.disconnect(0) != 0) {
				// postProc runs here only when disconnect returns a nonzero code; a zero return
				// skips it.
				super.postProc();
			}
		} else {
			super.postProc();
		}
		// メンバ変数を破棄
		this.password = null;
		this.dao = null;
	}

	/**
	 * Delegates to the superclass; final prevents further overriding.
	 */
	@Override
	public final void startKeepAlive() {
		super.startKeepAlive();
	}

	/**
	 * Ignored while the password dialog is open; if already connected it opens Dcv000Activity,
	 * otherwise it asks the fragment to connect to the given component with the cached password.
	 */
	@Override
	public void onConnectionComplete(String deliveryComponentId) {
		// パスワード確認ダイアログ表示中の場合は処理しない
		if (((MainFragment) this.getFragment()).isOpenConfirmPassword()) {
			return;
		}
		// DRと接続済みの場合
		if (ConnectDR.isConnected()) {
			Log.d(MainActivity.this.getClass().getSimpleName(), "onConnectionComplete moveActivity");
			// Dcv000Activityへ遷移
			this.moveActivity(Dcv000Activity.class);
		} else {
			Log.d(MainActivity.this.getClass().getSimpleName(), "onConnectionComplete 保持しているパスワードを送信");
			// 保持しているパスワードで接続を要求する
			((MainFragment) this.getFragment()).requestConnect(deliveryComponentId, this.password);
		}
	}
}
