/*
 * Downloads each remote url once into the cache root, writing "<md5 name>.download" and renaming
 * it to "<md5 name>" when the stream ends, then lets the DiskUsage trim the folder. getProxyUrl
 * returns the finished file's path, or starts restartClient and returns the url unchanged. The
 * running and runTokens maps, updated together under a lock on runTokens, keep at most one active
 * download per url. pauseClient clears the running entry, and the download loop checks it before
 * every chunk it writes. Listeners registered per url get percentages below 100 with the temp
 * file, then 100 with the complete file.
 */
package ctrip.base.ui.videoplayer.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ctrip.base.ui.videoplayer.cache.file.DiskUsage;
import ctrip.base.ui.videoplayer.cache.headers.HeaderInjector;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The video cache: each url is downloaded (resuming with a range request) into a temp file under
 * the cache root, renamed to its complete name (md5 of the url) when done; listeners hear the
 * percentage. A player is handed the complete file once there is one ({@link #getProxyUrl}).
 * Downloads can be paused and restarted per url.
 */
public class HttpProxyCacheServer {
    /**
     * The length of a file with this suffix is the offset a restarted download resumes from.
     */
    private static final String TEMP_POSTFIX = ".download";

    private final File cacheRoot;
    private final DiskUsage diskUsage;
    private final HeaderInjector headerInjector;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Two downloads run at once; queued ones already count as running.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Keyed by the exact url string; copy-on-write lists let the worker thread iterate while other
     * threads add or remove listeners.
     */
    private final Map<String, CopyOnWriteArrayList<CacheListener>> listeners = new ConcurrentHashMap<>();
    /**
     * An entry means a download is queued or active for the url; removing it asks that download to
     * stop.
     */
    private final Map<String, Boolean> running = new ConcurrentHashMap<>();
    /**
     * Identity of the most recently started download per url; a download stops, or clears the
     * running entry, only by comparing against its own token.
     */
    private final ConcurrentHashMap<String, Object> runTokens = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.diskUsage = builder.diskUsage;
        this.headerInjector = builder.headerInjector;
    }

    public static class Builder {
        private File cacheRoot;
        private DiskUsage diskUsage;
        private HeaderInjector headerInjector;

        public Builder(Context context) {
            // With no diskUsage nothing is ever trimmed; with no headerInjector no extra headers
            // are sent.
            this.cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder diskUsage(DiskUsage diskUsage) {
            this.diskUsage = diskUsage;
            return this;
        }

        public Builder headerInjector(HeaderInjector headerInjector) {
            this.headerInjector = headerInjector;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }

    /**
     * The name the url is cached under (md5 of the url, with its extension).
     */
    public String generateUrl(String url) {
        // Null or empty urls have no cache name, so the file getters return null for them.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String extension = "";
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        // The extension is kept only when the last dot is after the last slash and at most 5
        // characters run from the dot to the end: "…/a.mp4" gives ".mp4", while "…/a.mpeg4" (6)
        // and "…/a.mp4?x=1" (8) give none.
        if (dot > slash && url.length() - dot <= 5) {
            extension = url.substring(dot);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // The 16-byte digest as a positive number, zero-padded to 32 hex digits so that
            // leading zero bytes do not shorten the name.
            return String.format("%032x", new BigInteger(1, digest)) + extension;
        } catch (Exception e) {
            // String.hashCode can be negative, giving names such as "-12345.mp4".
            return String.valueOf(url.hashCode()) + extension;
        }
    }

    public File getCacheRoot() {
        return cacheRoot;
    }

    public File getCacheFile(String url) {
        String name = generateUrl(url);
        return name == null ? null : new File(cacheRoot, name);
    }

    public File getTempCacheFile(String url) {
        String name = generateUrl(url);
        return name == null ? null : new File(cacheRoot, name + TEMP_POSTFIX);
    }

    public boolean isCached(String url) {
        File file = getCacheFile(url);
        // A zero-length file does not count as cached.
        return file != null && file.exists() && file.length() > 0;
    }

    /**
     * The complete cached file's path when there is one; otherwise the url itself, and its
     * download into the cache starts.
     */
    public String getProxyUrl(String url) {
        if (isCached(url)) {
            File file = getCacheFile(url);
            // Refreshing the hit's modified time makes it the newest file for LRU trimming.
            touch(file);
            return file.getAbsolutePath();
        }
        // The player streams this url from the network while the cache downloads the same url
        // separately.
        restartClient(url);
        return url;
    }

    public void registerCacheListener(CacheListener listener, String url) {
        if (listener == null || url == null) {
            return;
        }
        CopyOnWriteArrayList<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        // addIfAbsent keeps a listener registered twice from being notified twice.
        list.addIfAbsent(listener);
        // A listener on an already cached url is told 100 at once, on the calling thread.
        if (isCached(url)) {
            listener.onCacheAvailable(getCacheFile(url), url, 100);
        }
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        CopyOnWriteArrayList<CacheListener> list = url == null ? null : listeners.get(url);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Stops the url's download after its current chunk; the temp file stays for a restart.
     */
    public void pauseClient(String url) {
        if (url != null) {
            // Only the running entry goes; the token stays until the download's finally, and the
            // loop returns before its next write with the temp file kept.
            running.remove(url);
        }
    }

    /**
     * Starts (or resumes) the url's download unless it is cached or already running.
     */
    public void restartClient(final String url) {
        // Local paths (leading "/" or "file:") and urls that are already cached never download.
        if (TextUtils.isEmpty(url) || isCached(url) || url.startsWith("/") || url.startsWith("file:")) {
            return;
        }
        final Object token = new Object();
        // put returns the previous value, so non-null means a download is already queued or
        // running. The lock ties this put to the token store and to the paired removal in
        // download's finally. Pause then restart before the old loop notices: the new token
        // replaces the old one, the old loop sees the mismatch and returns, and its remove(url,
        // oldToken) fails, so the running entry stays for the new download.
        synchronized (runTokens) {
            if (running.put(url, Boolean.TRUE) != null) {
                return;
            }
            runTokens.put(url, token);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(url, token);
            }
        });
    }

    /**
     * Runs the disk-usage rules now (e.g. after a new size limit).
     */
    public void touchCacheFileClear() {
        if (cacheRoot == null) {
            return;
        }
        // The first listed file is touched only so the DiskUsage can reach the folder through its
        // parent; its modified time is refreshed too. An empty folder uses a nonexistent ".touch"
        // file in the root for the same purpose.
        File[] files = cacheRoot.listFiles();
        if (files != null && files.length > 0) {
            touch(files[0]);
        } else if (diskUsage != null) {
            diskUsage.touch(new File(cacheRoot, ".touch"));
        }
    }

    /**
     * Exceptions from trimming are printed and swallowed, so finishing a download or handing out a
     * cached path still completes.
     */
    private void touch(File file) {
        if (diskUsage != null) {
            try {
                diskUsage.touch(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void download(String url, Object token) {
        File temp = getTempCacheFile(url);
        File complete = getCacheFile(url);
        try {
            if (!cacheRoot.exists()) {
                cacheRoot.mkdirs();
            }
            // Whatever a previous, stopped download left in the temp file is the resume point.
            long offset = temp.exists() ? temp.length() : 0;
            Request.Builder request = new Request.Builder().url(url);
            if (headerInjector != null) {
                Map<String, String> headers = headerInjector.addHeaders(url);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        request.header(header.getKey(), header.getValue());
                    }
                }
            }
            if (offset > 0) {
                request.header("Range", "bytes=" + offset + "-");
            }
            try (Response response = client.newCall(request.build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                // Any success other than 206 Partial Content carries the whole file, so writing
                // restarts at byte 0.
                if (response.code() != 206) {
                    offset = 0;
                }
                long bodyLength = response.body().contentLength();
                // A body of unknown length gives -1, and progress stays 0 until the rename.
                // Resuming at 3,000,000 with a body of 7,000,000 gives a total of 10,000,000;
                // after 500,000 more bytes, written is 3,500,000, or 35%.
                long total = bodyLength < 0 ? -1 : offset + bodyLength;
                try (InputStream in = response.body().byteStream(); RandomAccessFile out = new RandomAccessFile(temp, "rw")) {
                    // Truncates anything past the offset (the whole file when the offset was
                    // reset) before writing resumes.
                    out.setLength(offset);
                    out.seek(offset);
                    byte[] buffer = new byte[8192];
                    long written = offset;
                    int lastPercent = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Checked before each write of up to 8192 bytes: a pause or a newer
                        // download for the same url ends this one, leaving the temp file for a
                        // resume.
                        if (!running.containsKey(url) || runTokens.get(url) != token) {
                            return;
                        }
                        out.write(buffer, 0, read);
                        written += read;
                        int percent = total > 0 ? (int) (written * 100 / total) : 0;
                        // 100 is held back here so it is sent only with the renamed complete file;
                        // repeated percentages are not re-sent.
                        if (percent != lastPercent && percent < 100) {
                            lastPercent = percent;
                            notifyListeners(temp, url, percent);
                        }
                    }
                }
            }
            // Reached only when the stream ended, since every early return skips it; a failed
            // rename sends no 100 and leaves the temp file.
            if (temp.renameTo(complete)) {
                touch(complete);
                notifyListeners(complete, url, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            synchronized (runTokens) {
                // Clears running only while this download's token is current, so a newer download
                // started after a pause keeps its entry.
                if (runTokens.remove(url, token)) {
                    running.remove(url);
                }
            }
        }
    }

    private void notifyListeners(File file, String url, int percent) {
        // Runs on the download thread, so listeners are called off the main thread.
        CopyOnWriteArrayList<CacheListener> list = listeners.get(url);
        if (list != null) {
            for (CacheListener listener : list) {
                listener.onCacheAvailable(file, url, percent);
            }
        }
    }
}
