package ctrip.business.comm;

import java.util.LinkedList;

/** A queue that keeps only its newest limit entries. */
public class SotpLimitedQueue<E> extends LinkedList<E> {
    private final int limit;

    public SotpLimitedQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public synchronized boolean add(E e) {
        super.add(e);
        while (size() > limit) {
            super.removeFirst();
        }
        return true;
    }

    /** the entries, oldest first, joined by commas */
    public synchronized String getQueueString() {
        StringBuilder sb = new StringBuilder();
        for (E e : this) {
            if (sb.length() > 0) sb.append(',');
            sb.append(e);
        }
        return sb.toString();
    }
}
