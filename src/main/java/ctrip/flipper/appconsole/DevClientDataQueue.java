/*
 * A LinkedList capped at limit elements. Each add appends and then drops entries from the head
 * until the size fits, so the oldest entries go first. add and the remove overrides are
 * synchronized on the list itself. getLast returns null instead of throwing when the list is
 * empty.
 */
package ctrip.flipper.appconsole;

import ctrip.foundation.ProguardKeep;

import java.util.LinkedList;

@ProguardKeep
public class DevClientDataQueue<E> extends LinkedList<E> {
    private static final long serialVersionUID = 1L;

    private int limit;

    public DevClientDataQueue(int limit) {
        super();
        this.limit = limit;
    }

    @Override
    public synchronized boolean add(E o) {
        super.add(o);
        // Example: with limit 200, the 201st add removes the first element; with a limit of 0 or
        // less, every add leaves the list empty.
        while (size() > limit) {
            super.remove();
        }
        return true;
    }

    @Override
    public synchronized boolean remove(Object object) {
        return super.remove(object);
    }

    @Override
    public synchronized E remove(int location) {
        return super.remove(location);
    }

    @Override
    public synchronized E removeLast() {
        return super.removeLast();
    }

    @Override
    public E getLast() {
        // Returns null on an empty list instead of throwing NoSuchElementException.
        if (super.isEmpty()) {
            return null;
        }
        return super.getLast();
    }
}
