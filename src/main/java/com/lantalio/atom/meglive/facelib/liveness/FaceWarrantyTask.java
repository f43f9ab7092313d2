package com.lantalio.atom.meglive.facelib.liveness;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Stand-in for the liveness SDK's licence (warranty) check against the vendor's licence server,
 * which cannot be had: the check always refuses, so a run ends with code 3 before any detection.
 */
class FaceWarrantyTask {
    private final WarrantyCallback callback;
    private volatile boolean cancelled;

    FaceWarrantyTask(Context context, WarrantyCallback callback) {
        this.callback = callback;
    }

    void executeOnExecutor(Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            callback.onResult(false);
                        }
                    }
                });
            }
        });
    }

    void cancel() {
        cancelled = true;
    }
}
