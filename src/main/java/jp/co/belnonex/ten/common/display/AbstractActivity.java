/*
 * Base screen for the app's activities: it hosts one fragment in R.id.container, keeps the screen
 * awake while resumed, and routes back keys, activity results and connection events to that
 * fragment. Subclasses supply the fragment, the layout and menu ids, and an initialize step that
 * onStart runs. They call initBackProcess to register the Wi-Fi Direct receiver and install the
 * keep-alive callback, and startKeepAlive and stopKeepAlive to drive the timer. A lost link
 * reported by the receiver opens a reconnect dialog, while disconnect results and errors from
 * ConnectDR end in postProc, which acts on the app state held in Globals.
 */
package jp.co.belnonex.ten.common.display;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jp.co.belnonex.ten.BuildConfig;
import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.DisconnectResult;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.common.service.AbstractServiceManager;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.api.functions.DriveCondRequest;
import jp.co.belnonex.ten.common.beans.IExtraValue;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.fragments.Dcv001DialogFragment;
import jp.co.belnonex.ten.display.service.DRConnectionKeepAliveTimerService;
import jp.co.belnonex.ten.display.utils.DRCommunicationErrorHandlerUtils;

/**
 * Activity共通処理
 */
public abstract class AbstractActivity extends FragmentActivity implements WiFiDirectReceiver.IWiFiDirectConnectEventHandler, ConnectDR.DisconnectCallbackHandler {

	// Activityで表示するFragment
	private AbstractFragment fragment = null;

	// Alert表示用Dialog
	private AlertDialog alertDialog = null;

	// WiFi接続Receiver
	private final WiFiDirectReceiver receiver = WiFiDirectReceiver.getInstance();
	/** Receiverの登録状態 */
	private boolean isRegistered = false;

	/** Keep Aliveコールバック */
	private final DriveCondRequest.GetDriveCondRequestCallbackHandler callbackKeepAlive = new DriveCondRequest.GetDriveCondRequestCallbackHandler(){

		// Passes the keep-alive status byte to the common result-code check with no custom title
		// or message, using the activity of whichever fragment is current when the callback fires.
		@Override
		public void onResult(final ResultInt result) {
            // Any exception from the check is caught and logged so it does not propagate out of
            // the keep-alive callback.
            try {
                DRCommunicationErrorHandlerUtils.checkResponseResultCode(AbstractActivity.this.fragment.getActivity(), result.byteValue(), null, null, true);
            } catch (Exception e) {
                Log.w(super.getClass().getSimpleName(), e);
            }

        }

        // A failed keep-alive request is handled as a lost link: ConnectDR is destroyed first,
        // then the check runs with status -1 and the connection-error title and message.
        @Override
        public void onError(ErrorCode code, String msg, Throwable e) {
            Log.w(super.getClass().getSimpleName(), msg);
            try {
                ConnectDR.destroy();

                String title = AbstractActivity.this.fragment.getString(R.string.str_ng_title_connect_error);
                String message  = AbstractActivity.this.fragment.getString(R.string.str_ng_msg_connect_error);
                DRCommunicationErrorHandlerUtils.checkResponseResultCode(AbstractActivity.this.fragment.getActivity(), (byte) -1,
                        title, message, true);
            } catch (Exception ex) {
                Log.w(super.getClass().getSimpleName(), ex);
            }
        }
    };

    /** Keep Alive */
    private final DRConnectionKeepAliveTimerService keepAlive = DRConnectionKeepAliveTimerService.getInstance();

    /** 初期化 */
    private boolean isInitialize = false;
	/** KeepAlive使用フラグ */
	private final boolean useKeepAlive;

	/**
	 * コンストラクタ
	 */
	public AbstractActivity(final boolean useKeepAlive) {
		// createFragment runs inside this constructor, before the subclass's own field
		// initializers have run, so implementations must not rely on their instance fields; the
		// fragment exists before onCreate places it in the layout.
		super();

		// フラグメント生成
		this.fragment = this.createFragment();
		this.useKeepAlive = useKeepAlive;
	}
	/**
	 * コンストラクタ(KeepAliveを使用)
	 */
	public AbstractActivity() {
		// The default turns keep-alive on; passing false makes setCallBackKeepAlive,
		// startKeepAlive and stopKeepAlive do nothing.
		this(true);
	}

	/**
	 * WiFiレシーバとKeepAliveの初期化処理
	 */
	protected final void initBackProcess() {
		/** WiFiレシーバの初期化 */
		this.initWiFiDirectReceiver();
		/** KeepAliveの設定 */
		this.setCallBackKeepAlive();
	}

	/**
	 * KeepAliveのコールバック設定を行う
	 */
	protected final void setCallBackKeepAlive() {
		// Skipped when keep-alive is disabled, so this activity never touches the timer's
		// callback.
		if(this.useKeepAlive) {
			keepAlive.setCallback(this.callbackKeepAlive);
		}
	}

	/**
	 * KeepAlive開始
	 */
	protected void startKeepAlive() {
		if(this.useKeepAlive) {
			this.keepAlive.start();
		}
	}

	/**
	 * KeepAlive終了
	 */
	protected void stopKeepAlive() {
		if(this.useKeepAlive) {
			this.keepAlive.stop();
		}
	}


	/**
	 * 外部ストレージ読み書きパーミッション確認、未許可の場合は許可要求
	 * @param context アクティビティ
	 */
	@SuppressLint("InlinedApi")
	public final void verifyStoragePermissions(Activity context){
	    // Both flags start true and are cleared only for a permission that is not granted, so one
	    // combined request is made when either is missing.
	    boolean isPerReadExt =  true;
        boolean isPerWriteExt =  true;

        // Below Lollipop (API 21) the method returns without checking or requesting anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

		// 書き込みパーミッション
        int permissionWrite = ActivityCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            isPerWriteExt = false;
        }

        // 読み取りパーミッション
        int permissionRead = ActivityCompat.checkSelfPermission(
                context, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionRead != PackageManager.PERMISSION_GRANTED) {
            isPerReadExt = false;
        }

		// 読み／書きパーミッションどちらか許可されていない
		if (!isPerReadExt ||  !isPerWriteExt) {
		    // パーミッション許可要求
			ActivityCompat.requestPermissions(context,
					new String[]{
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
					},
                    SettingProperties.getInstance().getInteger("request_external_storage")
			);
		}
	}

    /**
     * パーミッション許可確認
     * @param context アクティビティ
     * @return boolean
     */
	public final boolean verifyPermissions(final Activity context, final String permissionType) {
        // Local codes that pick the dialog text: 1 for storage, 2 for location, and 99 for any
        // other permission.
        int FILE_ACCESS = 1;
        int LOCATION_ACCESS = 2;

        int ACCESS = 99;

        // Below Lollipop the permission is reported as held, with no check and no dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // デバイスでpermissionなしの場合は対象外
            return true;
        }

        int permission = ActivityCompat.checkSelfPermission(context, permissionType);
        // Already granted: return true and show no explanation dialog.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

	    // ダイアログリスナ
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            // Runs when the user accepts the explanation dialog and chooses between asking again
            // and sending the user to the app's settings page.
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // 許可されていないパーミッション：キー
                String key = "verify-"+permissionType;

                // The flag under "verify-" plus the permission name in the private "user_data"
                // preferences outlives the activity and records that this permission was requested
                // at least once.
                SharedPreferences data = getSharedPreferences("user_data", Context.MODE_PRIVATE);
                // アクセス権限許可の可否を記録
                boolean wasRequested = data.getBoolean(key, false);
                // shouldShowRequestPermissionRationale is false both before the first request and
                // after the user chose not to be asked again, so it is only read together with
                // wasRequested.
                boolean isDenied = ActivityCompat.shouldShowRequestPermissionRationale(context,
                                                permissionType);

                // Settings route: the permission was refused earlier in this instance, or it was
                // requested before and no rationale is offered any more. Example: wasRequested
                // true and isDenied false means a new request would not show a system prompt, so
                // the app details page is opened instead.
                if (isPermissionDenied.containsKey(permissionType) || (wasRequested && !isDenied)) {
                    Intent appDetailIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                    appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(appDetailIntent);
                    ((Globals) getApplication()).setStat(Globals.AppStat.CONTINUE);
                    // The state was set to CONTINUE before finishAffinity closes this task's
                    // activities, so a later onStart is not turned away by its FINISH or
                    // non-CONTINUE checks.
                    ActivityCompat.finishAffinity(AbstractActivity.this);
                    return;
                }

                // 初回のアクセス権限許可要求時にフラグを立てる
                if (!wasRequested) {
                    // Only the first request writes the flag; apply stores it without blocking.
                    SharedPreferences.Editor editor = data.edit();
                    editor.putBoolean(key, true);
                    editor.apply();
                }

                // パーミッション許可を表示
                ActivityCompat.requestPermissions(context,
                        new String[]{permissionType},
                        SettingProperties.getInstance()
                            .getInteger("request_external_storage")
                );
            }
        };

        // アイコン色反転用のカラーマトリクス
        float[] mat = new float[]{
                -1.0f, 0.0f, 0.0f, 0.0f, 255.0f,
                0.0f, -1.0f, 0.0f, 0.0f, 255.0f,
                0.0f, 0.0f, -1.0f, 0.0f, 255.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        };

        // Maps the permission name to a local code. Example: ACCESS_FINE_LOCATION gives 2 and the
        // location text, while READ_EXTERNAL_STORAGE or any other name keeps 99 and gets the
        // default text.
        switch(permissionType) {
        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            ACCESS = FILE_ACCESS;
            break;
        case Manifest.permission.ACCESS_FINE_LOCATION:
            ACCESS = LOCATION_ACCESS;
            break;
        }

        CharSequence message;

        switch (ACCESS) {
            case 1:
                message = getText(R.string.storage_permission_message);
                break;
            case 2:
                message = getText(R.string.location_permission_message);
                break;
            default:
                message = getText(R.string.default_permission_message);
                break;
        }

        AlertDialog.Builder dialog = CommonUtils.buildAlertDialog(this);
        dialog.setMessage(message);
        // A one-space title gives the dialog a title row, which is where setIcon places the alert
        // icon.
        dialog.setTitle(" ");
        Drawable drawable = getResources().getDrawable(android.R.drawable.ic_dialog_alert, getTheme());
        // FLAVOR is always "forLexus16cy", so the negation is always false and the inverting color
        // filter is never applied.
        if(!("forLexus16cy".equals(BuildConfig.FLAVOR))) {
            // The matrix negates R, G and B and adds 255 while keeping alpha, so each channel c
            // becomes 255 - c; a red value of 200 becomes 55.
            drawable.setColorFilter(new ColorMatrixColorFilter(mat));
        }
        dialog.setIcon(drawable);
        // Not cancelable: the dialog closes only through the positive button, which runs the
        // listener above.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getText(R.string.location_permission_agree), listener);

        dialog.show();

	    // false tells the caller the permission is not held yet; the outcome of any request
	    // arrives later in onRequestPermissionsResult.
	    return false;
	}

    /**
     * Permissions refused during this activity's lifetime. Entries are only added, never removed,
     * so a later grant does not clear them; the dialog listener reads this map to choose the
     * settings route.
     */
    final Map<String, Boolean> isPermissionDenied = new HashMap<>();

    // パーミッション許可モーダル戻り
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both verify methods request with the "request_external_storage" code, so results for any
        // other code are ignored.
        if (requestCode != SettingProperties.getInstance()
                .getInteger("request_external_storage")) {
            return;
        }

        // Only index 0 is examined, which covers the single-permission request from
        // verifyPermissions; for the storage pair only the read entry is looked at. An empty
        // result array records nothing.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            isPermissionDenied.put(permissions[0], true);
        }
    }

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		Log.d(super.getClass().getSimpleName(), "onCreate start");

		// Final so every subclass gets the same setup: the layout from getLayoutId, then the
		// constructor's fragment placed in R.id.container (added on a fresh start, replacing the
		// restored one after recreation), then settings loaded from assets before onStart runs.
		super.onCreate(savedInstanceState);

		// 画面で使用するレイアウトを設定
		super.setContentView(this.getLayoutId());
		// 共通の Fragment が表示されていない場合
		if (savedInstanceState == null) {
			// レイアウトに共通の Fragment を設定
			super.getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.container, this.fragment)
						.commit();
		} else {
			// 再生成時は復元された Fragment をこのインスタンスの Fragment に置き換える
			super.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container, this.fragment)
						.commit();
		}

		// 設定情報を読み込み
		SettingProperties.getInstance().initialize(this.getAssets());

		Log.d(super.getClass().getSimpleName(), "onCreate end");
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		Log.d(super.getClass().getSimpleName(), "onStart start");

		super.onStart();

		// アプリ状態取得
        Globals globals = (Globals) this.getApplication();
        // FINISH closes any screen, and any state other than CONTINUE closes every screen except
        // MainActivity. Example: RESTART on a non-main screen finishes it, while MainActivity
        // carries on.
        if(globals.getStat() == Globals.AppStat.FINISH) {
            // 終了状態の場合は終了
            finish();
            return;
        } else if(globals.getStat() != Globals.AppStat.CONTINUE && !(this instanceof MainActivity)) {
        	// MainActivity以外
        	finish();
        	return;
        }

        // disconnect時の処理コールバック設定
        ConnectDR.setDisconnectCallbackHandler(this);

        this.initialize();

		// isInitialize limits the dismissal of a leftover disconnect dialog to the first start of
		// this instance.
		if(!this.isInitialize) {
			// 起動時SSID切断ダイアログが表示されたままにならないように対処
			DRCommunicationErrorHandlerUtils.dismissAlertDialog(this);
			this.isInitialize = true;
		}
		Log.d(super.getClass().getSimpleName(), "onStart end");
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		Log.d(super.getClass().getSimpleName(), "onResume start");

		super.onResume();

		// スリープしないように実装
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Log.d(super.getClass().getSimpleName(), "onResume end");

	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// The receiver stays unregistered until initWiFiDirectReceiver runs again, and the
		// keep-screen-on flag set in onResume is cleared.
		super.onPause();

		// Receiverを登録解除
		unregisterReceiver();

		// Window-スリープしないよう設定を解除
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// getChangingConfigurations is 0 on an ordinary finish; when it is non-zero, any change
		// set without CONFIG_ORIENTATION throws. Example: a locale-only change throws, while a
		// rotation, which carries the orientation bit, passes.
		super.onDestroy();

		// 画面回転以外の Configchange からの アプリ再生成はサポートしない
		if(getChangingConfigurations() > 0 && ((getChangingConfigurations() & android.content.pm.ActivityInfo.CONFIG_ORIENTATION) == 0)) {
			throw new FtenCustomException("Configurationが変更された際のアプリ再生成はサポートしていません。");
		}
	}
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.getMenuInflater().inflate(this.getMenuId(), menu);

		// Returning true lets the inflated menu be shown.
		return true;
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// The item is always reported as handled after delegating, so no further menu handling
		// runs.
		this.onOptionsItemSelectedEx(item);

		return true;
	}

	/**
	 * <p>同期通信用キャッシュディレクトリパスを返却<p/>
	 * @return 同期通信用キャッシュディレクトリ
	 */
	public final String getAppRootPath() {
			// The trailing separator lets callers append a file name directly to the cache
			// directory path.
			return this.getCacheDir().getPath() + File.separatorChar;
	}
	/**
	 * Intentパラメータの取得
	 * @param key Intentから取得に使用するKey
	 * @param clazz 取得対象のクラス
	 * @return 取得対象のクラス(取得できない場合はnull)
	 */
	public final <T extends IExtraValue> T getExtraValue(String key, Class<T> clazz) {
		// A missing extra gives null; an extra of another type makes clazz.cast throw
		// ClassCastException.
		Serializable value = this.getIntent().getSerializableExtra(key);
		if(value != null) {
			return clazz.cast(value);
		} else {
			return null;
		}
	}
	/**
	 * Activity遷移処理
	 * @param next 遷移先Activityのクラス
	 */
	public final <T extends AbstractActivity> void moveActivity(final Class<T> next) {
		this.moveActivity(next, null);
	}
	/**
	 * Activity遷移処理
	 * @param next 遷移先Activityのクラス
	 * @param value 遷移先に引き継ぐパラメータinstance
	 */
	public final <T extends AbstractActivity> void moveActivity(final Class<T> next,IExtraValue value) {
		// -1 means no result is expected, so the plain startActivity branch is taken.
		this.moveActivity(next, value, -1);
	}
	/**
	 * Activity遷移処理
	 * @param next 遷移先Activityのクラス
	 * @param value 遷移先に引き継ぐパラメータinstance
	 * @param requestCode 返却値requestID
	 */
	public final <T extends AbstractActivity> void moveActivity(final Class<T> next,IExtraValue value,int requestCode) {
		Log.d(super.getClass().getSimpleName(), "moveActivity start");

        Intent intent = new Intent(this, next);
		if(value != null) {
			// The extra key is the value's own name, so the receiving screen must pass that same
			// name to getExtraValue.
			intent.putExtra(value.getName(),value);
		}
		// 画面遷移
		if(requestCode != -1) {
			try {
				// The code is narrowed to short, e.g. 70000 becomes 4464 and 40000 becomes -25536;
				// any exception from starting is only logged and no screen opens.
				this.startActivityForResult(intent, (short)requestCode);
			} catch(Exception e) {
				Log.w(super.getClass().getSimpleName(),e.getMessage());
			}
		} else {
			this.startActivity(intent);
		}

		Log.d(super.getClass().getSimpleName(), "moveActivity end");
	}

	/**
	 * Fragment遷移処理
	 * @param next 遷移先Fragmentクラス
	 */
	public final <T extends AbstractFragment> void moveFragment(final Class<T> next) {
		this.moveFragment(next, null);
	}
	/**
	 * Fragment遷移処理
	 * @param next 遷移先Fragmentクラス
	 * @param value 遷移先に引き継ぐパラメータinstance
	 */
	@SuppressLint("NewApi")
	public final <T extends AbstractFragment> void moveFragment(final Class<T> next,final IExtraValue value) {
		Log.d(super.getClass().getSimpleName(), "moveFragment start");

		try {
			// トランザクションを開始
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			// next needs an accessible no-argument constructor; otherwise the exception is logged
			// and the current fragment stays in place.
			AbstractFragment instance = next.newInstance();
			if(value != null) {
				Bundle args = new Bundle();
				// Arguments use the same name-keyed scheme as activity extras.
				args.putSerializable(value.getName(), value);
				instance.setArguments(args);
			}
			// The new fragment replaces the old one in R.id.container, and the field then points
			// at it, so later back keys, activity results and reconnect dialogs go to the new
			// fragment.
			transaction.replace(R.id.container, instance);
			transaction.commit();
			// 表示する Fragment を更新
			this.fragment = instance;
		} catch (InstantiationException | IllegalAccessException ex) {
			Log.e(AbstractActivity.class.getSimpleName(), ex.getMessage(), ex);
		}
		Log.d(super.getClass().getSimpleName(), "moveFragment end");

	}

	/**
	 * Wifi設定画面を開く
	 */
	public final void openSettingsWifi() {
		this.startIntentActionById(Settings.ACTION_WIFI_SETTINGS);
	}
	/**
	 * 設定画面を開く
	 * @param action 設定画面のアクション
	 */
	private final void startIntentActionById(final String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        this.startActivity(intent);
	}

	// バックキー対応
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	    // Back is offered to the current fragment first; when it returns true, super.onKeyDown is
	    // not called, so the activity's own back handling does not start.
	    if (keyCode == KeyEvent.KEYCODE_BACK && this.fragment != null) {
	    	if(this.fragment.onKeyEventBack(event)){
	    		// 本来の処理が動かないように対応
	    		return false;
	    	}
	    }

	    return super.onKeyDown(keyCode, event);
	}

	// 他のActivityからの返却
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
	   // Every result goes to the current fragment, and super is not called.
	   this.fragment.onResult(requestCode, resultCode, intent);
    }

	/*
	 * Getter & Setter
	 */
	/**
	 * @return fragment
	 */
	public final AbstractFragment getFragment() {
		return this.fragment;
	}

	/**
	 * レシーバ処理
	 */
	protected void initWiFiDirectReceiver() {
		Log.d(super.getClass().getSimpleName(), "initWiFiDirectReceiver start");


		// デバッグモードの場合はレシーバは動作しない
		if(SettingProperties.getInstance().getBoolean("application.mode.debug")) {
			/** サービス遅延動作開始 */
			Handler serviceCreation = new Handler(this.getMainLooper());
			// Debug mode simulates a connection: after 3000 ms on the main thread, unless the
			// activity was destroyed meanwhile, the receiver is put in debug mode and
			// onConnectionComplete gets the configured localhost address. No receiver is
			// registered in this branch, so isRegistered stays false.
			final AbstractActivity activity = AbstractActivity.this;
			serviceCreation.postDelayed(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					if(activity.isDestroyed()) return;
					activity.receiver.setDebugMode(true);
					AbstractActivity.this.onConnectionComplete(SettingProperties.getInstance().getString("application.localhost"));
				}
			}, 3000);
			Log.d(super.getClass().getSimpleName(), "initWiFiDirectReceiver end");
			return;
		}

		// A P2P channel on the main looper is handed to the receiver with this activity as its
		// event handler, then the receiver is registered for its own intent filter.
		final WifiP2pManager manager = (WifiP2pManager) this.getSystemService(Context.WIFI_P2P_SERVICE);
		final WifiP2pManager.Channel channel = manager.initialize(this, this.getMainLooper(), null);
		this.receiver.initialize(manager, channel, this);

		this.registerReceiver(this.receiver, this.receiver.getIntentFilter());
		// Set so that onPause unregisters exactly once.
		this.isRegistered = true;

		//P2P接続先を直接取得出来ないのでBroadcast通知がこなかった時用に取得。
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
			// On API 29 and later the state is queried directly: a group owner address plus a
			// non-null group marks the receiver connected and calls onConnectionComplete, and
			// anything else marks it disconnected and opens the reconnect dialog.
			manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
				@Override
				public void onConnectionInfoAvailable(final WifiP2pInfo info) {
					if(info.groupOwnerAddress != null) {
						final String hostAddress = info.groupOwnerAddress.getHostAddress();
						// The address is stored before asking for the group so
						// onConnectionComplete can read it back from the receiver.
						AbstractActivity.this.receiver.setHostAddress(hostAddress);
						manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
							@Override
							public void onGroupInfoAvailable(final WifiP2pGroup wifiP2pGroup) {
								if(wifiP2pGroup != null){
									AbstractActivity.this.receiver.setConnected(true);
									AbstractActivity.this.receiver.setSsid(wifiP2pGroup.getNetworkName());
									AbstractActivity.this.onConnectionComplete(AbstractActivity.this.receiver.getHostAddress());
								} else{
									AbstractActivity.this.receiver.setConnected(false);
									AbstractActivity.this.onDisconnection(null);
								}

							}
						});
					} else {
						AbstractActivity.this.receiver.setConnected(false);
						AbstractActivity.this.onDisconnection(null);
					}
				}
			});
		}

		Log.d(super.getClass().getSimpleName(), "initWiFiDirectReceiver end");
	}

	/**
	 * レシーバの登録解除処理
	 */
	private final void unregisterReceiver() {

		// The guard skips unregistering a receiver that was never registered, as in debug mode or
		// on a second pause.
		if (this.isRegistered) {
			this.unregisterReceiver(this.receiver);
			this.isRegistered = false;
		}
	}

	/**
	 * 切断結果を受けて再接続が必要な場合のダイアログ表示<br/>
	 * ※レスポンスハンドラから呼び出し
	 * @param networkInfo 切断ネットワーク情報
	 */
	@Override
	public void onDisconnection(NetworkInfo networkInfo) {
		Log.i("ConnectDR", "networkInfo = " + networkInfo);

		// networkInfo is only logged; the null passed from initWiFiDirectReceiver takes the same
		// path.
		openDialogConfirmConnectWiFi();
	}

	/**
	 * 接続確認ダイアログをオープン
	 */
	private void openDialogConfirmConnectWiFi() {
		// ダイアログを表示するFragmentManagerを取得
		FragmentManager manager = fragment.getFragmentManager();
		Dcv001DialogFragment dialog = Dcv001DialogFragment.getInstance();

		// The dialog comes from getInstance; if it is already showing with a target, it is
		// dismissed, allowing state loss, before being retargeted to the current fragment and
		// shown again.
		if (dialog.getTargetFragment() != null && dialog.getDialog() != null) {
			dialog.dismissAllowingStateLoss();
		}

		dialog.setTargetFragment(fragment, Dcv001DialogFragment.REQUEST_CODE);
		// Shown through the current fragment's manager, tagged with the dialog's class name.
		dialog.show(manager, dialog.getClass().getSimpleName());
	}

	/**
	 * 切断結果を受けて再接続が必要な場合の処理
	 */
	@Override
	public void onResult(DisconnectResult result) {
		DisconnectResult.ActionCode action = result.getAction();
		// PUSH results reuse the keep-alive result path with the returned code; every other action
		// ends the session through postProc.
		switch(action) {
            case PUSH:
				// ステータス更新DIリターンコードをハンドラに代替処理を受けわたし
                this.callbackKeepAlive.onResult(new ResultInt(result.getResult()));
                break;
	        default:
	            // その他ユーザ操作の行動として再接続対応実装
	            Log.i(super.getClass().getSimpleName(), "disconnect result=" + result.getResult() + ", action=" + result.getAction());

	            this.postProc();
	            break;
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.belnonex.ten.api.functions.ConnectDR.DisconnectCallbackHandler#onError(jp.co.belnonex.ten.api.constants.ErrorCode, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void onError(final ErrorCode code, final String msg, final Throwable e) {
		Log.w(super.getClass().getSimpleName(), e);

        // Errors from ConnectDR's disconnect handling are logged and then torn down like a
        // non-PUSH result.
        this.postProc();
	}

	/**
	 * AP処理終了(電源OFF・SSID接続エラーなどによる切断後のみの終了処理)
	 */
    protected final void postProc() {
        Log.d(super.getClass().getSimpleName(), "postProc start");

        Globals globals = (Globals)this.getApplication();
        // The restart states only reset to CONTINUE and destroy ConnectDR; services are left
        // running and the FINISH reset below is skipped.
        if(globals.getStat() == Globals.AppStat.RESTART || globals.getStat() == Globals.AppStat.RESTART_SIMPLE) {
            /** 再起動処理 */
            globals.setStat(Globals.AppStat.CONTINUE);
            ConnectDR.destroy();
            return;
        }

        // Service群 & Timer停止
        try {
            // A failure to stop the services is logged and does not stop the teardown.
            AbstractServiceManager.stopAll();
        } catch (Exception e) {
            Log.w(AbstractServiceManager.class.getSimpleName(), e);
        }



        // 終了ステータス場合はユーザ処理からの終了⇒本来の動作は不要
        if(globals.getStat() == Globals.AppStat.FINISH) {

            // Any other state, such as CONTINUE, is left as it is; ConnectDR is destroyed in both
            // cases.
            globals.setStat(Globals.AppStat.CONTINUE);

        }

        // ConnectDR破棄
        ConnectDR.destroy();

        Log.d(super.getClass().getSimpleName(), "postProc end");
    }

    /**
     * This class only holds the dialog through this getter and its setter; it never creates or
     * shows one itself.
     */
    public AlertDialog getAlertDialog() {
        return this.alertDialog;
    }

    public void setAlertDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

	/*
	 * -----------------------------------------------------------
	 * 継承先
	 * -----------------------------------------------------------
	 */
	/*
	 * フラグメント生成メソッド
	 */
	protected abstract AbstractFragment createFragment();

	/*
	 * レイアウトIDを取得
	 */
	protected abstract int getLayoutId();

	/*
	* メニューIDを取得
	*/
	protected abstract int getMenuId();

	/*
	 * 接続完了時の処理(デフォルトは何もしない)
	 */
	@Override
	public void onConnectionComplete(final String hostAddress) {

	}

	/*
	 * OptionsItemSelected
	 */
	protected void onOptionsItemSelectedEx(final MenuItem item) {

	}

	/**
	 * Called on every onStart that passes the app-state checks, after the disconnect handler is
	 * set, so implementations must allow repeated calls on one instance.
	 */
	protected abstract void initialize();

}
