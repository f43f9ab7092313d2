/*
 * Forwards download progress, success and error events to every registered DownloadCallback on the
 * Android main thread. Each deliver method captures its arguments and posts a Runnable to a
 * Handler bound to the main Looper. That Runnable walks the callback list under the list's lock
 * and skips null entries. Callbacks can be added from any thread through addCallback, which takes
 * the same lock.
 */
package ctrip.business.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

final class AndroidMainDeliver implements Deliver {

    // can be add callback process thread
    private final List<DownloadCallback> mCallbacks = new ArrayList<>();

    private Handler mHandler;

    AndroidMainDeliver(DownloadCallback callback) {
        mCallbacks.add(callback);
        // Binding to the main Looper makes every posted Runnable run on the UI thread, whichever
        // download thread calls a deliver method.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void addCallback(DownloadCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }

    @Override
    public void deliverProgress(final long download, final long total) {
        // Posting is asynchronous: the method returns at once, and callbacks later receive events
        // in the order they were posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mCallbacks) {
                    for (DownloadCallback callback : mCallbacks) {
                        if (null == callback) {
                            continue;
                        }
                        callback.onProgress(download, total);
                    }
                }
            }
        });
    }

    @Override
    public void deliverSuccess(final String filePath) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mCallbacks) {
                    for (DownloadCallback callback : mCallbacks) {
                        if (null == callback) {
                            continue;
                        }
                        callback.onSuccess(filePath);
                    }
                }
            }
        });
    }

    @Override
    public void deliverError(final DownloadException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mCallbacks) {
                    for (DownloadCallback callback : mCallbacks) {
                        if (null == callback) {
                            continue;
                        }
                        callback.onError(e);
                    }
                }
            }
        });
    }
}
