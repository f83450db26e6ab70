/*
 * Runs the subclass's run() periodically on its own single-thread scheduler. start() registers the
 * service in the shared AbstractServiceManager registry under a name unique to the instance.
 * Before restarting, it stops any schedule still in progress.
 */
package jp.co.belnonex.ten.api.common.service;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 定期処理を行うサービス型です
 */
public abstract class AbstractScheduledService extends AbstractServiceManager implements Runnable {

    private static final long WAIT_PERIOD = 500L;

    /** スレッド処理 */
    private ScheduledExecutorService thread = null;

    /** スレッド検査 */
    private ScheduledFuture<?> future = null;

    /** スレッド名 */
    private final String name;

    /**
     * コンストラクタ
     */
    protected AbstractScheduledService() {
        // The name combines the class name and the identity hash in hex, so each instance gets its
        // own registry key.
        this.name = getClass().getSimpleName() + "_" + Integer.toHexString(hashCode());
    }

    /**
     * 遅延時間を考慮せずに起動します
     *
     * @param interval
     *            ミリ秒
     * @throws Exception
     *             スレッド起動失敗時
     */
    public synchronized void start(final long interval) throws Exception {
        // Uses a fixed rate, so each period is measured from when a run starts, not from when the
        // last run ended.
        start(interval, false);
    }

    /**
     * 定期処理を起動します
     *
     * @param interval
     *            ミリ秒
     * @param diff
     *            遅延を考慮する
     * @throws Exception
     *             スレッド起動失敗時
     */
    public synchronized void start(final long interval, final boolean diff) throws Exception {
        // A schedule still running is stopped and awaited before a new executor replaces it.
        if (future != null && !future.isCancelled()) {
            stop();
            while (!future.isDone()) {
                future.wait(WAIT_PERIOD);
            }
            future = null;
        }
        // Registration can throw BufferOverflowException when 512 services are already registered.
        put(name, this);
        thread = Executors.newSingleThreadScheduledExecutor();
        // A fixed delay, when diff is true, waits the interval after each run finishes. Both
        // branches run the first time at once. An interval of zero or less makes either call throw
        // IllegalArgumentException.
        if (diff) {
            future = thread.scheduleWithFixedDelay(this, 0, interval, TimeUnit.MILLISECONDS);
        } else {
            future = thread.scheduleAtFixedRate(this, 0, interval, TimeUnit.MILLISECONDS);
        }
    }

    public final ScheduledExecutorService getThread() {
        return thread;
    }

    public final ScheduledFuture<?> getFuture() {
        return future;
    }

    public void setFuture(final ScheduledFuture<?> future) {
        this.future = future;
    }

    public final String getName() {
        return name;
    }
}
