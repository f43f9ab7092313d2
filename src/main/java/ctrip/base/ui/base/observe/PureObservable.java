/*
 * Holds one value and pushes it to a list of Observer callbacks, and lets observers subscribe,
 * unsubscribe or set a new value from inside a callback. While dispatchValue is looping,
 * isIterating is true and those calls are deferred. Observe and remove calls are queued in order
 * in waitingRunnable, while setValue keeps only the newest pending value in setValueRunnable.
 * After the loop the queue runs first, then the pending value. setValue never stores the value
 * itself but hands it to serviceImpl; only dispatchValue writes the field and notifies observers.
 * NOT_SET marks that nothing has been stored, so null stays a real value.
 */
package ctrip.base.ui.base.observe;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

public class PureObservable<T> {
    static final Object NOT_SET = new Object();
    private boolean isIterating = false;
    /**
     * Default for the one-argument observe. When true, a new observer is called at once with the
     * current value, provided one has been stored.
     */
    private boolean isSkicky = true;
    private List<Runnable> waitingRunnable;
    private Runnable setValueRunnable;
    private List<Observer<T>> observers = new ArrayList<>();
    private Object value = NOT_SET;
    private Observer<T> serviceImpl;

    public PureObservable(T value) {
        this.value = value;
    }

    public PureObservable() {

    }

    /**
     * Replacing the handler replays the stored value to it at once, if there is one, so it starts
     * in step with this observable.
     */
    public void setServiceImpl(Observer<T> serviceImpl) {
        this.serviceImpl = serviceImpl;
        if (this.value != NOT_SET) {
            serviceImpl.onChanged((T) this.value);
        }
    }

    public void observe(final Observer<T> observer) {
        observe(observer, isSkicky);
    }

    /**
     * Deferring during iteration keeps observers from being modified while the for-each loop in
     * dispatchValue walks it. Such a change would make the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    public void observe(final Observer<T> observer, final boolean isSkicky) {
        if (isIterating) {
            addWaittingRunnalbe(new Runnable() {
                @Override
                public void run() {
                    performObserve(observer, isSkicky);
                }
            });
        } else {
            performObserve(observer, isSkicky);
        }
    }

    private void performObserve(Observer<T> observer, boolean isSkicky) {
        observers.add(observer);
        if (isSkicky) {
            if (this.value != NOT_SET) {
                observer.onChanged((T) this.value);
            }
        }
    }

    public void removeObserver(final Observer<T> observer) {
        if (isIterating) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    observers.remove(observer);
                }
            };
            addWaittingRunnalbe(runnable);
        } else {
            observers.remove(observer);
        }
    }

    /**
     * Only one pending value is kept. Calling setValue(a) and then setValue(b) inside a callback
     * discards a, and once the current dispatch ends only b is handed to serviceImpl.
     */
    public void setValue(final T value) {
        if (isIterating) {
            setValueRunnable = new Runnable() {
                @Override
                public void run() {
                    performSetValue(value);
                }
            };
        } else {
            performSetValue(value);
        }
    }

    /**
     * Creates the default handler lazily on first use. Exceptions thrown by the handler go to
     * onExceptionHappen instead of the caller.
     */
    private void performSetValue(T value) {
        try {
            if (serviceImpl == null) {
                serviceImpl = new DefaultServiceImpl<T>(this);
            }
            serviceImpl.onChanged((T) value);
        } catch (Throwable e) {
            onExceptionHappen(e, value);
        }
    }

    /**
     * The value is stored before notifying, so getValue inside a callback already returns the new
     * value. An exception from one observer ends the loop, and later observers miss this value;
     * isIterating is still reset because the catch takes every Throwable. If a queued action
     * throws, the actions after it and the pending value are not run here.
     */
    public void dispatchValue(final T value) {
        isIterating = true;
        try {
            this.value = value;
            for (Observer<T> observer : observers) {
                observer.onChanged(value);
            }
        } catch (Throwable e) {
            onExceptionHappen(e, value);
        }
        isIterating = false;
        try {
            runWaittingRunnable();
        } catch (Throwable e) {
            waitingRunnable = null;
            onExceptionHappen(e, value);
        }
    }

    /**
     * 外部使用时候重载某些方法
     **/
    public void onExceptionHappen(Throwable throwable, T value) {

    }


    public void removeAllObserver() {
        if (isIterating) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    observers.clear();
                }
            };
            addWaittingRunnalbe(runnable);
        } else {
            observers.clear();
        }
    }

    private void runWaittingRunnable() {
        if (waitingRunnable != null) {
            // The list is detached and the field cleared before running, so each queued action
            // runs once.
            List<Runnable> temp = this.waitingRunnable;
            waitingRunnable = null;
            for (Runnable runnable : temp) {
                runnable.run();
            }
        }
        // Runs after the queued observe and remove calls, so the pending value is handed on once
        // those changes have taken effect.
        if (setValueRunnable != null) {
            Runnable runnable = setValueRunnable;
            setValueRunnable = null;
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    private void addWaittingRunnalbe(Runnable runnable) {
        if (waitingRunnable == null) {
            waitingRunnable = new ArrayList<>();
        }
        waitingRunnable.add(runnable);
    }

    private static class WaittingRunnable {

    }

    /**
     * Maps the NOT_SET marker to null. Use isValueNotSet to tell an unset value apart from a
     * stored null.
     */
    public T getValue() {
        return this.value == NOT_SET ? null : (T) this.value;
    }

    public boolean isSkicky() {
        return isSkicky;
    }

    public void setSkicky(boolean skicky) {
        isSkicky = skicky;
    }

    public boolean isValueNotSet() {
        return this.value == NOT_SET;
    }
}
