/*
 * The operations a node-queue holder must provide. createNewQueue sets up the storage, and the
 * rest add, take, inspect or drain nodes. AbstractNodeQueueManager implements them over a priority
 * queue.
 */
package jp.co.belnonex.ten.api.common.queue;

import java.util.Collection;

/**
 * ノードを保持するキューの操作
 *
 * @param <E> ノード型
 */
public interface IMessageQueueHolder<E extends INode> {

    public void createNewQueue(final int initialCapacity);

    public void add(final E e);

    public E next();

    public E peek();

    public boolean remove(final E e);

    public int drainTo(final Collection<E> l, final int n);

    public int size();

    public int remainingCapacity();

    public int removeAll();

    public boolean addAll(final Collection<E> c);

}
