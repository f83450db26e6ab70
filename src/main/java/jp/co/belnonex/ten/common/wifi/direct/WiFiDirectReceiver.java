/*
 * Tracks Wi-Fi P2P connection state for the whole app through one shared instance obtained with
 * getInstance. A caller must run initialize with a manager, channel and handler before registering
 * the receiver with getIntentFilter, because onReceive uses all three. Connection-change
 * broadcasts update the connected flag, the group owner's host address and the SSID, then notify
 * the handler; peer-change broadcasts only log peer names. All stored state except the debug flag
 * is read and written under one lock, so values written from broadcasts and callbacks are seen
 * consistently by other threads.
 */
package jp.co.belnonex.ten.common.wifi.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

/**
 * WiFiダイレクト接続イベントを捕まえるクラス
 *
 */
public final class WiFiDirectReceiver extends BroadcastReceiver {

	/** WiFi直結イベントハンドラ */
	private IWiFiDirectConnectEventHandler handler;

	/** ロック：WiFiダイレクトユーティリティ */
	private final ReentrantLock thisLock;

	/** インスタンス */
	private static final WiFiDirectReceiver INSTANCE = new WiFiDirectReceiver();

	/** WiFi Direct マネージャ */
	@SuppressWarnings("deprecation")
	private WifiP2pManager manager;

	/** WiFi Direct チャンネル */
	@SuppressWarnings("deprecation")
	private Channel channel;

	/** WiFi Direct 接続完了済みか否か */
	private boolean connected;

	/** WiFi Direct ホストアドレス */
	private String hostAddress;

	/** WiFi Direct SSID */
	private String ssid;

	/** デバック時にtrue */
	private boolean debugMode;

	/**
	 * コンストラクタ
	 */
	private WiFiDirectReceiver() {
		// ssid starts as a non-null string while hostAddress starts null and stays so until the
		// first completed connection stores an address.
		thisLock = new ReentrantLock();
		manager = null;
		channel = null;
		handler = null;
		connected = false;
		hostAddress = null;
		ssid = "";
		debugMode = false;
	}

	/**
	 * インスタンスを取得します。
	 *
	 * @return インスタンス
	 */
	public static final WiFiDirectReceiver getInstance() {
		// The instance is created once when the class loads and the constructor is private, so
		// state set through initialize is shared by every caller.
		return INSTANCE;
	}

	/**
	 * WiFiダイレクトを初期化する。必ずこのクラスを利用する前に呼び出すこと。
	 *
	 * @param manager
	 *            WiFi マネージャ
	 * @param channel
	 *            チャンネル
	 * @param handler
	 *            イベントハンドラ
	 */
	@SuppressWarnings("deprecation")
	public final void initialize(final WifiP2pManager manager,
			final Channel channel, final IWiFiDirectConnectEventHandler handler) {

		this.manager = manager;
		this.channel = channel;
		this.handler = handler;
		// Asks asynchronously for the current group so the SSID is known even if a group existed
		// before any broadcast arrived; a null group leaves ssid unchanged.
		manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
			@Override
			public void onGroupInfoAvailable(final WifiP2pGroup wifiP2pGroup) {
				if (wifiP2pGroup != null) {
					setSsid(wifiP2pGroup.getNetworkName());
					Log.i("WIFI_P2P", "ssid = " + getSsid());
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(final Context context, final Intent intent) {

		// Broadcasts are acted on only up to API 28; on API 29 and later every intent is ignored,
		// and state changes only through initialize or the setters.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			String action = intent.getAction();

			if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
				// The peer list is fetched asynchronously and only logged; it changes no stored
				// state.
				manager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
					@Override
					public void onPeersAvailable(final WifiP2pDeviceList peers) {

						for (WifiP2pDevice device : peers.getDeviceList()) {
							Log.i(getClass().getSimpleName(),
									"peer device name : " + device.deviceName);
						}
					}
				});
			} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
				// The key matches WifiP2pManager.EXTRA_NETWORK_INFO; its connected state decides
				// which handler callback fires.
				NetworkInfo networkInfo = intent
						.getParcelableExtra("networkInfo");

				if (networkInfo.isConnected()) {
					// WiFi P2P接続完了
					setConnected(true);
					WifiP2pInfo p2pInfo = intent
							.getParcelableExtra("wifiP2pInfo");
					// The stored and reported address is the group owner's, whichever role this
					// device has in the group.
					String hostAddress = p2pInfo.groupOwnerAddress.getHostAddress();

					Log.i(getClass().getSimpleName(), "P2P host add : " + hostAddress);

					setHostAddress(hostAddress);
					// The group extra is read only from API 18; below that, ssid keeps whatever
					// initialize or an earlier broadcast set.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						WifiP2pGroup p2pGroup = intent
								.getParcelableExtra("p2pGroupInfo");
						setSsid(p2pGroup.getNetworkName());
					}

					// The handler runs after the flag, address and SSID are stored, so it can read
					// them back through the getters.
					handler.onConnectionComplete(hostAddress);
				} else {
					// WiFi P2P接続解除
					setConnected(false);
					// Disconnection clears only the flag; the last host address and SSID stay
					// readable.
					handler.onDisconnection(networkInfo);
				}
			}
		}
	}

	/**
	 * 登録・解除に必要なIntentFilterを取得します。
	 *
	 * @return IntentFilter
	 */
	public final IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		// State-changed and this-device-changed actions are registered, but onReceive takes no
		// branch for them.
		filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

		return filter;
	}

	/**
	 * 既にWiFi Directの接続が確立済みかどうかを取得します。
	 *
	 * @return 接続が確立済みならば true(デバッグ時には必ずTRUE)。
	 */
	public boolean isConnected() {

		this.thisLock.lock();
		try {
			// Debug mode overrides the stored flag, so true is returned even with no connection.
			if (debugMode) {
				return true;
			} else {
				return connected;
			}
		} finally {
			this.thisLock.unlock();
		}
	}

	/**
	 * 既にWiFi Directの接続が確立済みかどうかを設定します。
	 *
	 * @param connected
	 *            接続確立済みなら true 。
	 */
	public void setConnected(final boolean connected) {

		this.thisLock.lock();
		try {
			this.connected = connected;
		} finally {
			this.thisLock.unlock();
		}
	}

	/**
	 * WiFi Directホストアドレスを取得します。
	 *
	 * @return ホストアドレス
	 */
	public String getHostAddress() {

		this.thisLock.lock();
		try {
			return hostAddress;
		} finally {
			this.thisLock.unlock();
		}
	}

	/**
	 * WiFi Directホストアドレスを設定します。
	 *
	 * @param hostAddress
	 *            ホストアドレス
	 */
	public void setHostAddress(final String hostAddress) {

		this.thisLock.lock();
		try {
			this.hostAddress = hostAddress;
		} finally {
			this.thisLock.unlock();
		}
	}

	/**
	 * SSIDを取得します。
	 *
	 * @return SSID
	 */
	public String getSsid() {

		this.thisLock.lock();
		try {
			return ssid;
		} finally {
			this.thisLock.unlock();
		}
	}

	/**
	 * SSIDをセットします。
	 *
	 * @param ssid
	 *            SSID
	 */
	public void setSsid(final String ssid) {

		this.thisLock.lock();
		try {
			this.ssid = ssid;
		} finally {
			this.thisLock.unlock();
		}
	}

	/**
	 * デバックモードを設定します。
	 *
	 * @param mode
	 *            true:デバックモード
	 */
	public void setDebugMode(final boolean mode) {
		// Only isConnected reads this flag; the stored connected value is left as it is.
		debugMode = mode;
	}

	/**
	 * WiFi Direct接続イベントを捕まえるハンドラ
	 *
	 */
	public static interface IWiFiDirectConnectEventHandler {

		/**
		 * WiFi Direct接続完了後に呼び出されます。
		 *
		 * @param address
		 *            接続先のホストアドレス
		 */
		public void onConnectionComplete(final String address);

		/**
		 * WiFi Direct解除後に呼び出されます。
		 *
		 * @param networkInfo
		 *            ネットワークの情報
		 */
		public void onDisconnection(final NetworkInfo networkInfo);
	}
}
