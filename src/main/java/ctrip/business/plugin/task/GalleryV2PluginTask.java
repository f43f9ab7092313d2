/*
 * Builds a GalleryV2Option from CRN gallery parameters and opens the gallery V2 page with it.
 * transList turns each CRN image item into a GalleryV2ImageItem. transGalleryV2ImageItem copies
 * the shared ImageItem fields onto each converted item.
 */
package ctrip.business.plugin.task;

import android.app.Activity;

import ctrip.base.ui.gallery.Gallery;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2ImageItem;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2Option;
import ctrip.business.plugin.crn.photobrowser.CRNGalleryImageItem;
import ctrip.business.plugin.crn.photobrowser.CRNGalleryParams;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

@ProguardKeep
public class GalleryV2PluginTask {

    /**
     * Returns silently when the activity is null or finishing, or when params are null. Optional
     * values are applied only when present, so the builder keeps its defaults otherwise.
     */
    public static void openNewGalleryPager(final Activity activity, CRNGalleryParams params) {
        if (activity == null || activity.isFinishing() || params == null) {
            return;
        }
        final GalleryV2Option.Builder builder = new GalleryV2Option.Builder();
        builder.setGalleryTitle(params.galleryTitle);
        builder.setBuChanel(params.buChanel);
        builder.setPageId(params.pageId);
        builder.setCrnBottomViewUrl(params.crnBottomViewUrl);
        if (params.aspectRatio != null) {
            // aspectRatio "1" maps to Type43 and "2" to TypeR6; other strings leave the default
            // ratio.
            if ("1".equals(params.aspectRatio)) {
                builder.setAspectRatioType(GalleryV2Option.ImageAspectRatioType.Type43);
            } else if ("2".equals(params.aspectRatio)) {
                builder.setAspectRatioType(GalleryV2Option.ImageAspectRatioType.TypeR6);
            }
        }
        if (params.isShowFirstNumber != null) {
            builder.setShowFirstNumber(params.isShowFirstNumber);
        }
        if (params.isShowSecond != null) {
            builder.setShowSecond(params.isShowSecond);
        }
        if (params.isShowSecondNumber != null) {
            builder.setShowSecondNumber(params.isShowSecondNumber);
        }
        if (params.bottomInfo != null) {
            builder.setBottomInfo(params.bottomInfo);
        }
        if (params.bottomInfoUrl != null) {
            builder.setBottomInfoUrl(params.bottomInfoUrl);
        }
        if (params.items != null) {
            ArrayList<GalleryV2ImageItem> list = transList(params.items);
            builder.setItems(list);
        }
        if (params.imageBrowserConfigs != null) {
            builder.setImageBrowserConfigs(params.imageBrowserConfigs);
        }
        // Always posts to the UI thread, even when already on it. build runs inside the Runnable,
        // which is why the builder is final.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gallery.openGalleryV2Page(activity, builder.build());
            }
        });

    }

    /**
     * 转换
     */
    private static ArrayList<GalleryV2ImageItem> transList(List<CRNGalleryImageItem> crnGalleryImageItems) {
        // Returns null for null input. Each element must be non-null, because its fields are read
        // directly.
        if (crnGalleryImageItems == null) {
            return null;
        }
        ArrayList<GalleryV2ImageItem> imageItems = new ArrayList<>();
        for (CRNGalleryImageItem item : crnGalleryImageItems) {
            GalleryV2ImageItem galleryV2ImageItem = new GalleryV2ImageItem();
            if (item.classA != null) {
                galleryV2ImageItem.setClassA(item.classA);
            }
            if (item.classB != null) {
                galleryV2ImageItem.setClassB(item.classB);
            }
            if (item.copyright != null) {
                galleryV2ImageItem.setCopyright(item.copyright);
            }
            if (item.imageType != null) {
                // imageType "1" is video, "2" is 360 and "3" is VR; other codes leave the item's
                // default type.
                if ("1".equals(item.imageType)) {
                    galleryV2ImageItem.setImageType(GalleryV2ImageItem.GalleryImageType.TYPE_VIDEO);
                } else if ("2".equals(item.imageType)) {
                    galleryV2ImageItem.setImageType(GalleryV2ImageItem.GalleryImageType.TYPE_360);
                } else if ("3".equals(item.imageType)) {
                    galleryV2ImageItem.setImageType(GalleryV2ImageItem.GalleryImageType.TYPE_VR);
                }
            }
            // Runs after the type-specific fields and copies every base field unconditionally, so
            // null source values are copied as-is.
            transGalleryV2ImageItem(item, galleryV2ImageItem);
            imageItems.add(galleryV2ImageItem);
        }
        return imageItems;
    }

    private static void transGalleryV2ImageItem(CRNGalleryImageItem item, ImageItem imageItem) {
        imageItem.largeUrl = item.url;
        imageItem.smallUrl = item.thumbnailURL;
        imageItem.name = item.name;
        imageItem.description = item.imageDescription;
        imageItem.titleJumpUrl = item.titleJumpUrl;
        imageItem.groupCount = item.groupCount;
        imageItem.groupId = item.groupId;
        imageItem.itemIdInGroup = item.itemIdInGroup;
    }

}
