/*
 * Owns the process-wide local HTTP proxy cache used for video playback. A lazily created singleton
 * wraps one HttpProxyCacheServer, whose disk usage policy limits cached files by count and total
 * size. Callers register progress listeners per URL, pause or restart downloads, and look up
 * finished or partial cache files. A shared keep set of proxy URLs is handed to the eviction
 * policy so those files can be spared. The size limit can be changed at runtime, with a callback
 * when clearing finishes.
 */
package ctrip.base.ui.videoplayer.player;

import android.text.TextUtils;

import ctrip.base.ui.videoplayer.cache.CacheListener;
import ctrip.base.ui.videoplayer.cache.HttpProxyCacheServer;
import ctrip.base.ui.videoplayer.cache.file.TotalCountAndSizeLruDiskUsage;
import ctrip.base.ui.videoplayer.cache.headers.CustomHeadersInjector;
import ctrip.base.ui.videoplayer.externalapi.VideoPlayerStorageApiProvider;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerMCDConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.filestorage.inner.CTCacheStorageUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CTVideoCacheManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CTVideoCacheManager sInstance = null;
    private HttpProxyCacheServer proxyCacheServer;
    //设置当前页面正在播放的视频url不清除
    private Set<String> keepVideoCacheSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private TotalCountAndSizeLruDiskUsage mLruDiskUsage;

    private CTVideoCacheManager() {
        // Deleting the old directory is queued on a background thread, so construction does not
        // wait for it.
        deleteOldCacheFiles();
        int count = CTVideoPlayerMCDConfig.getDiskCacheCount();
        long maxSize = CTCacheStorageUtil.getInstance().getVideoMaxCacheSize();
        // The count comes from remote config and the size from the storage utility, and both are
        // read once here. Of the two, only the size can be changed later, through
        // updateVideoMaxCacheSize.
        mLruDiskUsage = new TotalCountAndSizeLruDiskUsage(count, maxSize, keepVideoCacheSet);
        proxyCacheServer = new HttpProxyCacheServer.Builder(FoundationContextHolder.getApplication())
                .cacheDirectory(createVideoCacheDir())
                .diskUsage(mLruDiskUsage)
                .headerInjector(new CustomHeadersInjector()).build();
    }

    public static CTVideoCacheManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both saw null from building two servers.
        if (null == sInstance) {
            synchronized (CTVideoCacheManager.class) {
                if (null == sInstance) {
                    sInstance = new CTVideoCacheManager();
                }
            }
        }
        return sInstance;
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        // Null listeners are ignored and any exception from the server is swallowed, so a failed
        // registration is silent.
        if (proxyCacheServer != null && cacheListener != null) {
            try {
                proxyCacheServer.registerCacheListener(cacheListener, url);
            } catch (Exception e) {
            }
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener, String url) {
        if (proxyCacheServer != null && cacheListener != null) {
            try {
                proxyCacheServer.unregisterCacheListener(cacheListener, url);
            } catch (Exception e) {
            }

        }
    }

    /**
     * 清除之前模块遗留的视频缓存
     */
    private void deleteOldCacheFiles() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String path = FileUtil.FOLDER + "commonvideo/cache";
                File dir = new File(path);
                if (dir.exists()) {
                    FileUtil.deleteFolderAndFile(dir);
                }
            }
        });

    }

    /**
     * 暂停缓存
     */
    public void pauseClient(String url) {
        // Remote config can turn pausing off entirely; restartClient has no such switch and always
        // forwards.
        if (CTVideoPlayerMCDConfig.isVideoCacheNotSupportPause()) {
            return;
        }

        try {
            if (proxyCacheServer != null) {
                proxyCacheServer.pauseClient(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始缓存
     */
    public void restartClient(String url) {
        try {
            if (proxyCacheServer != null) {
                proxyCacheServer.restartClient(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取url的已缓存完之后的文件path
     *
     * @return 完整文件的path
     */
    public String getCompleteFilePath(String url) {
        // 获取当前现存的完全缓存文件
        File videoFile = getCompleteFile(url);
        // Returns a path only for an existing, non-empty complete file, otherwise null.
        if (videoFile != null && videoFile.exists() && videoFile.length() > 0) {
            return videoFile.getAbsolutePath();
        }
        return null;
    }

    public File getCompleteFile(String url) {
        // Only a fully cached file counts. A missing or zero-length file gives null, and partial
        // data is reached through getTempCacheFile.
        File videoFile = proxyCacheServer.getCacheFile(url);
        if (videoFile != null && videoFile.exists() && videoFile.length() > 0) {
            return videoFile;
        }
        return null;
    }

    public File getTempCacheFile(String url) {
        return proxyCacheServer.getTempCacheFile(url);
    }

    private File getCacheDir() {
        return proxyCacheServer.getCacheRoot();
    }

    public String getCacheDirPath() {
        File file = getCacheDir();
        if (file != null) {
            return file.getPath();
        }
        return null;
    }

    //清除视频缓存
    public void cleanVideoCache() {
        if (getCacheDir() != null) {
            // Deletes the whole cache root, including files of videos in the keep set.
            FileUtil.deleteFolderAndFile(getCacheDir());
        }
    }

    private File createVideoCacheDir() {
        String path = VideoPlayerStorageApiProvider.getVideoCacheDirPath();
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public synchronized void setKeepVideoCacheList(List<String> urls) {
        if (urls != null && proxyCacheServer != null) {
            // When the set already holds more than 6 entries it is emptied before adding, so with
            // 7 stored and 2 new URLs the set ends up holding just those 2.
            if (keepVideoCacheSet.size() > 6) {
                keepVideoCacheSet.clear();
            }
            for (String url : urls) {
                // Entries are stored as proxy URLs from generateUrl, not the original URLs, so
                // removals must convert the same way.
                String proxyUrl = proxyCacheServer.generateUrl(url);
                if (!TextUtils.isEmpty(proxyUrl)) {
                    keepVideoCacheSet.add(proxyUrl);
                }
            }
        }
    }

    public synchronized void removeKeepVideoCacheList(List<String> urls) {
        if (urls != null && proxyCacheServer != null) {
            for (String url : urls) {
                String proxyUrl = proxyCacheServer.generateUrl(url);
                // URLs that map to an empty proxy URL, or that are not in the set, are skipped.
                if (!TextUtils.isEmpty(proxyUrl) && keepVideoCacheSet.contains(proxyUrl)) {
                    keepVideoCacheSet.remove(proxyUrl);
                }
            }
        }
    }

    public synchronized void clearKeepVideoCacheList() {
        keepVideoCacheSet.clear();
    }

    public void updateVideoMaxCacheSize(long newMaxSize, OneVideoCacheClearListener listener) {
        if (mLruDiskUsage != null && proxyCacheServer != null) {
            // The new limit and listener are set before touchCacheFileClear, so whatever that call
            // triggers already sees them. Nothing happens if the server was never built.
            mLruDiskUsage.setMaxSize(newMaxSize);
            mLruDiskUsage.setOneVideoCacheClearListener(listener);
            proxyCacheServer.touchCacheFileClear();
        }
    }

    public HttpProxyCacheServer getCacheServerProxy() {
        return proxyCacheServer;
    }

    public interface OneVideoCacheClearListener {
        void onClearComplete();
    }
}
