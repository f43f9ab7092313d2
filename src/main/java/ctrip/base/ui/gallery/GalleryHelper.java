package ctrip.base.ui.gallery;

import android.content.Context;

import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Share and save actions of the photo detail page.
 */
public class GalleryHelper {

    /**
     * Shares the image: through the hybrid share data when a page gave it (each entry's imageUrl set
     * to this image), else through the native share source.
     */
    public static void showShareDialog(Context context, final String imgUrl) {
        if (Gallery.hybridShareDataList != null) {
            JSONArray shareData = Gallery.hybridShareDataList;
            try {
                for (int i = 0; i < shareData.length(); i++) {
                    JSONObject picJson = shareData.optJSONObject(i);
                    picJson.put("imageUrl", imgUrl);
                }
            } catch (Exception e) {
            }
            ComponentApiProvideUtil.callShareAction(context, null, shareData, Gallery.galleryBusinessCode, false, null);
        } else if (Gallery.nativeShareDataSourceListener != null) {
            final CTShare.CTShareDataSourceListener source = Gallery.nativeShareDataSourceListener;
            new CTShare(context, Gallery.galleryBusinessCode).doCustomShare(new CTShare.CTShareDataSourceListener() {
                @Override
                public CTShareModel getShareModel(CTShare.CTShareType shareType) {
                    CTShareModel model = source.getShareModel(shareType);
                    return new CTShareModel(model.getTitle(), model.getMessage(), model.getWebpageUrl(), imgUrl);
                }
            }, new CTShare.CTShareResultListener() {
                @Override
                public void onShareResultBlock(CTShare.CTShareResult shareResult, CTShare.CTShareType shareType, String message) {
                }
            });
        }
    }

    /** The native share source: the OS "more" target gets no page or image URL. */
    public static void createNativeShareDataSource(final String title, final String message, final String webpageUrl, final String imageUrl) {
        Gallery.nativeShareDataSourceListener = new CTShare.CTShareDataSourceListener() {
            @Override
            public CTShareModel getShareModel(CTShare.CTShareType shareType) {
                if (shareType == CTShare.CTShareType.CTShareTypeOSMore) {
                    return new CTShareModel(title, message, "", "");
                }
                return new CTShareModel(title, message, webpageUrl, imageUrl);
            }
        };
    }

    /** Saves the image's cached large picture to the album, as the legacy gallery does. */
    public static void savePhotoAction(Context context, ImageItem imageItem) {
        if (imageItem == null) return;
        ctrip.common.view.gallery.ImageItem item = new ctrip.common.view.gallery.ImageItem();
        item.largeUrl = imageItem.largeUrl;
        ctrip.common.view.gallery.GalleryHelper.savePhotoAction(context, item);
    }
}
