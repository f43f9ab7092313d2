/*
 * Each request goes from display, which handles view placeholders and URL bookkeeping, to load.
 * load answers at once from the memory cache, or hands fetch to a pool of three threads and posts
 * the result back to the UI thread through deliver. fetch gets http(s) images through a disk file,
 * downloading when needed, and reads other URLs as local paths. It then decodes with optional
 * subsampling and fills the memory cache. Every listener flavour is wrapped into Result, so load
 * and deliver handle one callback type. The shared viewUrls map lets deliver skip views that have
 * moved on to another URL.
 */
package ctrip.business.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ctrip.business.imageloader.listener.DrawableInfoListener;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.business.imageloader.view.CtripImageInfo;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images from http(s), file:// and plain paths into ImageViews or bitmaps: decoded off the
 * main thread (down to the resize options), kept in a memory cache and, for network images, in a
 * disk cache under the app's cache folder.
 */
public class CtripImageLoader {
    private static final CtripImageLoader instance = new CtripImageLoader();
    /**
     * Limited to an eighth of the maximum heap in bytes. sizeOf charges each bitmap its byte
     * count, so a 1000x750 ARGB_8888 bitmap uses 3,000,000 of the limit.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * At most three downloads or decodes run at once. Further requests queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private OkHttpClient client;
    /** the URL each view shows last, so a late answer for an older URL is dropped */
    private final java.util.Map<ImageView, String> viewUrls = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<ImageView, String>());

    public static CtripImageLoader getInstance() {
        return instance;
    }

    /**
     * The single callback shape each listener is adapted to. onStart comes on the calling thread,
     * and onDone on whichever thread delivers.
     */
    private interface Result {
        void onStart();

        void onDone(Bitmap bitmap, Throwable error);
    }

    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, new DisplayImageOptions.Builder().build());
    }

    public void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        display(url, imageView, options, null);
    }

    public void displayImage(String url, ImageView imageView, DrawableLoadListener listener) {
        displayImage(url, imageView, new DisplayImageOptions.Builder().build(), listener);
    }

    public void displayImage(final String url, final ImageView imageView, DisplayImageOptions options, final DrawableLoadListener listener) {
        display(url, imageView, options, listener == null ? null : new Result() {
            @Override
            public void onStart() {
                listener.onLoadingStarted(url, imageView);
            }

            @Override
            public void onDone(Bitmap bitmap, Throwable error) {
                // getDrawable is read after deliver has set the view. It is the new bitmap when
                // the view still wants this URL, and whatever the view shows otherwise.
                if (bitmap != null) listener.onLoadingComplete(url, imageView, imageView == null ? null : imageView.getDrawable());
                else listener.onLoadingFailed(url, imageView, error);
            }
        });
    }

    public void displayImage(final String url, final ImageView imageView, DisplayImageOptions options, final DrawableInfoListener listener) {
        display(url, imageView, options, listener == null ? null : new Result() {
            @Override
            public void onStart() {
                listener.onLoadingStarted(url, imageView);
            }

            @Override
            public void onDone(Bitmap bitmap, Throwable error) {
                if (bitmap != null) {
                    // CtripImageInfo carries the decoded size, which is smaller than the file's
                    // when resize options caused subsampling.
                    listener.onLoadingComplete(url, imageView, imageView == null ? null : imageView.getDrawable(),
                            new CtripImageInfo(bitmap.getWidth(), bitmap.getHeight()));
                } else {
                    listener.onLoadingFailed(url, imageView, error);
                }
            }
        });
    }

    public void displayImage(final String url, final ImageView imageView, DisplayImageOptions options, final ImageLoadListener listener) {
        display(url, imageView, options, listener == null ? null : bitmapResult(url, imageView, listener));
    }

    public void loadBitmap(String url, ImageLoadListener listener) {
        loadBitmap(url, new DisplayImageOptions.Builder().build(), listener);
    }

    public void loadBitmap(String url, DisplayImageOptions options, ImageLoadListener listener) {
        loadBitmap(url, null, options, listener);
    }

    /** loads the bitmap without showing it; the view is handed back to the listener */
    public void loadBitmap(String url, ImageView view, DisplayImageOptions options, ImageLoadListener listener) {
        // Passing no view to load means deliver shows nothing. The view only reaches the listener.
        load(url, options == null ? new DisplayImageOptions.Builder().build() : options,
                listener == null ? null : bitmapResult(url, view, listener), null);
    }

    /** decodes on the calling thread; null when it fails */
    public Bitmap loadBitmapSync(String url, DisplayImageOptions options) {
        try {
            // Runs the whole fetch, any download included, on the caller's thread. Every failure,
            // even an Error, comes back as null.
            return fetch(url, options == null ? new DisplayImageOptions.Builder().build() : options);
        } catch (Throwable t) {
            return null;
        }
    }

    public Bitmap getBitmapFromCache(String url) {
        return url == null ? null : memoryCache.get(url);
    }

    /** the disk-cache file of a network image, null when not cached */
    public File getFileFromDiskCache(String url) {
        File file = diskFile(url);
        return file != null && file.exists() ? file : null;
    }

    public void clearMemorycacheByUrl(String url) {
        if (url == null) return;
        // Removes the full-size entry and every resized variant, whose keys add "#WxH" to the URL.
        // Iterating a snapshot copy allows removal during the loop.
        for (String key : memoryCache.snapshot().keySet()) {
            if (key.equals(url) || key.startsWith(url + "#")) memoryCache.remove(key);
        }
    }

    public void clearDiskCacheByUrl(String url) {
        File file = diskFile(url);
        if (file != null && file.exists()) file.delete();
    }

    /** AVIF images need the native AVIF decoder, which is not registered here */
    public boolean isRegisterAVIfDecodingSuccess() {
        return false;
    }

    private Result bitmapResult(final String url, final ImageView imageView, final ImageLoadListener listener) {
        return new Result() {
            @Override
            public void onStart() {
                listener.onLoadingStarted(url, imageView);
            }

            @Override
            public void onDone(Bitmap bitmap, Throwable error) {
                if (bitmap != null) listener.onLoadingComplete(url, imageView, bitmap);
                else listener.onLoadingFailed(url, imageView, error);
            }
        };
    }

    private void display(final String url, final ImageView imageView, DisplayImageOptions options, Result result) {
        final DisplayImageOptions opts = options == null ? new DisplayImageOptions.Builder().build() : options;
        if (imageView != null) {
            // The URL is recorded before any early return, so an older request still running for
            // this view cannot overwrite what follows.
            viewUrls.put(imageView, url);
            if (opts.getScaleType() != null) imageView.setScaleType(opts.getScaleType());
            if (TextUtils.isEmpty(url)) {
                imageView.setImageDrawable(opts.getImageForEmptyUri(imageView.getResources()));
                // An empty URL fails at once on the calling thread, shows the empty-URI
                // placeholder and starts no load.
                if (result != null) result.onDone(null, new IllegalArgumentException("empty url"));
                return;
            }
            imageView.setImageDrawable(opts.getImageOnLoading(imageView.getResources()));
        }
        load(url, opts, result, imageView);
    }

    private void load(final String url, final DisplayImageOptions opts, final Result result, final ImageView imageView) {
        if (result != null) result.onStart();
        // A memory hit is delivered straight away on the calling thread. A miss runs fetch on the
        // pool and posts deliver to the UI thread.
        Bitmap cached = opts.isCacheInMemory() ? getBitmapFromCache(cacheKey(url, opts)) : null;
        if (cached != null) {
            deliver(url, imageView, opts, cached, null, result);
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = fetch(url, opts);
                    // A null bitmap without an exception becomes an error, so onDone gets either a
                    // bitmap or a cause.
                    if (bitmap == null) error = new IllegalStateException("cannot decode " + url);
                } catch (Throwable t) {
                    error = t;
                }
                final Bitmap b = bitmap;
                final Throwable e = error;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(url, imageView, opts, b, e, result);
                    }
                });
            }
        });
    }

    private void deliver(String url, ImageView imageView, DisplayImageOptions opts, Bitmap bitmap, Throwable error, Result result) {
        // The view is changed only while it still maps to this URL, and on failure the fail
        // placeholder replaces the loading one. The result callback runs either way.
        if (imageView != null && url.equals(viewUrls.get(imageView))) {
            Drawable d = bitmap != null ? new BitmapDrawable(imageView.getResources(), bitmap) : opts.getImageOnFail(imageView.getResources());
            imageView.setImageDrawable(d);
        }
        if (result != null) result.onDone(bitmap, error);
    }

    private Bitmap fetch(String url, DisplayImageOptions opts) throws Exception {
        if (TextUtils.isEmpty(url)) throw new IllegalArgumentException("empty url");
        File source;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            source = diskFile(url);
            if (!opts.isCacheOnDisk() || !source.exists()) {
                download(url, source);
            }
        } else {
            source = new File(url.startsWith("file://") ? Uri.parse(url).getPath() : url);
        }
        Bitmap bitmap = decode(source, opts);
        // Without disk caching the downloaded file is removed once decoded, so the next request
        // downloads again.
        if (!opts.isCacheOnDisk() && (url.startsWith("http://") || url.startsWith("https://"))) {
            source.delete();
        }
        if (bitmap != null && opts.isCacheInMemory()) memoryCache.put(cacheKey(url, opts), bitmap);
        return bitmap;
    }

    /** a bitmap decoded down to the resize options is kept apart from the full-size one */
    private static String cacheKey(String url, DisplayImageOptions opts) {
        ImageResizeOptions resize = opts.getImageResizeOptions();
        return resize != null && resize.width > 0 && resize.height > 0 ? url + "#" + resize.width + "x" + resize.height : url;
    }

    private Bitmap decode(File file, DisplayImageOptions opts) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first pass reads only the image's width and height and allocates no pixels.
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = opts.getBitmapConfig();
        ImageResizeOptions resize = opts.getImageResizeOptions();
        if (resize != null && resize.width > 0 && resize.height > 0) {
            int sample = 1;
            // Doubles the sample while halving once more still meets both targets, so the result
            // stays at least as large as asked. For 4000x3000 with target 800x600 it tries 2
            // (2000x1500) and 4 (1000x750), stops because 500 < 800, and decodes at 1/4.
            while (bounds.outWidth / (sample * 2) >= resize.width && bounds.outHeight / (sample * 2) >= resize.height) {
                sample *= 2;
            }
            decode.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), decode);
    }

    /**
     * Created on the first download. It is synchronized because pool threads may call it together,
     * and this keeps a single client.
     */
    private synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    private void download(String url, File target) throws Exception {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client().newCall(request).execute()) {
            // A non-2xx status or a missing body throws before anything is written, so fetch
            // fails.
            if (!response.isSuccessful() || response.body() == null) {
                throw new java.io.IOException("HTTP " + response.code() + " for " + url);
            }
            // Writes to a temp file in the cache folder and then renames it, so an interrupted
            // download never sits under the cached name.
            File tmp = File.createTempFile(target.getName(), ".tmp", target.getParentFile());
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            }
            if (!tmp.renameTo(target)) throw new java.io.IOException("cannot save " + target);
        }
    }

    private File diskFile(String url) {
        // Only http(s) URLs get a disk file. Other and empty URLs give null, which
        // getFileFromDiskCache and clearDiskCacheByUrl treat as not cached.
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) return null;
        Context ctx = FoundationContextHolder.getContext();
        File dir = new File(ctx.getCacheDir(), "ctrip_image_cache");
        dir.mkdirs();
        // The folder is created if missing on each call. The file name comes from
        // StringUtil.getMD5 of the URL bytes, giving one file per URL.
        return new File(dir, StringUtil.getMD5(url.getBytes()));
    }
}
