/*
 * Produces thumbnails and metadata for the first asset of an editing session through a
 * TXVideoEditer. fetchOnVideoThumbnailListForCut splits the video, or its cut range, into frame
 * slots spaced mFrameInterval apart. It hands the empty slot list to callbackInit at once, then
 * fills in bitmaps as the SDK returns them and reports them in groups of three. Bitmaps are kept
 * in mThumbnailMap by frame time, so a later request whose frames are all cached skips the SDK.
 * Metadata is resolved lazily by getVideoMetaInfo and reused for the log string; release only
 * marks the provider so that late thumbnails are dropped.
 */
package ctrip.base.ui.videoeditorv2.player.tx;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import ctrip.base.commoncomponent.util.CCLogUtil;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorAssetItem;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorClipDataModel;
import ctrip.base.ui.videoeditorv2.model.FrameItem;
import ctrip.base.ui.videoeditorv2.model.LogVideoMetaInfo;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerVideoMetaInfo;
import ctrip.base.ui.videoeditorv2.util.FetchVideoInfoUtil;
import ctrip.base.ui.videoeditorv2.util.MultipleVideoEditorLogUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TXVideoInfoProvider {

    private static final long DEFAULT_FRAME_INTERVAL = 1000L;
    /**
     * Thumbnail width in pixels for 35dp on this device; the height is derived per video to keep
     * its aspect ratio.
     */
    private static final int THUMBNAIL_WIDTH = DeviceUtil.getPixelFromDip(35f);
    private String mVideoPath;
    /**
     * Spacing between thumbnail slots in milliseconds; it is the step for getTimesList and the
     * divisor for partial slot widths.
     */
    public long mFrameInterval = 1000;
    private CTMultipleVideoEditorAssetItem mAasset;
    private EditorPlayerVideoMetaInfo mVideoMetaInfo;
    private final TXVideoEditer mTxMediaEditor;
    /**
     * Keyed by frame time. A concurrent map lets thumbnail callbacks write while new requests
     * read, without extra locking.
     */
    private final Map<Long, Bitmap> mThumbnailMap = new ConcurrentHashMap<>();
    private String mAssetLogString;
    private boolean isReleased;

    /**
     * Keeps only the first asset; the list must hold at least one, or get(0) throws
     * IndexOutOfBoundsException.
     */
    public TXVideoInfoProvider(TXVideoEditer txVideoEditer, List<CTMultipleVideoEditorAssetItem> assets) {
        this.mTxMediaEditor = txVideoEditer;
        this.mAasset = assets.get(0);
    }

    public CTMultipleVideoEditorClipDataModel getClipDataModel() {
        return mAasset.getClipData();
    }

    public void fetchOnVideoThumbnailListForCut(boolean needCut, FetchOnVideoThumbnailsCallback callback) {
        final String videoPath = mAasset.getAssetPath();
        mVideoMetaInfo = getVideoMetaInfo();
        // A deleted or pathless asset, or one with no metadata or a zero dimension, yields a
        // single null full-load callback. Returning here also avoids dividing by a zero width
        // below.
        if (mAasset.innerAttribute().isDeleted || TextUtils.isEmpty(videoPath)
            || mVideoMetaInfo == null || mVideoMetaInfo.width == 0 || mVideoMetaInfo.height == 0) {
            if (callback != null) {
                callback.callback(null, 0, 0, true, mFrameInterval);
            }
            return;
        }
        // Scales by the aspect ratio with integer math: a 1080 by 1920 video with a 105 px
        // thumbnail width gives 1920 * 105 / 1080 = 186.
        final int height = mVideoMetaInfo.height * THUMBNAIL_WIDTH / mVideoMetaInfo.width;
        long startTime = 0;
        long endTime = mVideoMetaInfo.videoDuration;
        // Stores duration and metadata on the asset, so a later getVideoMetaInfo on a fresh
        // provider finds them without probing the file.
        mAasset.innerAttribute().videoLength = mVideoMetaInfo.videoDuration;
        mAasset.innerAttribute().videoMetaInfo = mVideoMetaInfo;

        CTMultipleVideoEditorClipDataModel clipDataModel = mAasset.getClipData();
        // Without needCut or a cut range, the slots cover the whole video from 0 to its duration.
        if (needCut && clipDataModel != null && clipDataModel.hasCutTime()) {
            startTime = clipDataModel.getStartTime();
            endTime = clipDataModel.getEndTime();
        }

        boolean isCacheAllImages = true;
        final List<FrameItem> initReturnList = new ArrayList<>();
        List<Long> timesList = getTimesList(startTime, endTime, mFrameInterval);
        for (int i = 0; i < timesList.size(); i++) {
            FrameItem frameItem = new FrameItem();
            frameItem.videoTime = timesList.get(i);
            frameItem.bitmap = mThumbnailMap.get(frameItem.videoTime);
            if (frameItem.bitmap == null) {
                isCacheAllImages = false;
            }
            // A partial first or last slot gets timeRange, the fraction of an interval it covers.
            // With interval 1000, a start of 2400 gives the first slot 0.6 and showType 1. An end
            // of 5600 with the last slot at 5000 gives 0.6 and showType 2.
            if (i == 0) {
                if (startTime % mFrameInterval > 0) {
                    long position = startTime % mFrameInterval;
                    frameItem.timeRange = (double) (mFrameInterval - position) / mFrameInterval;
                    frameItem.showType = 1;
                }
            } else if (i == timesList.size() - 1) {
                if (endTime - frameItem.videoTime > 0) {
                    frameItem.timeRange = (double) (endTime - frameItem.videoTime) / mFrameInterval;
                    frameItem.showType = 2;
                }
            }
            initReturnList.add(frameItem);
        }

        callback.callbackInit(initReturnList, mFrameInterval);
        // When every slot already has a cached bitmap, the init list is complete and no SDK
        // request is made.
        if (isCacheAllImages) {
            return;
        }

        mTxMediaEditor.getThumbnail(timesList, THUMBNAIL_WIDTH, height, true, new TXVideoEditer.TXThumbnailListener() {
            @Override
            public void onThumbnail(int i, long timeMs, Bitmap bitmap) {
                // After release, each incoming thumbnail is answered with a null full-load
                // callback and nothing is cached.
                if (isReleased) {
                    if (callback != null) {
                        callback.callback(null, 0, 0, true, mFrameInterval);
                    }
                    return;
                }
                CCLogUtil.d("callback1111_timeMs" + timeMs + " index = " + i);
                // Treats the SDK index as starting at 1, so slot i - 1 receives the bitmap.
                FrameItem frameItem = initReturnList.get(i - 1);
                frameItem.bitmap = bitmap;
                mThumbnailMap.put(frameItem.videoTime, frameItem.bitmap);
                // For seven slots, i = 3 reports from 0 with count 3 and i = 6 reports from 3 with
                // count 3. The last, i = 7, reports from 4 with count 3 as a full load.
                if (i == initReturnList.size()) {
                    callback.callback(initReturnList, Math.max(i - 3, 0), Math.min(i, 3), true, mFrameInterval);
                } else if (i > 0 && i % 3 == 0) {
                    callback.callback(initReturnList, i - 3, 3, false, mFrameInterval);
                }
            }
        });
    }

    /**
     * duration is the step. The list always has at least one time and stops before endTime. With
     * step 1000, start 2000 and end 5600 it is 2000, 3000, 4000, 5000. With a remainder, the first
     * time is startTime / duration * 1000, but not below 0.
     */
    private List<Long> getTimesList(long startTime, long endTime, long duration) {
        // With the default step of 1000, this rounds the start down to a whole second, e.g. 2400
        // becomes 2000.
        long startTimeRemainder = startTime % duration;
        long startTimeUs = startTime / duration * 1000;
        List<Long> timesUsList = new ArrayList<>();
        if (startTimeRemainder > 0) {
            long frame = startTimeUs;
            timesUsList.add(frame > 0 ? frame : 0L);
        } else {
            timesUsList.add(startTimeUs);
        }
        // An endTime that falls exactly on a step is not included.
        for (long time = startTimeUs + duration; time < endTime; time += duration) {
            timesUsList.add(time);
        }
        return timesUsList;
    }

    /**
     * Returns null for an empty path or when the SDK reader throws.
     */
    public static Bitmap getSampleImage(long timeMs, String filePath) {
        if (TextUtils.isEmpty(filePath))
            return null;
        try {
            return TXVideoInfoReader.getInstance(FoundationContextHolder.context)
                    .getSampleImage(timeMs, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 优先用数据中已经计算过的属性
     */
    public EditorPlayerVideoMetaInfo getVideoMetaInfo() {
        // Looks first at this provider's cached value, then at the one stored on the asset, then
        // probes the file. A null result is not remembered, so the next call probes again.
        if (mVideoMetaInfo == null) {
            mVideoMetaInfo = mAasset.innerAttribute().videoMetaInfo;
        }
        if (mVideoMetaInfo == null) {
            mVideoMetaInfo = FetchVideoInfoUtil.getVideoMetaInfo(mAasset.getAssetPath());
        }
        return mVideoMetaInfo;
    }

    /**
     * The JSON is built once and cached. An empty metadata list or a thrown exception leaves it
     * null, so a later call tries again.
     */
    public String getAssetLogString() {
        if (mAssetLogString == null) {
            try {
                List<LogVideoMetaInfo> metaInfos = getAssetLogVideoMetaInfo();
                if (metaInfos != null && metaInfos.size() > 0) {
                    mAssetLogString = JSONObject.toJSONString(metaInfos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mAssetLogString;
    }

    private List<LogVideoMetaInfo> getAssetLogVideoMetaInfo() {
        List<LogVideoMetaInfo> result = new ArrayList<>();
        EditorPlayerVideoMetaInfo metaInfo = getVideoMetaInfo();
        if (metaInfo != null) {
            LogVideoMetaInfo logItem = MultipleVideoEditorLogUtil.getLogVideoMetaInfoFromVideoMetaInfo(metaInfo);
            if (logItem != null) {
                result.add(logItem);
            }
        }
        return result;
    }

    /**
     * 根据时间毫秒获取视频帧
     */
    public void getBitmapByTimeMS(long timeMs, FetchOneBitmapCallback callback) {
        // Without metadata, both sizes stay 0 and are passed to the SDK unchanged.
        int width = 0;
        int height = 0;
        EditorPlayerVideoMetaInfo metaInfo = getVideoMetaInfo();
        if (metaInfo != null) {
            width = metaInfo.width;
            height = metaInfo.height;
        }
        // The callback runs for each thumbnail the SDK returns; only one time is requested here.
        mTxMediaEditor.getThumbnail(Collections.singletonList(timeMs), width, height, true, new TXVideoEditer.TXThumbnailListener() {
            @Override
            public void onThumbnail(int i, long timeMs, Bitmap bitmap) {
                callback.onBitmapCallback(bitmap);
            }
        });
    }

    public interface FetchOnVideoThumbnailsCallback {
        void callback(List<FrameItem> carousePictures, int indexStart,
                      int indexCount, boolean isFullLoad, long frameInterval);
        void callbackInit(List<FrameItem> carousePictures, long frameInterval);
    }

    public interface FetchOneBitmapCallback {
        void onBitmapCallback(Bitmap bitmap);
    }

    /**
     * Only sets the flag that thumbnail callbacks read; cached bitmaps and the editor are left as
     * they are.
     */
    public void release() {
        isReleased = true;
    }
}
