/*
 * Opens the native photo detail page from photo-browser parameters and closes it through the event
 * bus. Each CRN image is adjusted for the calling platform and converted to an ImageItem. The page
 * options are filled from the params and their meta block.
 */
package ctrip.business.plugin.task;

import android.app.Activity;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.base.ui.gallery.Gallery;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.PhotoViewDetailActivity;
import ctrip.base.ui.gallery.PhotoViewDetailOption;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.crn.module.NativePhotoBrowserModule;
import ctrip.business.plugin.crn.photobrowser.CRNImageItem;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;

@ProguardKeep
public class OpenNativePhotoViewDetailPageTask {

    /**
     * Logs and returns when the params or the photo list are null or empty. The incoming items are
     * changed in place by imageModelTrans before conversion.
     */
    public static void open(Activity activity, NativePhotoBrowserModule.GalleryShowParams params, InvokFromPlatform platform) {
        if (params == null || params.photoList == null || params.photoList.size() == 0) {
            LogUtil.e("galleryShowParams or images null");
            return;
        }

        ArrayList<ImageItem> images = new ArrayList<>();
        for (CRNImageItem item : params.photoList) {
            imageModelTrans(item, platform);
            images.add(item.toImageItem());
        }

        NativePhotoBrowserModule.Meta meta = params.meta;
        if (meta == null) {
            // A missing meta is replaced by a default instance, so the meta fields read below
            // never throw.
            meta = new NativePhotoBrowserModule.Meta();
        }

        String shareDataListItem = null;
        try {
            //分享数据
            if (params.shareDataList != null && params.shareDataList.length() > 0) {
                JSONArray jsonArray = new JSONArray(params.shareDataList);
                shareDataListItem = jsonArray.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String rightCustomImageArrayStringItem = null;
        try {
            //右侧自定义图标
            if (meta != null && meta.rightCustomImageStrings != null) {
                // Only the first custom image string is used. An empty list throws here, the
                // exception is caught, and the value stays null.
                rightCustomImageArrayStringItem = meta.rightCustomImageStrings.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PhotoViewDetailOption option = new PhotoViewDetailOption();
        option.position = params.showPhotoIndex;
        option.businessCode = meta.businessCode;
        option.images = images;
        option.hideDownload = meta.hideSaveImageButton;
        option.pageId = meta.pageId;
        option.platform = platform;
        option.shareDataListString = shareDataListItem;
        option.rightCustomImageArrayStringItem = rightCustomImageArrayStringItem;
        option.hideIndexIndicator = meta.hideIndexIndicator;
        // describeStyle 1 gives the expandable style; any other value gives the normal one.
        option.describeStyle = meta.describeStyle == 1 ? CTVideoPlayerModel.DescribeStyleEnum.EXPANDABLE : CTVideoPlayerModel.DescribeStyleEnum.NOMAL;
        option.logExtra = meta.logExtra;
        option.hideQR = meta.hideQR;
        Gallery.openPhotoViewDetailPage(activity, option, null);
    }

    public static void close() {
        // Closing works through an event that the detail activity is expected to receive; nothing
        // happens if no page is listening.
        CtripEventBus.post(new PhotoViewDetailActivity.CloseEvent());
    }

    /**
     * crnimage to image
     */
    private static void imageModelTrans(CRNImageItem crnImageItem, InvokFromPlatform invokeType) {
        //flutter 下以 /assets 开头的本地路径补上 asset:///flutter_assets 前缀
        if (invokeType == InvokFromPlatform.FLUTTER) {
            // The prefix is added only while the path still starts with /assets, so converting the
            // same item twice does not prefix it again. Non-Flutter callers keep their URLs
            // unchanged.
            if (crnImageItem.imageUrl != null && crnImageItem.imageUrl.startsWith("/assets")) {
                crnImageItem.imageUrl = "asset:///flutter_assets" + crnImageItem.imageUrl;
            }
            if (crnImageItem.imageThumbnailUrl != null && crnImageItem.imageThumbnailUrl.startsWith("/assets")) {
                crnImageItem.imageThumbnailUrl = "asset:///flutter_assets" + crnImageItem.imageThumbnailUrl;
            }
        }
    }
}
