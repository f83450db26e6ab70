/*
 * Keeps one static registry, shared by all subclasses, of the services now running, keyed by name.
 * Services add themselves through put when they start and leave through stop(name, executor).
 * stopAll calls every registered service's own stop.
 */
package jp.co.belnonex.ten.api.common.service;

import java.nio.BufferOverflowException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 現在処理中のサービスを管理するクラスです．
 */
public abstract class AbstractServiceManager {

    /**
     * The most services the registry holds. put refuses another once this count is reached.
     */
    private static final int AVAILABLE_SIZE = 512;

    /**
     * Milliseconds to wait for a graceful shutdown before tasks are forcibly interrupted.
     */
    private static final long AWAIT_TIME = 1000L;

    private static final Map<String, AbstractServiceManager> EXECUTORS = new ConcurrentHashMap<String, AbstractServiceManager>();

    private Object mutex = new Object();
    /**
     * 新しいエグゼキュータを設定します．
     *
     * @param name
     *            [name]処理のキーを渡します．
     * @param executorService
     *            処理対象になる実行クラス型を実装したクラスを渡します．
     * @throws BufferOverflowException
     *             バッファーオーバーしたので，スレッドを増やすことができません．とりあえず512まで対応です．．
     */
    protected static final void put(final String name, final AbstractServiceManager executorService) throws BufferOverflowException {
        // The check runs before the insert. For example, with 512 entries present, even a put
        // under a name already registered throws.
        if (EXECUTORS.size() == AVAILABLE_SIZE) {
            throw new BufferOverflowException();
        }
        EXECUTORS.put(name, executorService);
    }

    /**
     * すべてのエクスキュータを閉じます．
     *
     * @throws Exception
     *             任意のの例外
     */
    public static final void stopAll() throws Exception {
        // ConcurrentHashMap iteration tolerates each stop() removing its own entry during the
        // loop.
        for (Map.Entry<String, AbstractServiceManager> manager : EXECUTORS.entrySet()) {
            manager.getValue().stop();
        }
    }

    /**
     * サービスの停止処理です．.
     *
     * @param service
     *            停止するサービスのキーです．
     * @param executorService
     *            停止するエグゼキュータです．
     */
    protected static final void stop(final String service, final ExecutorService executorService) {
        // shutdown lets the running task finish. If it has not ended within 1000 ms, or the wait
        // is interrupted, shutdownNow interrupts it.
        if (executorService != null) {
            executorService.shutdown();
            try {
                if (!executorService.awaitTermination(AWAIT_TIME, TimeUnit.MILLISECONDS)) {
                    executorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                executorService.shutdownNow();
            }
        }
        // The entry is removed even when the executor is null, so the registry slot is always
        // freed.
        EXECUTORS.remove(service);
    }

    /**
     * サービスの停止メソッドです．
     *
     * @throws Exception
     *             スレッド停止中の例外です．
     */
    public abstract void stop() throws Exception;


    /**
     * Waits on a private monitor. A timeout of 0 waits with no limit. Interrupting the thread ends
     * the wait with InterruptedException.
     */
    public final void sleep(final long timeout) throws InterruptedException {
        synchronized (mutex) {
            mutex.wait(timeout);
        }
    }
}
