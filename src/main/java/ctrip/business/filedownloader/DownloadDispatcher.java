/*
 * Worker thread that takes download calls from a shared blocking queue and runs them one at a
 * time, calling execute and then onSuccess. A DownloadException is passed to the call's onError
 * and logged with its type, message and extra log map. Any other exception is wrapped as UNKNOWN
 * and reported the same way. finish() and interrupt() both set the stop flag.
 */
package ctrip.business.filedownloader;

import ctrip.business.filedownloader.utils.Utils;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

final class DownloadDispatcher extends Thread {
    private final BlockingQueue<DefaultDownloadCall> mCallQueue;
    private volatile boolean isFinish = false;

    DownloadDispatcher(BlockingQueue<DefaultDownloadCall> queue) {
        this.mCallQueue = queue;
    }

    @Override
    public void run() {
        // The flag is checked only between calls, so finish() alone does not wake a thread blocked
        // in take(); interrupt() does.
        while (!isFinish) {
            DefaultDownloadCall call = null;
            try {
                // take() blocks until a call arrives; if the thread is interrupted here, call
                // stays null and the generic branch logs "call is null".
                call = mCallQueue.take();
                call.execute();
                call.onSuccess();
            } catch (DownloadException e) {
                // call is non-null here, since take() cannot throw DownloadException, so it can
                // only come after a call was taken.
                call.onError(e);
                Map<String, Object> extraMap = Utils.getActionLogExtraMap(call.getDownloadConfig().isWifiOnly(), call.getDownloadConfig().getUrl());
                extraMap.put("errorType", String.valueOf(e.getType()));
                extraMap.put("errorMessage", e.getMessage());
                extraMap.putAll(e.getExtraLog());
                UBTLogUtil.logDevTrace(ACTION_DEV_DOWNLOADING_EXCEPTION, extraMap);
            } catch (Exception e) {
                Map<String, Object> extraMap = new HashMap<>();
                if (call != null) {
                    call.onError(new DownloadException(DownloadException.UNKNOWN, e));
                    String url = call.getDownloadConfig().getUrl();
                    extraMap.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    extraMap.put("url", url);
                    extraMap.put("errorMessage", e.getMessage());
                } else {
                    extraMap.put("errorMessage", "call is null");
                }
                extraMap.put("errorType", String.valueOf(DownloadException.UNKNOWN));
                UBTLogUtil.logDevTrace(ACTION_DEV_DOWNLOADING_EXCEPTION, extraMap);
            }
        }
    }

    void finish() {
        isFinish = true;
    }

    @Override
    public void interrupt() {
        super.interrupt();
        isFinish = true;
    }

    private static final String ACTION_DEV_DOWNLOADING_EXCEPTION = "c_new_download_downloading_exception";
}
