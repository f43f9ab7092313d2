/*
 * Starts album, image and video loading off the calling thread, and holds the current AlbumConfig
 * in a lazily created singleton. Each load method hands a Runnable to AlbumExecutor.runWorker.
 * That Runnable runs a fresh task and passes the caller's callback through, so results come back
 * only via that callback. clear drops the singleton, and the next getInstance builds a new one
 * whose config stays null until setAlbumConfig is called.
 */
package ctrip.common.pic.album.core;

import android.content.Context;

import ctrip.common.pic.album.task.AlbumTask;
import ctrip.common.pic.album.task.IAlbumTaskCallback;
import ctrip.common.pic.album.task.IImageTaskCallback;
import ctrip.common.pic.album.task.IVideoTaskCallback;
import ctrip.common.pic.album.task.ImageTask;
import ctrip.common.pic.album.task.VideoTask;
import ctrip.business.pic.album.core.AlbumExecutor;

public class AlbumManager {
    private static AlbumManager INSTANCE = null;
    private AlbumConfig mConfig;

    private AlbumManager() {
    }

    public static AlbumManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AlbumManager();
        }
        return INSTANCE;
    }

    public void loadMedia(final Context context, final int page, final int id, final IImageTaskCallback iImageTaskCallback) {
        // The task object is created on the caller's thread; only its load call runs in the
        // worker.
        final ImageTask imageTask = new ImageTask();
        AlbumExecutor.getInstance().runWorker(new Runnable() {
            @Override
            public void run() {
                imageTask.load(context, page, id, iImageTaskCallback);
            }
        });
    }

    public void loadAlbum(final Context context, final boolean isVideo, final IAlbumTaskCallback iAlbumTaskCallback) {
        AlbumExecutor.getInstance().runWorker(new Runnable() {
            @Override
            public void run() {
                new AlbumTask().start(context, isVideo, iAlbumTaskCallback);
            }
        });
    }

    public void loadVideo(final Context context, final int page, final int id, final IVideoTaskCallback iVideoTaskCallback) {
        AlbumExecutor.getInstance().runWorker(new Runnable() {
            @Override
            public void run() {
                new VideoTask().loadVideos(context, page, id, iVideoTaskCallback);
            }
        });
    }

    public static void clear() {
        INSTANCE = null;
    }

    public AlbumConfig getAlbumConfig() {
        return this.mConfig;
    }

    public void setAlbumConfig(AlbumConfig albumConfig) {
        this.mConfig = albumConfig;
    }
}
