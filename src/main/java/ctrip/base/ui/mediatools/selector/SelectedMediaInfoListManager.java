/*
 * Keeps the ordered list of media the user has picked and decides whether a new item may join it.
 * addItem runs its checks in order: null or duplicate items, then mixing images with videos, then
 * count limits, then per-type file checks. Only a full pass appends the item. Every change to the
 * list runs through onSelectedDataChangedAndCallback, which recomputes the "enough" flag and gives
 * each listener its own copy of the list. Limits come from setLimitConfigs, and mMaxCount defaults
 * to 0, so until that call every image is refused with ADD_FAIL_IMAGE_ENOUGH.
 */
package ctrip.base.ui.mediatools.selector;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorImageInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorVideoInfo;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorLogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统一管理已选信息集合，增加、删除实体的逻辑处理
 */
public class SelectedMediaInfoListManager {
    /**
     * Insertion order gives each item its 1-based display number (see getDisplayNum).
     */
    private final List<CTMediaSelectorMediaInfo> mSelectedMediaInfoList = new ArrayList<>();
    /**
     * addItem returns this value, as the literal -1, for a null or already selected item; it is
     * not listed in AddState.
     */
    public static final int UNKNOWN_ERROR = -1;
    public static final int ADD_SUCCESS = 0;
    public static final int ADD_FAIL_CONTAINS_VIDEO = 1;
    public static final int ADD_FAIL_CONTAINS_IMAGE = 2;
    public static final int ADD_FAIL_VIDEO_ENOUGH = 3;
    public static final int ADD_FAIL_IMAGE_ENOUGH = 4;
    public static final int ADD_FAIL_UNSPPORT_IMAGE = 5;
    public static final int ADD_FAIL_UNSPPORT_VIDEO = 6;
    public static final int ADD_FAIL_VIDEO_SIZE_EXCEEDED = 7;
    public static final int ADD_FAIL_VIDEO_DURATION_LIMIT_MAX = 8;
    public static final int ADD_FAIL_VIDEO_DURATION_LIMIT_MIN = 9;
    private final List<OnMediasSelectedDataChangedListener> mChangedListeners;

    /**
     * At most one video may be selected.
     */
    private final int maxVideoCount = 1;

    public SelectedMediaInfoListManager() {
        mChangedListeners = new ArrayList<>();
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ADD_SUCCESS, ADD_FAIL_CONTAINS_VIDEO, ADD_FAIL_CONTAINS_IMAGE, ADD_FAIL_VIDEO_ENOUGH, ADD_FAIL_IMAGE_ENOUGH, ADD_FAIL_UNSPPORT_IMAGE, ADD_FAIL_UNSPPORT_VIDEO, ADD_FAIL_VIDEO_SIZE_EXCEEDED, ADD_FAIL_VIDEO_DURATION_LIMIT_MAX, ADD_FAIL_VIDEO_DURATION_LIMIT_MIN})
    public @interface AddState {

    }

    /**
     * Replaces the whole selection without running the addItem checks; listeners are notified even
     * when the new list is null or empty.
     */
    public void setSelectedList(List<CTMediaSelectorMediaInfo> selectedList) {
        mSelectedMediaInfoList.clear();
        if (selectedList != null && selectedList.size() > 0)
            mSelectedMediaInfoList.addAll(selectedList);
        onSelectedDataChangedAndCallback();
    }

    /**
     * 将移动影像实体添加到选中队列中
     *
     * @param ctMediaSelectorMediaInfo 已选图片信息
     * @return 是否能添加{@link AddState}
     */
    @AddState
    public int addItem(CTMediaSelectorMediaInfo ctMediaSelectorMediaInfo) {
        // Duplicates are detected through equals(), via List.contains.
        if (ctMediaSelectorMediaInfo == null || isContains(ctMediaSelectorMediaInfo))
            return -1;
        int videoCount = getVideoCount();
        int imageCount = getImageCount();
        // The type and count checks decide first. With mMaxCount 2 and two images already chosen,
        // adding an image gives ADD_FAIL_IMAGE_ENOUGH, while adding a video gives
        // ADD_FAIL_CONTAINS_IMAGE.
        @AddState int state = ADD_SUCCESS;
        if (ctMediaSelectorMediaInfo instanceof CTMediaSelectorImageInfo) {
            if (videoCount > 0)
                state = ADD_FAIL_CONTAINS_VIDEO;
            else if (imageCount >= mMaxCount)
                state = ADD_FAIL_IMAGE_ENOUGH;
        } else if (ctMediaSelectorMediaInfo instanceof CTMediaSelectorVideoInfo) {
            if (imageCount > 0)
                state = ADD_FAIL_CONTAINS_IMAGE;
            else if (videoCount >= maxVideoCount)
                state = ADD_FAIL_VIDEO_ENOUGH;
        }
        // File-level checks run only after the type and count checks have passed.
        if (state == ADD_SUCCESS) {
            if (ctMediaSelectorMediaInfo instanceof CTMediaSelectorVideoInfo) {
                state = filterVideo((CTMediaSelectorVideoInfo) ctMediaSelectorMediaInfo);
            } else if (ctMediaSelectorMediaInfo instanceof CTMediaSelectorImageInfo) {
                state = filterImage((CTMediaSelectorImageInfo) ctMediaSelectorMediaInfo);
            }
        }
        if (state == ADD_SUCCESS) {
            mSelectedMediaInfoList.add(ctMediaSelectorMediaInfo);
            onSelectedDataChangedAndCallback();
        }
        // Unsupported files are logged with their mime type and path.
        if (state == ADD_FAIL_UNSPPORT_IMAGE || state == ADD_FAIL_UNSPPORT_VIDEO) {
            // 埋次点
            Map<String, Object> logMap = new HashMap<>();
            logMap.put("mimeType", ctMediaSelectorMediaInfo.getMimeType());
            logMap.put("originalFilePath", ctMediaSelectorMediaInfo.getOriginalFilePath());
            logMap.put("imagePickerVersion", "v3");
            UBTLogUtil.logDevTrace("o_asset_select_unspport", logMap);
        }
        // Every outcome is logged with its state, successes included; only null or duplicate items
        // return early without logging.
        CTMediaSelectorLogUtil.itemClick(ctMediaSelectorMediaInfo, state, "select");
        return state;
    }

    /**
     * Returns "" for ADD_SUCCESS, -1 or any unlisted code. The messages that carry a number fill
     * it in from the limit configured at that moment, e.g. mLongTimeLimit 60 gives "60".
     */
    public String getToastByErrorCode(@AddState int errorCode) {
        switch (errorCode) {
            case ADD_FAIL_CONTAINS_VIDEO:
            case ADD_FAIL_CONTAINS_IMAGE:
                return "不可同时选中图片和视频";
            case ADD_FAIL_VIDEO_ENOUGH:
                return "最多只能选1个视频~~";
            case ADD_FAIL_IMAGE_ENOUGH:
                return getSpportMaxNumToast();
            case ADD_FAIL_VIDEO_DURATION_LIMIT_MAX:
                return String.format(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSelectedVideoMaxData()), getShowToastNum(mLongTimeLimit));
            case ADD_FAIL_VIDEO_DURATION_LIMIT_MIN:
                return String.format(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSpportMinVideoTimeData()), getShowToastNum(mLessTimeLimit));
            case ADD_FAIL_VIDEO_SIZE_EXCEEDED:
                return String.format(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getLimitVideoSizeToastData()), getShowToastNum(mVideoLimitSize));
            case ADD_FAIL_UNSPPORT_IMAGE:
                return MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getUnspportImageData());
            case ADD_FAIL_UNSPPORT_VIDEO:
                return MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getUnspportVideoData());
        }
        return "";
    }

    /**
     * The pattern drops trailing zeros, so 15.0f gives "15" and 2.5f gives "2.5". If formatting
     * throws or returns empty, it falls back to String.valueOf, e.g. "15.0".
     */
    private static String getShowToastNum(float realNum) {
        String result = null;
        try {
            result = new DecimalFormat("###################.###########").format(realNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(result)) {
            result = String.valueOf(realNum);
        }
        return result;
    }

    private String getSpportMaxNumToast() {
        return String.format(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSpportMaxNumData()), mMaxCount);
    }

    /**
     * 一个已选实体从选中队列中移出
     *
     * @param ctMediaSelectorMediaInfo 已选图片信息
     */
    public void removeItem(CTMediaSelectorMediaInfo ctMediaSelectorMediaInfo) {
        // Matches by equals(); when the item is absent, nothing is removed and listeners are not
        // notified.
        if (isContains(ctMediaSelectorMediaInfo)) {
            mSelectedMediaInfoList.remove(ctMediaSelectorMediaInfo);
            onSelectedDataChangedAndCallback();
        }
    }

    /**
     * 已选数据集合中是否包含一个已选实体对象
     *
     * @param targetInfo 已选实体对象
     * @return 是否包含
     */
    public boolean isContains(CTMediaSelectorMediaInfo targetInfo) {
        // A null target counts as not contained, so removeItem(null) does nothing.
        if (targetInfo == null)
            return false;
        return mSelectedMediaInfoList.contains(targetInfo);
    }

    /**
     * 已选数据集合中是否包含图片
     *
     * @return 是否包含
     */
    public boolean isContainsImage() {
        for (int i = 0; i < mSelectedMediaInfoList.size(); i++) {
            if (mSelectedMediaInfoList.get(i) instanceof CTMediaSelectorImageInfo)
                return true;
        }
        return false;
    }

    private int getVideoCount() {
        int videoNum = 0;
        for (CTMediaSelectorMediaInfo info : mSelectedMediaInfoList) {
            if (info instanceof CTMediaSelectorVideoInfo)
                videoNum++;
        }
        return videoNum;
    }

    private int getImageCount() {
        int imageNum = 0;
        for (CTMediaSelectorMediaInfo info : mSelectedMediaInfoList) {
            if (info instanceof CTMediaSelectorImageInfo)
                imageNum++;
        }
        return imageNum;
    }

    /**
     * Returns the item's 1-based position as text, e.g. the third item gives "3", or null if the
     * item is not selected.
     */
    public String getDisplayNum(CTMediaSelectorMediaInfo ctMediaSelectorMediaInfo) {
        for (int i = 0; i < mSelectedMediaInfoList.size(); i++) {
            if (mSelectedMediaInfoList.get(i).equals(ctMediaSelectorMediaInfo))
                return String.valueOf(i + 1);
        }
        return null;
    }

    /**
     * 当已选数据集发生变化后调用
     */
    private void onSelectedDataChangedAndCallback() {
        // The flag is true once one video or mMaxCount images are selected; with mMaxCount 0 it is
        // always true.
        mIsEnough = getVideoCount() >= maxVideoCount || getImageCount() >= mMaxCount;
        for (OnMediasSelectedDataChangedListener changedListener : mChangedListeners)
            changedListener.onMediasSelectedDataChanged(new ArrayList<>(getSelectedMediaInfoList()));
    }

    /**
     * A listener that is already registered is ignored; listeners are only ever added.
     */
    public void setOnMediasSelectedDataChangedListener(OnMediasSelectedDataChangedListener changedListener) {
        if (!mChangedListeners.contains(changedListener))
            mChangedListeners.add(changedListener);
    }

    public interface OnMediasSelectedDataChangedListener {
        /**
         * 已选数据集合发生了变化
         *
         * @param selectedList 已选数据集合
         */
        void onMediasSelectedDataChanged(List<CTMediaSelectorMediaInfo> selectedList);
    }

    private int filterVideo(CTMediaSelectorVideoInfo videoInfo) {
        // The mime type must equal "video/mp4" ignoring case, and the file must exist on disk.
        if (!("video/mp4".equalsIgnoreCase(videoInfo.getMimeType())) || !fileExists(videoInfo))
            return ADD_FAIL_UNSPPORT_VIDEO;
        // A limit of 0 or less disables its check. The limit is multiplied by 1000 before it is
        // compared with getDuration(), e.g. 60 becomes 60000.
        if (mLongTimeLimit > 0 && videoInfo.getDuration() > (mLongTimeLimit * 1000)) {
            return ADD_FAIL_VIDEO_DURATION_LIMIT_MAX;
        }
        if (mLessTimeLimit > 0 && videoInfo.getDuration() < (mLessTimeLimit * 1000)) {
            return ADD_FAIL_VIDEO_DURATION_LIMIT_MIN;
        }
        // The size limit is multiplied by 1024*1024 and compared with File.length() in bytes, e.g.
        // 50 becomes 52428800.
        if (mVideoLimitSize > 0 && new File(videoInfo.getOriginalFilePath()).length() > (mVideoLimitSize * 1024 * 1024)) {
            return ADD_FAIL_VIDEO_SIZE_EXCEEDED;
        }
        return ADD_SUCCESS;
    }

    private int filterImage(CTMediaSelectorImageInfo imageInfo) {
        // Images are checked only for the file's existence.
        if (!fileExists(imageInfo))
            return ADD_FAIL_UNSPPORT_IMAGE;
        return ADD_SUCCESS;
    }

    private boolean fileExists(CTMediaSelectorMediaInfo mediaInfo) {
        // Returns false for a null item, a null or empty path, or a path with no file behind it.
        return mediaInfo != null && !TextUtils.isEmpty(mediaInfo.getOriginalFilePath()) && new File(mediaInfo.getOriginalFilePath()).exists();
    }

    /**
     * All limits stay 0 until setLimitConfigs is called.
     */
    private int mMaxCount;
    private float mLessTimeLimit;
    private float mLongTimeLimit;
    private float mVideoLimitSize;
    private boolean mIsEnough;

    /**
     * Returns the live internal list rather than a copy; changes made through it skip listener
     * notification and do not update the enough flag.
     */
    public List<CTMediaSelectorMediaInfo> getSelectedMediaInfoList() {
        return mSelectedMediaInfoList;
    }

    public boolean isEnough() {
        // Reflects the state at the last list change; setLimitConfigs does not recompute it.
        return mIsEnough;
    }

    /**
     * The argument order is max image count, video size limit, minimum duration, then maximum
     * duration. It neither notifies listeners nor updates mIsEnough.
     */
    public void setLimitConfigs(int newMaxCount, float newVideoLimitSize, float less, float long_time) {
        mMaxCount = newMaxCount;
        mVideoLimitSize = newVideoLimitSize;
        mLessTimeLimit = less;
        mLongTimeLimit = long_time;
    }
}
