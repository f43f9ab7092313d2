/*
 * Holds the album picker's settings in static fields, so every AlbumConfig instance and every
 * static getter share one process-wide state. The instance methods form a chained builder that
 * writes those statics and returns this. The static getters read the statics and substitute
 * defaults for null, empty or nonpositive values. checkedImages is the shared list of picked
 * images, which indexOf, getSelectorNumber, hasContains and removeImage search by id. reset
 * returns most settings to starting values and empties that list; without it, values from earlier
 * use persist.
 */
package ctrip.common.pic.album.core;

import ctrip.common.pic.support.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumConfig implements Serializable {
    public static final String CORE_ID = "core_id";
    public static final int DEFAULT_MAX_FILE_SIZE = 204800;
    public static final int DEFAULT_SELECTED_COUNT = 9;
    public static String DEFAULT_NEXT_TEXT = "下一步";
    public static String DEFAULT_FINISH_TEXT = "完成";
    private static String cameraMaskImageUrl = "";
    /**
     * Shared and mutable; an image's position in this list gives the number getSelectorNumber
     * shows for it.
     */
    public static ArrayList<ImageInfo> checkedImages = new ArrayList<>();
    private static boolean isCanEdit = false;
    private static boolean isClickSelect = false;
    private static boolean isNeedPicInfo = false;
    private static boolean isPublicNet = false;
    private static boolean isShowCameraIcon = false;
    private static boolean isShowWhite = false;
    private static int maxImageFileSize = 204800;
    private static AlbumTheme mTheme;
    private static ViewMode mViewMode = null;
    /**
     * Starts at 9, but reset sets it to 1, and getMaxCount maps any nonpositive value to 9.
     */
    private static int mMaxCount = 9;
    private static boolean isForceUpload = false;
    private static AlbumTheme albumTheme = null;
    /**
     * Read through getNextText, which may overwrite it with a shortened copy.
     */
    private static String nextText = DEFAULT_NEXT_TEXT;
    private static String finishText = DEFAULT_FINISH_TEXT;
    private static String buChannel = "";
    public static String fileProviderAuthority;

    public enum AlbumTheme {
        BLUE,
        GREEN
    }

    public enum ViewMode {
        IMG,
        VIDEO,
        MULTI
    }

    /**
     * mMaxCount becomes 1, not DEFAULT_SELECTED_COUNT, so a single-pick limit applies until
     * setMaxCount is called; nextText, finishText, isPublicNet and fileProviderAuthority are not
     * touched here and keep their values.
     */
    public static void reset() {
        mMaxCount = 1;
        maxImageFileSize = DEFAULT_MAX_FILE_SIZE;
        albumTheme = null;
        checkedImages.clear();
        isShowCameraIcon = false;
        isCanEdit = false;
        isShowWhite = false;
        mViewMode = null;
        isForceUpload = false;
        isNeedPicInfo = false;
        isClickSelect = false;
        buChannel = "";
        cameraMaskImageUrl = "";
    }

    /**
     * Null or empty falls back to DEFAULT_NEXT_TEXT, then anything longer than four characters is
     * cut and written back into nextText, so the cut is permanent: "Continue" becomes "Cont" on
     * this and every later read.
     */
    public static String getNextText() {
        if (nextText == null) {
            nextText = DEFAULT_NEXT_TEXT;
        } else if ("".equals(nextText)) {
            nextText = DEFAULT_NEXT_TEXT;
        }
        if (nextText != null && nextText.length() > 4) {
            nextText = nextText.substring(0, 4);
        }
        return nextText;
    }

    /**
     * Returns the first four characters plus "..." only for labels longer than four; a label of
     * four or fewer returns DEFAULT_NEXT_TEXT instead of itself, so because getNextText stores its
     * cut, "Continue" yields "Cont..." before that call and the default after it.
     */
    public static String getNextEllipText() {
        if (nextText == null) {
            nextText = DEFAULT_NEXT_TEXT;
        } else if ("".equals(nextText)) {
            nextText = DEFAULT_NEXT_TEXT;
        }
        if (nextText == null || nextText.length() <= 4) {
            return DEFAULT_NEXT_TEXT;
        } else {
            return nextText.substring(0, 4) + "...";
        }
    }

    /**
     * Same null or empty fallback as getNextText, but with no length limit.
     */
    public static String getFinishText() {
        if (finishText == null) {
            finishText = DEFAULT_FINISH_TEXT;
        } else if ("".equals(finishText)) {
            finishText = DEFAULT_FINISH_TEXT;
        }
        return finishText;
    }

    /**
     * Lazily fixes BLUE when no theme was set; the stored value then persists until reset or
     * setAlbumTheme.
     */
    public static AlbumTheme getAlbumTheme() {
        if (albumTheme == null) {
            albumTheme = AlbumTheme.BLUE;
        }
        return albumTheme;
    }

    /**
     * Lazily fixes IMG when no mode was set, including after reset or showViewMode(null).
     */
    public static ViewMode getViewMode() {
        if (mViewMode == null) {
            mViewMode = ViewMode.IMG;
        }
        return mViewMode;
    }

    /**
     * The theme goes into the static field, so the change is global rather than tied to this
     * instance.
     */
    public AlbumConfig setAlbumTheme(AlbumTheme theme) {
        albumTheme = theme;
        AlbumThemeColor.setTheme();
        return this;
    }

    /**
     * Turns the 0-based position into a 1-based label; an image not in checkedImages gives "0",
     * since indexOf returns -1.
     */
    public static String getSelectorNumber(ImageInfo imageInfo) {
        return String.valueOf(indexOf(imageInfo) + 1);
    }

    public static String getMaxTip() {
        return "最多可上传" + getMaxCount() + "张照片";
    }

    /**
     * A null argument finds the first null entry; otherwise an entry matches when its id equals
     * the argument's id under ==. An empty list or no match gives -1.
     */
    public static int indexOf(ImageInfo imageInfo) {
        if (imageInfo == null) {
            for (int i = 0; i < checkedImages.size(); i++) {
                if (checkedImages.get(i) == null) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < checkedImages.size(); i++) {
                if (imageInfo.id == checkedImages.get(i).id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Uses the same id comparison as indexOf; imageInfo must not be null, because its id is read
     * directly.
     */
    public static boolean hasContains(ImageInfo imageInfo) {
        for (int i = 0; i < checkedImages.size(); i++) {
            if (imageInfo.id == checkedImages.get(i).id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans checkedImages and removes entries whose id matches; imageInfo must not be null.
     */
    public static void removeImage(ImageInfo imageInfo) {
        for (int i = 0; i < checkedImages.size(); i++) {
            if (imageInfo.id == checkedImages.get(i).id) {
                checkedImages.remove(checkedImages.get(i));
            }
        }
    }

    public AlbumConfig canClickSelect() {
        isClickSelect = true;
        return this;
    }

    public static String getBuChannel() {
        if (buChannel == null) {
            buChannel = "";
        }
        return buChannel;
    }

    public static String getMaskImageUrl() {
        if (cameraMaskImageUrl == null) {
            cameraMaskImageUrl = "";
        }
        return cameraMaskImageUrl;
    }

    public static int getMaxCount() {
        if (mMaxCount <= 0) {
            return 9;
        }
        return mMaxCount;
    }

    public static int getMaxImageFileSize() {
        if (maxImageFileSize <= 0) {
            return DEFAULT_MAX_FILE_SIZE;
        }
        return maxImageFileSize;
    }

    public static boolean isCanEdit() {
        return isCanEdit;
    }

    public static boolean isClickSelect() {
        return isClickSelect;
    }

    /**
     * Reports the flag as 1 or 0 rather than as a boolean.
     */
    public static int isForceUpload() {
        return isForceUpload ? 1 : 0;
    }

    public static boolean isNeedPicInfo() {
        return isNeedPicInfo;
    }

    public static boolean isPublic() {
        return isPublicNet;
    }

    public static boolean isShowCameraIcon() {
        return isShowCameraIcon;
    }

    public static boolean isShowWhite() {
        return isShowWhite;
    }

    public AlbumConfig canEdit() {
        isCanEdit = true;
        return this;
    }

    public AlbumConfig forceUpload() {
        isForceUpload = true;
        return this;
    }

    public AlbumConfig needPicInfo() {
        isNeedPicInfo = true;
        return this;
    }

    /**
     * No null check here; getBuChannel turns a stored null into an empty string.
     */
    public AlbumConfig setBUChannel(String channel) {
        buChannel = channel;
        return this;
    }

    public AlbumConfig setFinishText(String text) {
        finishText = text;
        return this;
    }

    public AlbumConfig setMaskImageUrl(String url) {
        cameraMaskImageUrl = url;
        return this;
    }

    /**
     * Counts below 1 are ignored and the previous limit stays, e.g. setMaxCount(0) right after
     * reset leaves 1.
     */
    public AlbumConfig setMaxCount(int count) {
        if (count < 1) {
            return this;
        }
        mMaxCount = count;
        return this;
    }

    /**
     * Sizes below 1 are ignored, keeping the previous limit.
     */
    public AlbumConfig setMaxImageFileSize(int size) {
        if (size < 1) {
            return this;
        }
        maxImageFileSize = size;
        return this;
    }

    /**
     * Stored unchanged; the default and the four-character limit are applied only when the text is
     * read.
     */
    public AlbumConfig setNextText(String text) {
        nextText = text;
        return this;
    }

    public AlbumConfig setPublicNet() {
        isPublicNet = true;
        return this;
    }

    public AlbumConfig showCameraIcon() {
        isShowCameraIcon = true;
        return this;
    }

    public AlbumConfig showViewMode(ViewMode viewMode) {
        mViewMode = viewMode;
        return this;
    }

    public AlbumConfig showWhite() {
        isShowWhite = true;
        return this;
    }
}
