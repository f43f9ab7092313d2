/*
 * Bridges the CRN PhotoBrowser calls to the native photo viewer. A show request becomes
 * GalleryShowParams built from the photo array, the start index and the meta map, and is then
 * opened on the UI thread; showWithScrollCallback and showNewGalleryBrowser both end in show.
 * While the viewer is open, addPhotos and insertFrontPhotos post events carrying converted gallery
 * items on the app's event bus, and closePhotoBrowser asks the open task to close.
 */
package ctrip.business.plugin.crn.module;

import com.facebook.fbreact.specs.NativePhotoBrowserSpec;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.PhotoViewDetailActivity;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.crn.photobrowser.CRNImageItem;
import ctrip.business.plugin.task.OpenNativePhotoViewDetailPageTask;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * The CRN "PhotoBrowser" module: opens the full-screen photo browser on a page's photos (with
 * its options), adds photos at either end while it is open, and closes it.
 */
@ReactModule(name = "PhotoBrowser")
public class NativePhotoBrowserModule extends NativePhotoBrowserSpec {

    /** The request: photos, the one to show first, share data (JSON text) and options. */
    @ProguardKeep
    public static class GalleryShowParams {
        public List<CRNImageItem> photoList;
        public int showPhotoIndex;
        /**
         * Filled from the meta map's "shareDataList" value as text. It is null when that key is
         * absent or no meta is given.
         */
        public String shareDataList;
        public Meta meta;
    }

    /** Browser options. describeStyle 1 shows expandable descriptions. */
    @ProguardKeep
    public static class Meta {
        public String businessCode;
        public String pageId;
        public boolean hideSaveImageButton;
        public boolean hideIndexIndicator;
        public boolean hideQR;
        public int describeStyle;
        public List<String> rightCustomImageStrings;
        public Map logExtra;
    }

    public NativePhotoBrowserModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void show(ReadableArray photos, ReadableArray current, double index, ReadableMap meta) {
        final GalleryShowParams params = new GalleryShowParams();
        params.photoList = toImageItems(photos);
        // The JS number is truncated toward zero, so 2.9 becomes 2.
        params.showPhotoIndex = (int) index;
        if (meta != null) {
            // One JSON object feeds both the typed Meta and the share data, so the options and
            // shareDataList arrive in the same map. Without meta, params.meta stays null.
            JSONObject json = ReactNativeJson.convertMapToJson(meta);
            params.meta = ReactNativeJson.parse(json.toString(), Meta.class);
            params.shareDataList = json.optString("shareDataList", null);
        }
        // The params are built before the hop to the UI thread. The current activity is read only
        // when the task runs there.
        ThreadUtils.runOnUiThread(() -> OpenNativePhotoViewDetailPageTask.open(getCurrentActivity(), params, InvokFromPlatform.CRN));
    }

    @Override
    public void showWithScrollCallback(ReadableArray photos, ReadableArray current, double index, ReadableMap meta) {
        // This is identical to show; this module sets up no scroll reporting and does not read
        // current.
        show(photos, current, index, meta);
    }

    /**
     * Photos for the end of the open browser ({"photoList": [...]}).
     */
    @Override
    public void addPhotos(ReadableMap params) {
        PhotoViewDetailActivity.RefreshImageItemsEvent event = new PhotoViewDetailActivity.RefreshImageItemsEvent();
        // A missing map or "photoList" key gives an empty list, and the event is still posted with
        // no items.
        event.photoList = toGalleryItems(params == null || !params.hasKey("photoList") ? null : params.getArray("photoList"));
        CtripEventBus.post(event);
    }

    @Override
    public void insertFrontPhotos(ReadableArray directs, ReadableArray indexes) {
        PhotoViewDetailActivity.InsertFrontPhotoEvent event = new PhotoViewDetailActivity.InsertFrontPhotoEvent();
        // indexes is not read, and the photos are sent in the order given.
        event.photoList = toGalleryItems(directs);
        CtripEventBus.post(event);
    }

    @Override
    public void closePhotoBrowser(ReadableMap callback) {
        // The argument is not read and no reply is sent.
        OpenNativePhotoViewDetailPageTask.close();
    }

    @Override
    public void showNewGalleryBrowser(ReadableMap params) {
        // The whole params map is also passed as meta, so photoList and showPhotoIndex ride along
        // beside the options. A missing index defaults to 0.
        show(params != null && params.hasKey("photoList") ? params.getArray("photoList") : null, null,
                params != null && params.hasKey("showPhotoIndex") ? params.getDouble("showPhotoIndex") : 0, params);
    }

    private static List<CRNImageItem> toImageItems(ReadableArray photos) {
        List<CRNImageItem> items = new ArrayList<>();
        if (photos == null) {
            return items;
        }
        JSONArray array = ReactNativeJson.convertArrayToJson(photos);
        for (int i = 0; i < array.length(); i++) {
            JSONObject photo = array.optJSONObject(i);
            // Entries that are not objects, or that parse to null, are skipped. So the list can be
            // shorter than the array: three entries with one number among them give two items.
            CRNImageItem item = photo == null ? null : ReactNativeJson.parse(photo.toString(), CRNImageItem.class);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private static List<ImageItem> toGalleryItems(ReadableArray photos) {
        List<ImageItem> items = new ArrayList<>();
        for (CRNImageItem item : toImageItems(photos)) {
            // Each item's thumbnail falls back to its large url inside toImageItem.
            items.add(item.toImageItem());
        }
        return items;
    }
}
