/*
 * Static entry points that open the image grid and the full-screen detail page, plus static fields
 * that both pages read. The detail page's image list does not travel in the intent.
 * buildDetailIntent stores a copy in PhotoViewDetailDataManager under a fresh key and puts only
 * that key and the position in the intent. openPhotoViewDetailPage then stores its callback and
 * custom image string under the same key. The statics live for the whole process, so a business
 * code or share source stays in place for later openings until it is reassigned.
 */
package ctrip.base.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import ctrip.base.ui.gallery.gallerylist.model.GalleryV2ImageItem;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2Option;
import ctrip.business.share.CTShare;
import ctrip.common.ubt.CtripActionLogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Entry of the photo browser: the thumbnail grid (StorageGalleryActivity) and the full-screen
 * detail page (PhotoViewDetailActivity), with the statics both pages share.
 */
public class Gallery {
    /** Share data the hybrid page handed over; it wins over the native share source. */
    public static JSONArray hybridShareDataList;
    /** Business code put on logs and shares. */
    public static String galleryBusinessCode;
    /** Whether the detail page was opened from the grid. */
    public static boolean isShowGallaryFromLargeImage = false;
    public static CTShare.CTShareDataSourceListener nativeShareDataSourceListener;
    /** Top inset of a notch screen, found once and shared by later pages. */
    public static Integer safeInsetTop;

    public enum ElementStyle {
        DEFAULT, ONLY_BASIC_VIDEO
    }

    public interface OnDescriptionClickListener {
        void onDescriptionClick(GalleryCallbackModel model);
    }

    public interface OnRightCustomClickListener {
        void OnClickListener(GalleryCallbackModel model);
    }

    public interface OnRightFrontClickListener {
        void OnClickListener(GalleryCallbackModel model);
    }

    public interface OnScrollRightEndBlockListener {
        void onScrollRightEnd();
    }

    public interface onGalleryShareClickListener {
        void onShareBtnClick(ImageItem imageItem);
    }

    public interface OnGalleryUserInfoClickListener {
        void onClickUserHead(ImageItem imageItem);

        void onClickAttention(ImageItem imageItem);

        String onPraiseClick(ImageItem imageItem, boolean isPraised);
    }

    public interface CustomBgAdapter {
    }

    public interface GalleryCustomBgAdapter {
    }

    /** Thumbnail grid of the images; a tap opens the detail page. */
    public static void showSmallImages(Activity activity, ArrayList<ImageItem> images, String shareData, String rightCustomImageString) {
        Intent intent = new Intent(activity, StorageGalleryActivity.class);
        // The list goes to the grid as a parcelable extra, unlike the detail page's list, which
        // goes through PhotoViewDetailDataManager.
        intent.putParcelableArrayListExtra("gallery_images", images);
        activity.startActivity(intent);
    }

    /** Full-screen pages of the images from index. */
    public static void showLargeImages(Activity activity, ArrayList<ImageItem> images, int index, boolean hideDownload, String shareData, String rightCustomImageString) {
        PhotoViewDetailOption option = new PhotoViewDetailOption();
        option.images = images;
        option.position = index;
        option.hideDownload = hideDownload;
        option.businessCode = galleryBusinessCode;
        option.shareDataListString = shareData;
        // A null or empty share string hides the share button on the detail page.
        option.needHideShareBtn = TextUtils.isEmpty(shareData);
        option.rightCustomImageArrayStringItem = rightCustomImageString;
        // No event is passed, so the callback stored under this page's key is null.
        openPhotoViewDetailPage(activity, option, null);
    }

    /** Detail page opened from the grid; the grid gets its list and category back as result. */
    public static void showStroageLargeImages(Activity activity, ArrayList<ImageItem> images, int position, int scrollX, int categoryIndex) {
        // This is set before startActivityForResult, so it is already true when the new page is
        // created.
        isShowGallaryFromLargeImage = true;
        Intent intent = buildDetailIntent(activity, images, position);
        intent.putExtra("scrollX", scrollX);
        intent.putExtra("categoryIndex", categoryIndex);
        intent.putExtra("businessCode", galleryBusinessCode);
        // The share button is hidden only when neither hybridShareDataList nor
        // nativeShareDataSourceListener has been set.
        intent.putExtra("needHideShareBtn", hybridShareDataList == null && nativeShareDataSourceListener == null);
        // Request code 0; the result comes back to the calling activity's onActivityResult.
        activity.startActivityForResult(intent, 0);
    }

    /** The classified gallery: its items in the grid, each under its first class. */
    public static void openGalleryV2Page(Activity activity, GalleryV2Option option) {
        // Returns without doing anything when the activity or option is null or there are no
        // items, so nothing opens and the business code stays unchanged.
        if (activity == null || option == null || option.items == null || option.items.isEmpty()) {
            return;
        }
        // Overwrites the shared business code, which every later page and log then uses.
        galleryBusinessCode = option.buChanel;
        ArrayList<ImageItem> images = new ArrayList<>();
        for (GalleryV2ImageItem item : option.items) {
            // Fills in the category on the caller's own item, so the option's items change too; an
            // item that already has a category keeps it.
            if (TextUtils.isEmpty(item.category)) {
                item.category = item.getClassA();
            }
            // GalleryV2ImageItem is an ImageItem, so each item goes to the grid as it is, without
            // being copied.
            images.add(item);
        }
        showSmallImages(activity, images, null, null);
    }

    public static void openPhotoViewDetailPage(Activity activity, PhotoViewDetailOption option, PhotoViewDetailEvent event) {
        if (activity == null || option == null || option.images == null) {
            return;
        }
        Intent intent = buildDetailIntent(activity, option.images, option.position);
        // Reads back the key that buildDetailIntent just made, so the list, callback and image
        // string all sit under one key.
        String intentKey = intent.getStringExtra(PhotoViewDetailActivity.INTENT_KEY);
        PhotoViewDetailDataManager.putCallback(intentKey, event);
        PhotoViewDetailDataManager.putImageArrayStringItem(intentKey, option.rightCustomImageArrayStringItem);
        intent.putExtra("businessCode", option.businessCode);
        intent.putExtra("requestPageId", option.pageId);
        intent.putExtra("customPageId", option.customPageId);
        intent.putExtra("needHideShareBtn", option.needHideShareBtn);
        intent.putExtra("gallery_hide_download", option.hideDownload);
        // True only for the CRN platform; any other platform, or a null one, gives false.
        intent.putExtra("fromCRN", option.platform == ctrip.business.plugin.InvokFromPlatform.CRN);
        intent.putExtra("hideIndexIndicator", option.hideIndexIndicator);
        intent.putExtra("VideoPlayerInstanceId", option.videoId);
        intent.putExtra("gallery_describestyle", option.describeStyle);
        if (option.logExtra != null) {
            // Copied into a HashMap so it can go in as a Serializable extra; a null logExtra
            // leaves the extra out.
            intent.putExtra("gallery_logExtra", new HashMap<>(option.logExtra));
        }
        intent.putExtra("gallery_showPageControl", option.showPageControl);
        intent.putExtra("gallery_hideQR", option.hideQR);
        intent.putExtra("ShareDataList", option.shareDataListString);
        activity.startActivity(intent);
        // Zero for both animations makes the detail page appear without a transition.
        activity.overridePendingTransition(0, 0);
    }

    private static Intent buildDetailIntent(Activity activity, ArrayList<ImageItem> images, int position) {
        // nanoTime gives each opening its own key in practice, so pages opened one after another
        // do not read each other's data.
        String intentKey = "gallery_" + System.nanoTime();
        // A copy is stored, so later changes to the caller's list do not reach the open page.
        PhotoViewDetailDataManager.putData(intentKey, new ArrayList<>(images));
        Intent intent = new Intent(activity, PhotoViewDetailActivity.class);
        intent.putExtra(PhotoViewDetailActivity.INTENT_KEY, intentKey);
        intent.putExtra("position", position);
        return intent;
    }

    public static void logCode(String logCode) {
        HashMap<String, Object> tags = new HashMap<>();
        // The business code may be null if no page has set it yet.
        tags.put("businessCode", galleryBusinessCode);
        CtripActionLogUtil.logCode(logCode, tags);
    }
}
