/*
 * Keeps one process-wide list of page lifecycle listeners and passes each mount or unmount event
 * to every registered callback, in registration order. Callers reach the lazily created singleton
 * through INSTANCE(), and each notify call hands its CRNPageInfo to the callbacks.
 */
package ctrip.android.reactnative.manager;

import ctrip.foundation.ProguardKeep;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class CRNPageEventManager {

    public static CRNPageEventManager INSTANCE() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The copy-on-write list lets each notify loop walk a snapshot, so a callback added or removed
     * during a notify does not disturb that loop. A callback registered twice is called twice.
     */
    private List<CRNPageLifecycleCallback> lifecycleCallbacks = new CopyOnWriteArrayList<>();

    public void registerCRNPageLifecycleCallback(CRNPageLifecycleCallback lifecycleCallback) {
        lifecycleCallbacks.add(lifecycleCallback);
    }

    public void removeCRNPageLifecycleCallback(CRNPageLifecycleCallback lifecycleCallback) {
        lifecycleCallbacks.remove(lifecycleCallback);
    }

    public void notifyCRNPageDidMount(CRNPageInfo pageInfo) {
        for (CRNPageLifecycleCallback lifecycleCallback : lifecycleCallbacks) {
            lifecycleCallback.onPageDidMount(pageInfo);
        }
    }

    public void notifyCRNPageWillUnmount(CRNPageInfo pageInfo) {
        for (CRNPageLifecycleCallback lifecycleCallback : lifecycleCallbacks) {
            lifecycleCallback.onPageWillUnmount(pageInfo);
        }
    }

    private CRNPageEventManager() {}

    private static class InstanceHolder {
        public static CRNPageEventManager INSTANCE = new CRNPageEventManager();
    }

    public interface CRNPageLifecycleCallback {

        void onPageDidMount(CRNPageInfo page);

        void onPageWillUnmount(CRNPageInfo page);
    }

    @ProguardKeep
    public static class CRNPageInfo {
        public String pageContextId;
        public String pageId;
        public String pageName;
        public String firstRenderTime;
        public String productName;

        /**
         * Equality rests on pageContextId alone: two infos with the same id, or both null, are
         * equal whatever their other fields hold. hashCode hashes only that field to stay
         * consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CRNPageInfo)) return false;
            CRNPageInfo that = (CRNPageInfo) o;
            return Objects.equals(pageContextId, that.pageContextId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pageContextId);
        }
    }
}
