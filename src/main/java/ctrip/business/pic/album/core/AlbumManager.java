/*
 * Starts album, image and video loading jobs off the caller's thread by handing each one to
 * AlbumExecutor's worker. Every call builds a fresh task object, so no loading state is shared
 * between calls. Results reach the caller only through the callback it passes in, and page and
 * type go to the task unchanged.
 */
package ctrip.business.pic.album.core;

import android.content.Context;

import ctrip.business.pic.album.task.AlbumTask;
import ctrip.business.pic.album.task.IAlbumTaskCallback;
import ctrip.business.pic.album.task.IImageTaskCallback;
import ctrip.business.pic.album.task.IVideoTaskCallback;
import ctrip.business.pic.album.task.ImageTask;
import ctrip.business.pic.album.task.VideoTask;

public class AlbumManager {

    private static AlbumManager INSTANCE;

    private AlbumManager() {
    }

    public static AlbumManager getInstance() {
        return (INSTANCE == null) ? new AlbumManager() : INSTANCE;
    }

    public void loadMedia(
            final AlbumConfig albumConfig,
            final Context mContext,
            final int page,
            final int type,
            final IImageTaskCallback callback
    ) {

        // The ImageTask is built on the calling thread and only its load call runs on the worker,
        // unlike loadAlbum and loadVideo, which build their task inside the worker.
        final ImageTask task = new ImageTask();
        AlbumExecutor.getInstance().runWorker(new Runnable() {
            @Override
            public void run() {
                task.load(albumConfig, mContext, page, type, callback);
            }
        });
    }

    public void loadAlbum(final AlbumConfig albumConfig, final Context mContext, final boolean isVideo, final IAlbumTaskCallback callback) {
        AlbumExecutor.getInstance().runWorker(new Runnable() {
            @Override
            public void run() {
                AlbumTask task = new AlbumTask();
                task.start(albumConfig, mContext, isVideo, callback);
            }
        });
    }

    public void loadVideo(
            final AlbumConfig albumConfig,
            final Context mContext,
            final int page,
            final int type,
            final IVideoTaskCallback callback
    ) {
        AlbumExecutor.getInstance().runWorker(new Runnable() {
            @Override
            public void run() {
                VideoTask task = new VideoTask();
                task.loadVideos(albumConfig, mContext, page, type, callback);
            }
        });
    }

    public static void clear() {
        INSTANCE = null;
    }

}
