/*
 * Runs a singleton scheduled task that checks whether the DR link is still up by sending a
 * drive-condition request. start schedules it through the base service with a 3 s first delay.
 * Each run skips the request when the future is cancelled or when Wi-Fi Direct or ConnectDR
 * reports no connection, and a non-zero request result goes to the callback as ResultInt(-1). The
 * callback from setCallback is also handed to DriveCondRequest. start, stop, run and setCallback
 * share one lock, so a run never overlaps a stop or a callback change.
 */
package jp.co.belnonex.ten.display.service;

import android.util.Log;

import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.common.service.AbstractScheduledService;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.api.functions.DriveCondRequest;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;

/**
 * DRのコネクションが維持されているか確認するタイマサービススクラス
 *
 */
public final class DRConnectionKeepAliveTimerService extends AbstractScheduledService {
	/**
	 * インスタンス
	 */
	private final static DRConnectionKeepAliveTimerService INSTANCE = new DRConnectionKeepAliveTimerService();

	/** ファーストコールまでの時間（3s） */
	private final static long DELAY = 3000L;
	/** スレッド停止時の総待ち時間（10s） */
	private final static long TIME_OUT = 10000L;
	/** スレッド停止時の判定待ち時間（100ms） */
	private final static long WAIT = 100L;

	/** 走行情報要求クラス */
	private final DriveCondRequest function = new DriveCondRequest();

	/** コールバック */
    private DriveCondRequest.GetDriveCondRequestCallbackHandler callback = null;

	/** ロック用インスタンス */
	private final ReentrantLock thisLock = new ReentrantLock();

	/**
	 * コンストラクタ
	 */
	private DRConnectionKeepAliveTimerService() {
		super();
	}

	/**
	 * サービスを開始する
	 */
	public final void start() {
		this.thisLock.lock();
		try {
			// Exceptions from the base start are logged and not rethrown, so a caller gets no sign
			// that the start failed.
			super.start(DELAY, true);
		} catch (Exception e) {
			Log.w(this.getName(), e);
		} finally {
			this.thisLock.unlock();
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.belnonex.ten.api.common.service.AbstractScheduledService#stop()
	 */
	@Override
	public final void stop() {
		this.thisLock.lock();
		try {
			// スレッドが実行されていたら終了する
			final Future<?> future = this.getFuture();
			if (future != null) {
				future.cancel(true);
				// After the cancel interrupts the task, completion is polled every WAIT (100 ms)
				// until TIME_OUT (10 s) passes. An interrupted sleep is logged and polling goes
				// on, so the wait ends only on completion or timeout. The base stop then runs in
				// either case.
				long millis = TIME_OUT + System.currentTimeMillis();
				while (!future.isDone()) {
					try {
						sleep(WAIT);
						if (millis <= System.currentTimeMillis()) {
							Log.d(getClass().getSimpleName(), "stop timeout.");
							break;
						}
					} catch (InterruptedException e) {
						Log.w(getName(), e);
					}
				}
			}
			AbstractScheduledService.stop(this.getName(), this.getThread());
		} finally {
			this.thisLock.unlock();
		}
	}

	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// スレッド実行されたときの処理コードを記述
		this.thisLock.lock();
		try {
			do {
				// 強制終了された場合の制御
				if (this.getFuture().isCancelled()) {
					break;
				}
				if (!WiFiDirectReceiver.getInstance().isConnected() || !ConnectDR.isConnected()) {
					break;
				}
				// 運転情報の取得要求
				final int requestResult = this.function.getDriveCond();
				// A zero return reports nothing from this method.
				if (requestResult != 0) {
					// 要求に失敗した場合
					Log.w(this.getClass().getSimpleName(), "failed to request DriveCondRequest.");
					callback.onResult(new ResultInt(-1));
				}
			} while (false);
		} catch (Exception e) {
			// Any exception in a run is only logged, and the finally block still releases the lock
			// for start, stop and setCallback.
			Log.w(this.getClass().getSimpleName(), e);
		} finally {
			this.thisLock.unlock();
		}
	}

	/**
	 * インスタンス生成
	 *
	 * @return インスタンス
	 */
	public final static DRConnectionKeepAliveTimerService getInstance() {
		return INSTANCE;
	}

	public void setCallback(DriveCondRequest.GetDriveCondRequestCallbackHandler callback) {
		this.thisLock.lock();
		try {
			this.callback = callback;
			this.function.setGetDriveCondRequestCallbackHandler(this.callback);
		} finally {
			this.thisLock.unlock();
		}
	}
}
