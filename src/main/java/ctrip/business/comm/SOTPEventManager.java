/*
 * Broadcasts three request lifecycle events (start, start of execution, finish) to every
 * registered listener through one process-wide instance. Each perform method loops over the
 * listener list inside wrapException. An exception from a listener therefore ends that dispatch
 * and is only logged, never thrown to the caller. Listeners can be added or removed at any time
 * from any thread.
 */
package ctrip.business.comm;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.foundation.util.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SOTPEventManager {

    /**
     * This is a copy-on-write list. Adding or removing a listener during a dispatch does not affect
     * that dispatch, which iterates over a snapshot of the listeners.
     */
    private List<SOTPEventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The holder class is initialised on first use of INSTANCE(), so the instance is created
     * lazily and exactly once by the JVM's class initialisation.
     */
    public static SOTPEventManager INSTANCE() {
        return InstanceHolder.instance;
    }

    public void addSOTPEventListener(SOTPEventListener listener) {
        listeners.add(listener);
    }

    public void removeSOTPEventListener(SOTPEventListener listener) {
        listeners.remove(listener);
    }

    public void performRequestStart(final BusinessRequestEntity requestEntity) {
        wrapException("performRequestStart", new Runnable() {
            @Override
            public void run() {
                for (SOTPEventListener listener : listeners) {
                    listener.performRequestStart(requestEntity);
                }
            }
        });
    }

    public void performRequestStartExecute(final BusinessRequestEntity requestEntity) {
        wrapException("performRequestStartExecute", new Runnable() {
            @Override
            public void run() {
                for (SOTPEventListener listener : listeners) {
                    listener.performRequestStartExecute(requestEntity);
                }
            }
        });
    }

    /**
     * Passes the request, its response and the error object unchanged to each listener; nothing
     * here checks them for null.
     */
    public void performRequestFinish(final BusinessRequestEntity requestEntity, final BusinessResponseEntity responseEntity, final SOTPClient.SOTPError sotpError) {
        wrapException("performRequestFinish", new Runnable() {
            @Override
            public void run() {
                for (SOTPEventListener listener : listeners) {
                    listener.performRequestFinish(requestEntity, responseEntity, sotpError);
                }
            }
        });
    }

    /**
     * Runs the dispatch loop and catches any exception. If one listener throws, the listeners
     * after it miss that event. The exception is printed and logged under the method name, and the
     * caller carries on.
     */
    private void wrapException(String methodName, Runnable invoker) {
        try {
            invoker.run();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.e("SOTPConnection", "error when " + methodName + "," + ex.getMessage());
        }
    }

    public interface SOTPEventListener {

        void performRequestStart(BusinessRequestEntity requestEntity);

        void performRequestStartExecute(BusinessRequestEntity requestEntity);

        void performRequestFinish(BusinessRequestEntity requestEntity, BusinessResponseEntity responseEntity, SOTPClient.SOTPError sotpError);
    }

    //lazy init
    private static class InstanceHolder {
        public static SOTPEventManager instance = new SOTPEventManager();
    }
}
