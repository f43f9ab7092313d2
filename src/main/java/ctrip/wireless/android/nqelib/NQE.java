/*
 * Singleton INQE implementation backed by the nqelib native library. Read calls go straight to
 * native code on the caller's thread, as does updateConfig. Quality updates, reachability updates,
 * metrics and handler add and remove are posted to one HandlerThread, so they run one after
 * another in posting order. getHandler exposes a wrapper that fans each update out to every
 * registered handler. The first addUpdateHandler also registers with native code.
 */
package ctrip.wireless.android.nqelib;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import ctrip.wireless.android.nqelib.api.INQE;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NQE implements INQE {

    static {
        // A load failure is only logged, so the class still initializes; native methods called
        // later then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("nqelib");
        } catch (Throwable e) {
            Log.e("NQE", "loadLibrary nqelib error: " + e);
        }
    }

    /**
     * Created eagerly when the class loads, which also starts the handler thread.
     */
    private static final NQE ourInstance = new NQE();

    public static NQE getInstance() {
        return ourInstance;
    }

    private final INQEUpdateHandler _updateHandlerWrapper;
    /**
     * Copy-on-write lets the fan-out iterate while the handler thread adds or removes entries
     * without a ConcurrentModificationException.
     */
    private final List<INQEUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<>();
    private final Handler nqeHandler;
    /**
     * Read and written only inside runnables posted to nqeHandler.
     */
    private boolean hasRegisterUpdate = false;

    private NQE() {
        HandlerThread nqeHandlerThread = new HandlerThread("NQEHandlerThread");
        nqeHandlerThread.start();
        nqeHandler = new Handler(nqeHandlerThread.getLooper());

        // Calls handlers in the order they were added; a handler added twice is called twice,
        // because add does not check for duplicates.
        _updateHandlerWrapper = new INQEUpdateHandler() {
            @Override
            public void onNQEUpdate(int old, int target, NQEMetrics metrics, int type) {
                for (INQEUpdateHandler handler : mUpdateHandlers) {
                    handler.onNQEUpdate(old, target, metrics, type);
                }
            }
        };
    }

    @Override
    public int getCacheNetQuality() {
        // Runs synchronously on the calling thread, unlike the posted update methods.
        return getCacheNetQuality0();
    }

    @Override
    public int getCalcNetQuality() {
        return calcNetQuality0();
    }

    @Override
    public double getHttpRttByWeight() {
        return getHttpRttByWeight0();
    }

    @Override
    public double getTcpRttByWeight() {
        return getTcpRttByWeight0();
    }

    @Override
    public double getSuccessRateByWeight() {
        return getSuccessRateByWeight0();
    }

    @Override
    public long getQualityTypeUpdateReason() {
        return getQualityTypeUpdateReason0();
    }

    @Override
    public void updateQualityTypeIfNeed() {
        // Posted rather than run directly, so it is ordered after earlier posted metrics and
        // reachability updates.
        nqeHandler.post(new Runnable() {
            @Override
            public void run() {
                updateQualityTypeIfNeed0();
            }
        });
    }

    @Override
    public void updateNetworkReachabilityStatus(final int reachabilityStatus) {
        nqeHandler.post(new Runnable() {
            @Override
            public void run() {
                updateNetworkReachabilityStatus0(reachabilityStatus);
            }
        });
    }

    @Override
    public void addMetrics(final NQEMetrics metrics) {
        if (metrics == null) {
            return;
        }

        // A source of 0, CTNQEMetricsSourceTypeInvalid, drops the sample.
        int src = metrics.source;
        if (src == 0) {
            return;
        }

        if (nqeHandler != null) {
            nqeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The metrics object is captured by reference, so changes the caller makes
                    // before this runs are what native code sees.
                    addMetrics0(metrics);
                }
            });
        }
    }

    @Override
    public void addUpdateHandler(final INQEUpdateHandler handler) {
        nqeHandler.post(new Runnable() {
            @Override
            public void run() {
                // If registration returns false, the next addUpdateHandler tries again; a null
                // handler still triggers the attempt.
                if (!hasRegisterUpdate) {
                    hasRegisterUpdate = registerUpdateHandler0();
                }
                if (handler != null) {
                    mUpdateHandlers.add(handler);
                }
            }
        });
    }

    @Override
    public void removeUpdateHandler(final INQEUpdateHandler handler) {
        nqeHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    // List.remove drops only the first equal entry, so a handler added twice needs
                    // two removals.
                    mUpdateHandlers.remove(handler);
                }
            }
        });
    }

    @Override
    public void updateConfig(Map<String, Object> config) {
        // A null or empty map is skipped; any other map goes to native code synchronously.
        if (config != null && !config.isEmpty()) {
            updateConfig0(config);
        }
    }

    /**
     * Returns the fan-out wrapper, which forwards each update to the current handler list.
     */
    public INQEUpdateHandler getHandler() {
        return _updateHandlerWrapper;
    }

    private native int getCacheNetQuality0();

    private native int calcNetQuality0();

    private native double getHttpRttByWeight0();

    private native double getTcpRttByWeight0();

    private native double getSuccessRateByWeight0();

    private native long getQualityTypeUpdateReason0();

    private native void updateQualityTypeIfNeed0();

    private native void updateNetworkReachabilityStatus0(int status);

    private native void addMetrics0(NQEMetrics metrics);

    private native boolean registerUpdateHandler0();

    private native void updateConfig0(Map<String, Object> config);
}
