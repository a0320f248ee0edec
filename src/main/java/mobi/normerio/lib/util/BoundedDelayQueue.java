/*
 * Holds items in a java.util.concurrent.DelayQueue, each wrapped in a DelayedItem stamped with the
 * time it was added, so dequeue hands back an item only once the queue's fixed delay has run out
 * for it. Inserts are refused once the queue holds MAX_QUEUE_SIZE entries. Because DelayedItem
 * equality follows the wrapped item, addIfAbsent, refresh and remove treat the queue as a set
 * keyed by item. A separate obj field with get and set holds one value that no queue method reads.
 */
package mobi.normerio.lib.util;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unchecked")
public final class BoundedDelayQueue<T> {

    /**
     * The max size to which the DelayQueue can grow, we
     * will not accept new elements once this point is reached.
     */
    static final int MAX_QUEUE_SIZE = 1000;

    private DelayQueue delayQueue = new DelayQueue();

    /**
     * Milliseconds each newly wrapped item must wait before it can be taken; the same delay
     * applies to every insert made through this instance.
     */
    private long delay;

    public BoundedDelayQueue(long delay) {
        this.delayQueue = new DelayQueue();
        this.delay = delay;
    }

    /**
     * Returns false without inserting when 1000 entries are already queued; otherwise adds the
     * item even if an equal one is already present.
     */
    public boolean offerBounded(Object item) {
        if (delayQueue.size() < MAX_QUEUE_SIZE) {
            DelayedItem delayedItem = new DelayedItem(item, delay);
            delayQueue.put(delayedItem);
            return true;
        } else {
            return false;
        }
    }

    public boolean addIfAbsent(Object item) {
        if (delayQueue.size() >= MAX_QUEUE_SIZE) {
            return false;
        }
        DelayedItem delayedItem = new DelayedItem(item, delay);
        // contains goes through DelayedItem.equals, so the lookup matches on the wrapped item and
        // ignores the new wrapper's timestamp.
        if (!delayQueue.contains(delayedItem)) {
            delayQueue.put(delayedItem);
            return true;
        }
        return false;
    }

    public void refresh(Object item) {
        // A full queue leaves the item as it is, even if it is already queued.
        if (delayQueue.size() >= MAX_QUEUE_SIZE) {
            return;
        }
        DelayedItem delayedItem = new DelayedItem(item, delay);
        // Removing the old wrapper and putting the new one restarts the item's delay from now; an
        // absent item is simply added.
        if (delayQueue.contains(delayedItem)) {
            delayQueue.remove(delayedItem);
        }
        delayQueue.put(delayedItem);
    }

    public Object dequeue() {
        while (true) {
            try {
                // take blocks until the head's delay has run out; an interrupt is swallowed and
                // the wait starts over, so this call only returns with an item.
                DelayedItem delayedItem = (DelayedItem) delayQueue.take();
                return delayedItem.getItem();
            } catch (InterruptedException ignored) {
                // ignore interrupted exception and try again
            }
        }
    }

    public void remove(Object item) {
        // The fresh timestamp does not matter here, because removal matches by item equality
        // alone.
        DelayedItem delayedItem = new DelayedItem(item, delay);
        delayQueue.remove(delayedItem);
    }

    public int size() {
        return delayQueue.size();
    }

    static final class DelayedItem<T> implements Delayed {

        private final T item;

        private final long delayMillis;

        private final long timestamp;

        private DelayedItem(final T item, final long delayMillis) {
            this.item = item;
            this.delayMillis = delayMillis;
            this.timestamp = System.currentTimeMillis();
        }

        @Override
        public int compareTo(final Delayed other) {
            // Orders by the remaining time reported by getDelay, narrowed to int, so the item due
            // soonest is taken first.
            return (int) (this.getDelay(TimeUnit.SECONDS) - other.getDelay(TimeUnit.SECONDS));
        }

        @Override
        public long getDelay(final TimeUnit timeUnit) {
            // Milliseconds left until timestamp plus delayMillis; zero or a negative value means
            // the item is due.
            return this.timestamp + this.delayMillis - System.currentTimeMillis();
        }

        private T getItem() {
            return this.item;
        }

        // equals and hashcode depend sorely on the item inserted into
        // the queue, if the queue is to behave correctly as a set
        // this method of the inserted items must be correctly implemented
        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof DelayedItem) {
                DelayedItem<T> other = (DelayedItem<T>) obj;
                return this.item.equals(other.item);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.item.hashCode();
        }

    }

    public T obj;

    public BoundedDelayQueue() {
        // default constructor
    }

    public BoundedDelayQueue(T obj) {
        this.obj = obj;
    }

    public T get() {
        return obj;
    }

    public void set(T obj) {
        this.obj = obj;
    }

}
