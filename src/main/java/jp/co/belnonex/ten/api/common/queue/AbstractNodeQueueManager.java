/*
 * A thin wrapper over an unbounded PriorityBlockingQueue. Nodes come out in T's natural order, so
 * T must be Comparable or offer throws ClassCastException. createNewQueue must run first, because
 * every other method would throw NullPointerException on the null queue. Calling it again replaces
 * the queue and drops the old nodes.
 */
package jp.co.belnonex.ten.api.common.queue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 優先度つきキュー管理型
 *
 * @param <T> ノード型
 */
public abstract class AbstractNodeQueueManager<T extends INode> implements IMessageQueueHolder<T> {

    /** キュー */
	private BlockingQueue<T> queue = null;

    /**
     * コンストラクタ
     */
    protected AbstractNodeQueueManager() {
    }

	@Override
	public final void createNewQueue(final int initialCapacity) {
		queue = new PriorityBlockingQueue<T>(initialCapacity);
	}

	@Override
	public final void add(final T t) {
	    queue.offer(t);
	}

	@Override
	public final T next() {
	    // Returns null at once when the queue is empty. It does not block.
	    return queue.poll();
	}

    @Override
    public final T peek() {
        return queue.peek();
    }

	@Override
	public final boolean remove(final T t) {
	    return queue.remove(t);
	}

	@Override
	public final int drainTo(final Collection<T> list, final int size) {
	    return queue.drainTo(list, size);
	}

    @Override
    public final int remainingCapacity() {
        // The queue is unbounded, so this is always Integer.MAX_VALUE.
        return queue.remainingCapacity();
    }

	@Override
	public final int size() {
	    return queue.size();
	}

	@Override
	public final int removeAll() {
	    // Empties the queue into a throwaway list and returns how many nodes were dropped.
	    return queue.drainTo(new ArrayList<T>());
	}

	@Override
	public final boolean addAll(final Collection<T> list) {
	    return queue.addAll(list);
	}
}
