package jp.co.belnonex.ten.api.common.service;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 非同期処理を行うサービス型です
 *
 * @param <T>
 *            非同期呼出時の戻り値の型を与えます。非同期ではない場合はnulでも大丈夫です
 */
public abstract class AbstractSingleThreadService<T> extends AbstractServiceManager implements Callable<T> {

    /** スレッド処理 */
    private ExecutorService thread = null;

    /** スレッド検査 */
    private Future<T> future = null;

    /** スレッド名 */
    private final String name;

    /**
     * コンストラクタ
     */
    protected AbstractSingleThreadService() {
        this.name = getClass().getSimpleName() + "_" + Integer.toHexString(hashCode());
    }

    /**
     * 定期処理ではなく一回のみ実行可能です
     */
    public void start() {
        if (thread != null) {
            stop();
        }

        put(name, this);
        thread = Executors.newSingleThreadScheduledExecutor();
        // The future is set before the task is handed on, since call() reads it at once. The
        // executor is shut down straight after, so this one task still runs but it accepts nothing more.
        future = new FutureTask<T>(this);
        thread.execute((FutureTask<T>) future);
        thread.shutdown();

    }

    @Override
    public void stop() {
        if (future != null) {
            if (!future.isCancelled()) {
                // cancel(false) does not interrupt a call() that is already running, so the loop
                // below waits for it to return normally.
                future.cancel(false);
            }
            while (!future.isDone()) {
                try {
                    // Interrupts are swallowed here, so stop() blocks until the task ends no
                    // matter what.
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }
        }

        stop(name, thread);
        future = null;
        thread = null;
    }

    public final ExecutorService getThread() {
        return thread;
    }

    public final Future<T> getFuture() {
        return future;
    }

    public final String getName() {
        return name;
    }
}
