/*
 * Routes Flutter full-screen video requests to registered handlers and falls back to the gallery
 * detail page. One shared instance holds the handler list. Add and remove lock on the class, and
 * openFullScreen copies the list under that lock before iterating. The first handler that returns
 * true ends the search; if none does, the gallery opens showing just that video.
 */
package ctrip.business.plugin.flutter;

import android.app.Activity;

import ctrip.base.ui.gallery.Gallery;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.PhotoViewDetailEvent;
import ctrip.base.ui.gallery.PhotoViewDetailOption;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;
import ctrip.foundation.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

@ProguardKeep
public class FlutterTripVideoPlayerViewManager {


    /**
     * Kept in registration order; duplicates are allowed, and remove drops one occurrence per
     * call.
     */
    private List<IHandlerFullScreen> fullScreensHandlerList = new ArrayList<>();

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * ensures it is built only once.
     */
    private static class FlutterTripVideoPlayerViewManagerHolder {
        private static final FlutterTripVideoPlayerViewManager INSTANCE = new FlutterTripVideoPlayerViewManager();
    }

    public static FlutterTripVideoPlayerViewManager getInstance() {
        return FlutterTripVideoPlayerViewManagerHolder.INSTANCE;
    }

    /**
     * Null handlers are ignored by both add and remove.
     */
    public void addFullScreenHandler(IHandlerFullScreen handlerFullScreen) {
        if (null != handlerFullScreen)
            synchronized (FlutterTripVideoPlayerViewManager.class) {
                fullScreensHandlerList.add(handlerFullScreen);
            }
    }

    public void removeFullScreenHandler(IHandlerFullScreen handlerFullScreen) {
        if (null != handlerFullScreen)
            synchronized (FlutterTripVideoPlayerViewManager.class) {
                fullScreensHandlerList.remove(handlerFullScreen);
            }
    }


    public void openFullScreen(Activity activity, String videoId, String videoUrl, PhotoViewDetailEvent photoViewDetailEvent) {


        List<IHandlerFullScreen> handlers;
        synchronized (FlutterTripVideoPlayerViewManager.class) {
            // Iterating a copy lets handlers register or unregister during dispatch without a
            // ConcurrentModificationException, and no handler runs while the lock is held.
            handlers = new ArrayList<>(fullScreensHandlerList);
        }
        if (!handlers.isEmpty()) {
            for (IHandlerFullScreen iHandlerFullScreen : handlers) {
                // Example: with A returning false and B returning true, A is called, then B, and
                // the gallery is never opened.
                if (null != iHandlerFullScreen && iHandlerFullScreen.handleFullScreen(videoId, videoUrl)) {
                    return;
                }
            }
        }


        openDebugPhotoViewDetailPage(activity, videoId, videoUrl, photoViewDetailEvent);
    }


    public void openDebugPhotoViewDetailPage(Activity activity, String videoId, String videoUrl, PhotoViewDetailEvent photoViewDetailEvent) {

        // Builds a one-item list whose item carries only the video URL, shown at position 0 with
        // business code "test", download allowed, share hidden and NATIVE as platform.
        ArrayList<ImageItem> imageItemArrayList = new ArrayList<>();
        ImageItem item = new ImageItem();
        CTVideoPlayerPagerParams ctVideoPlayerPagerParams = new CTVideoPlayerPagerParams();
        ctVideoPlayerPagerParams.videoUrl = videoUrl;
        item.videoPlayerModelParams = ctVideoPlayerPagerParams;
        imageItemArrayList.add(item);

        PhotoViewDetailOption option = new PhotoViewDetailOption();
        option.position = 0;
        option.businessCode = "test";
        option.images = imageItemArrayList;
        option.hideDownload = false;
        option.needHideShareBtn = true;
        option.videoId = videoId;
        option.platform = InvokFromPlatform.NATIVE;

        Gallery.openPhotoViewDetailPage(activity, option, photoViewDetailEvent);

    }


    @ProguardKeep
    public interface IHandlerFullScreen {
        boolean handleFullScreen(String videoId, String videoUrl);
    }

}
