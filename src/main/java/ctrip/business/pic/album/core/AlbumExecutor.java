/*
 * A singleton with one worker thread and a main-looper handler. runWorker queues tasks to run one
 * at a time in submission order. runUI runs a result at once when already on the main thread and
 * posts it there otherwise.
 */
package ctrip.business.pic.album.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the album's media queries on a worker thread and posts their results to the UI thread.
 */
public class AlbumExecutor {

    private static final AlbumExecutor INSTANCE = new AlbumExecutor();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AlbumExecutor");
        // A daemon thread, so a pending query does not keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    });
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static AlbumExecutor getInstance() {
        return INSTANCE;
    }

    public void runWorker(Runnable runnable) {
        worker.execute(runnable);
    }

    public void runUI(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }
}
