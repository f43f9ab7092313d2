/*
 * Holds the one source the share SDK asks for host services, and supplies a default source built
 * on the app's router, its file downloader, mobile config and foreground state. Image work is
 * layered: displayImage calls loadBitmap, which calls fetchToDiskCache. The fetch runs on a new
 * worker thread, and each result comes back on the main thread through a Handler, so listeners and
 * views are touched there. Downloads are cached as files named from the url's md5, so a second
 * request for the same url reads the file already on disk.
 */
package ctrip.business.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.File;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.business.share.filledownload.CTShareFileDownloadManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.crouter.CTRouter;

/**
 * What the share SDK asks of its host: open a link, share to IM, load images, the promotion config
 * and whether the app is in front. A host may set its own source; otherwise the app's own
 * {@link DefaultShareConfigSource} answers.
 */
public class CTShareConfig {

    public interface IShareConfigSource {
        void doCustomOnClick(Context context, String link);

        /** Shares to IM: to the contact imID, or (empty) to a contact the user picks. */
        void doIMOnClick(Context context, CTShareModel shareModel, CTIMShareResultListener listener, String imID);

        void fetchToDiskCache(String url, ImageDownloadListener listener);

        void loadBitmap(String url, ImageLoadListener listener);

        void displayImage(String url, ImageView imageView, CTShareImageLoader.ImageLoaderOptions options, CTShareImageLoader.Callback callback);

        JSONObject getPromoFromMobileConfig();

        boolean isAppOnForegroundFroShare();
    }

    public interface CTIMShareResultListener {
        void onIMShareResultBlock(CTShare.CTShareResult result, String errorMessage);
    }

    public interface ImageDownloadListener {
        void onSuccess(File file);

        void onFail(Throwable e);
    }

    public interface ImageLoadListener {
        void onLoadingStarted(String imageUri, ImageView view);

        void onLoadingFailed(String imageUri, ImageView view, Throwable throwable);

        void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage);
    }

    private static final CTShareConfig INSTANCE = new CTShareConfig();
    /**
     * Starts as the default source, and setShareConfigSource ignores null, so getShareConfigSource
     * never returns null.
     */
    private IShareConfigSource shareConfigSource = new DefaultShareConfigSource();

    public static CTShareConfig getInstance() {
        return INSTANCE;
    }

    public IShareConfigSource getShareConfigSource() {
        return shareConfigSource;
    }

    public void setShareConfigSource(IShareConfigSource source) {
        if (source != null) {
            shareConfigSource = source;
        }
    }

    /**
     * The app's own answers: links open through CTRouter, images are fetched into the share folder
     * (named by the url's md5), the promotion list is the mobile config "shareConfig", and IM
     * sharing fails, as this app has no IM.
     */
    public static class DefaultShareConfigSource implements IShareConfigSource {
        /**
         * Bound to the main looper, so posted results run on the UI thread whatever thread started
         * the fetch.
         */
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void doCustomOnClick(Context context, String link) {
            // A null or empty link does nothing.
            if (!CTUtil.emptyOrNull(link)) {
                CTRouter.openUri(context, link);
            }
        }

        @Override
        public void doIMOnClick(Context context, CTShareModel shareModel, CTIMShareResultListener listener, String imID) {
            if (listener != null) {
                listener.onIMShareResultBlock(CTShare.CTShareResult.CTShareResultFail, "IM is not available");
            }
        }

        private File cacheFile(String url) {
            // The same url always gives the same file name, so the existence check in
            // fetchToDiskCache serves as the cache lookup.
            return new File(CTUtil.getShareRootPath(FoundationContextHolder.getContext()),
                    CTUtil.PREFIX_FILE_NAME + CTUtil.md5(url) + ".cnt");
        }

        @Override
        public void fetchToDiskCache(final String url, final ImageDownloadListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File file = cacheFile(url);
                    Throwable error = null;
                    try {
                        // A file already present is treated as a finished download and reported as
                        // success without a network call.
                        if (!file.exists()) {
                            CTShareFileDownloadManager.download(url, file);
                        }
                    } catch (Throwable t) {
                        // Any throwable, errors included, is caught so the listener is still told.
                        // It is handed over as finalError because the posted Runnable needs an
                        // effectively final value.
                        error = t;
                    }
                    final Throwable finalError = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // With a null listener the download still runs and fills the cache;
                            // only the report is skipped.
                            if (listener == null) {
                                return;
                            }
                            if (finalError == null) {
                                listener.onSuccess(file);
                            } else {
                                listener.onFail(finalError);
                            }
                        }
                    });
                }
            }, "CTShareFetch").start();
        }

        @Override
        public void loadBitmap(final String url, final ImageLoadListener listener) {
            if (listener != null) {
                // Called at once on the caller's thread, before the fetch starts. The view
                // argument is always null in this loader.
                listener.onLoadingStarted(url, null);
            }
            fetchToDiskCache(url, new ImageDownloadListener() {
                @Override
                public void onSuccess(File file) {
                    // Runs on the main thread, because fetchToDiskCache posts onSuccess there.
                    // decodeFile returns null for a file that is not a decodable image, and that
                    // case is reported as a failure.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (listener != null) {
                        if (bitmap != null) {
                            listener.onLoadingComplete(url, null, bitmap);
                        } else {
                            listener.onLoadingFailed(url, null, new IllegalStateException("not an image: " + url));
                        }
                    }
                }

                @Override
                public void onFail(Throwable e) {
                    if (listener != null) {
                        listener.onLoadingFailed(url, null, e);
                    }
                }
            });
        }

        @Override
        public void displayImage(final String url, final ImageView imageView, CTShareImageLoader.ImageLoaderOptions options,
                                 final CTShareImageLoader.Callback callback) {
            // When options are given, the default drawable is shown first, even for an empty url,
            // so the view does not keep its previous image while loading.
            if (imageView != null && options != null) {
                imageView.setImageDrawable(options.defaultDrawable);
            }
            // An empty url stops here without any callback.
            if (CTUtil.emptyOrNull(url)) {
                return;
            }
            if (callback != null) {
                callback.onLoadingStarted(url, imageView);
            }
            loadBitmap(url, new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String imageUri, ImageView view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, ImageView view, Throwable throwable) {
                    if (callback != null) {
                        callback.onLoadingFailed(url, imageView, throwable);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
                    // Without a view, the drawable is built with null resources and is only handed
                    // to the callback.
                    BitmapDrawable drawable = new BitmapDrawable(imageView != null ? imageView.getResources() : null, loadedImage);
                    if (imageView != null) {
                        imageView.setImageDrawable(drawable);
                    }
                    if (callback != null) {
                        // Width and height are the decoded bitmap's pixel size.
                        CTShareImageLoader.ImageInfo info = new CTShareImageLoader.ImageInfo();
                        info.width = loadedImage.getWidth();
                        info.height = loadedImage.getHeight();
                        callback.onLoadingComplete(url, imageView, drawable, info);
                    }
                }
            });
        }

        @Override
        public JSONObject getPromoFromMobileConfig() {
            try {
                // The promotion JSON is read as text from the shareConfig category.
                CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("shareConfig");
                if (model != null && model.configContent != null) {
                    return new JSONObject(model.configContent);
                }
            } catch (Exception ignored) {
            }
            // A missing config, null content or JSON that does not parse all give an empty object,
            // never null, so callers can read keys without a null check.
            return new JSONObject();
        }

        @Override
        public boolean isAppOnForegroundFroShare() {
            return FoundationContextHolder.isAppOnForeground();
        }
    }
}
