/*
 * Loads one page of videos from the MediaStore and hands it to a callback together with the total
 * video count. loadVideos first counts every matching row with an unpaged query in getTotalCount.
 * It then fetches one page through query, which pages with Bundle arguments on Android 11 and
 * above and with a LIMIT clause on older versions. Each row becomes a VideoInfo; when the stored
 * duration is missing, the duration can be read from the file's metadata, depending on a remote
 * config flag. postVideos delivers the list and count through AlbumExecutor.runUI.
 */
package ctrip.business.pic.album.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumExecutor;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 视频加载逻辑
 */
public class VideoTask extends MediaBaseTask {

    private static final String TAG = "VideoTask";

    /**
     * Page size; the offset is curPage * PAGE_LIMIT, so curPage 2 skips 100 rows and asks for rows
     * 101 to 150.
     */
    int PAGE_LIMIT = 50;
    private static final String MEDIA_COL[] = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.MediaColumns.DATA};
    // 格式检查
    private static final String SELECTION_VIDEO_MIME_TYPE = MediaStore.MediaColumns.MIME_TYPE + "=? or "
            + MediaStore.MediaColumns.MIME_TYPE + "=? or "
            + MediaStore.MediaColumns.MIME_TYPE + "=? or "
            + MediaStore.MediaColumns.MIME_TYPE + "=? or "
            + MediaStore.MediaColumns.MIME_TYPE + "=?";
    private static final String SELECTION_ID = MediaStore.Video.Media.BUCKET_ID + "=? and (" + SELECTION_VIDEO_MIME_TYPE + " )";

    private static final String CONJUNCTION_SQL = "=? or";

    private static final String VIDEO_MPEG = "video/mpeg";
    private static final String VIDEO_MP4 = "video/mp4";
    private static final String VIDEO_MKV = "video/x-matroska";
    private static final String VIDEO_WEBM = "video/webm";
    private static final String VIDEO_AVI = "video/avi";

    private static final String[] SELECTION_ARGS_VIDEO_MIME_TYPE = {VIDEO_MPEG, VIDEO_MP4, VIDEO_MKV, VIDEO_WEBM, VIDEO_AVI};

    public void loadVideos(AlbumConfig albumConfig, Context context, int curPage,
                           int videoGroupID, IVideoTaskCallback iVideoTaskCallback) {
        LinkedList<VideoInfo> videoMedias = new LinkedList<>();
        // A group id of 0 becomes "0", which selects all videos instead of a single bucket.
        String videoGroupIDTemp = String.valueOf(videoGroupID);
        // A null context still posts an empty list with count 0, so the caller receives an answer,
        // and the failure is logged as a dev trace.
        if (context == null) {
            postVideos(iVideoTaskCallback, videoMedias, 0);
            Map<String, String> map = new HashMap<>();
            map.put("error", "get video list context is null");
            UBTLogUtil.logDevTrace("o_video_task_error", map);
            return;
        }
        ContentResolver mContentResolver = context.getContentResolver();
        // getTotalCount rethrows query failures unchecked, and this call sits outside the try
        // below, so such a failure leaves loadVideos without posting anything.
        int videoCount = getTotalCount(mContentResolver, videoGroupIDTemp, MEDIA_COL, "0".equals(videoGroupIDTemp));
        String sortTypeSQL = getSortTypeSQL(albumConfig);
        Cursor cursor = null;
        try {
            cursor = query(mContentResolver, videoGroupIDTemp, MEDIA_COL, "0".equals(videoGroupIDTemp),
                    SELECTION_VIDEO_MIME_TYPE, SELECTION_ARGS_VIDEO_MIME_TYPE, sortTypeSQL, SELECTION_ID, PAGE_LIMIT, curPage * PAGE_LIMIT);
            // 成功读取数据
            if (cursor != null && cursor.moveToFirst()) {
                // The total comes from the separate unpaged query, not from this page's cursor.
                LogUtil.e(TAG, "postVideoList count==" + videoCount);
                // Checking isLast before moveToNext ends the loop on the final row, so each row of
                // the page is read once.
                do {
                    VideoInfo vInfo = new VideoInfo();
                    // A failing column read skips the remaining fields of this block, but the row
                    // is still added at the end with whatever was set.
                    try {
                        vInfo.setVideoId(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
                        vInfo.setVideoPath(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                        vInfo.setVideoName(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
                        vInfo.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                        vInfo.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                        vInfo.setThumbPath(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                        vInfo.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
                        // 数据库中没有时长时，按配置从视频元数据中读取
                        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        // Only non-positive durations trigger the slower file read, and only when
                        // the config flag allows it.
                        if (duration <= 0 && getIfVideoLengthFromMetadata()) {
                            duration = getVideoDurationFromMediaMetadata(vInfo.getVideoPath());
                        }
                        vInfo.setDuration(duration);
                    } catch (Exception e) {
                    }
                    // Dates are read in their own try, so a bad date column cannot discard the id,
                    // path and size already set.
                    try {
                        String dateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
                        String dateModified = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                        String dateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                        vInfo.setCreateTime(dateAdded);
                        vInfo.setModifiedTime(dateModified);
                        vInfo.setDateTakenTime(dateTaken);
                        vInfo.setCreationDate(timeStrTotimestamp13(dateTaken));
                        vInfo.setModificationDate(timeStrTotimestamp13(dateModified));
                    } catch (Exception e) {

                    }
                    videoMedias.add(vInfo);
                } while (!cursor.isLast() && cursor.moveToNext());
                LogUtil.e(TAG, "postVideoList videoMedias==" + videoMedias.size());
                postVideos(iVideoTaskCallback, videoMedias, videoCount);
            } else {
                // An empty page, for example a curPage past the last row, posts an empty list with
                // count 0 even when videoCount is larger.
                postVideos(iVideoTaskCallback, videoMedias, 0);
            }
        } catch (Exception e) {
            // Both posts are the last statements of the try, so an exception raised before them
            // means no callback is posted.
            ImageTask.logTaskError(e, "videoTask error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * The MIME and bucket selection strings it receives are not used; the only filter applied is
     * the bucket id, and only when isAll is false.
     */
    private Cursor query(ContentResolver mContentResolver, String videoGroupIDTemp, String[] mediaCol, boolean isAll, String selectionVideoMimeType,
                        String[] selectionArgsVideoMimeType, String sortTypeSQL, String selectionId, int pageLimit, int offset) throws Exception {
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 及以上通过 Bundle 传入分页参数
            Bundle queryArgs = new Bundle();
            // From Android 11 the provider applies offset, limit and sort order given as query
            // arguments, so no SQL is appended.
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, pageLimit);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortTypeSQL);
            if (isAll) {
                cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaCol
                        , queryArgs, null);
            } else {
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.Video.Media.BUCKET_ID + "=?");
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{videoGroupIDTemp});
                cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaCol
                        , queryArgs, null);
            }
        } else {
            // 低版本在排序语句后拼接 LIMIT 实现分页
            sortTypeSQL += " LIMIT " + offset + " , " + pageLimit;
            if (isAll) {
                // Older versions page through the sort order; offset 100 and pageLimit 50 append "
                // LIMIT 100 , 50", meaning skip 100 rows and return 50. These calls go through the
                // privacy hook, which may return null.
                cursor = VideoTask$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(mContentResolver,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaCol
                        , null, null, sortTypeSQL);
            } else {
                cursor = VideoTask$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(mContentResolver,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaCol
                        , MediaStore.Video.Media.BUCKET_ID + "=?", new String[]{videoGroupIDTemp}, sortTypeSQL);
            }

        }
        return cursor;
    }

    /**
     * Returns how many videos match the group, 0 when the hook returns no cursor; the cursor is
     * only counted and then closed.
     */
    private int getTotalCount(ContentResolver mContentResolver, String videoGroupIDTemp, String[] mediaCol, boolean isAll) {
        Cursor cursorTemp = null;
        int count;
        try {
            if (isAll) {
                cursorTemp = VideoTask$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(mContentResolver,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaCol
                        , null, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
            } else {
                cursorTemp = VideoTask$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(mContentResolver,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaCol
                        , MediaStore.Video.Media.BUCKET_ID + "=?", new String[]{videoGroupIDTemp}, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
            }
            count = cursorTemp != null ? cursorTemp.getCount() : 0;
        } catch (Exception e) {
            // sneakyThrow throws the exception itself; the throw statement only tells the compiler
            // the method ends here.
            throw sneakyThrow(e);
        } finally {
            if (cursorTemp != null) {
                cursorTemp.close();
            }
        }
        return count;
    }

    /**
     * The list is handed over as it is; the callback runs later on whatever thread runUI uses.
     */
    private void postVideos(final IVideoTaskCallback callback, final LinkedList<VideoInfo> videoMedias, final int videoSize) {
        AlbumExecutor.getInstance().runUI(new Runnable() {

            @Override
            public void run() {
                callback.postVideoList(videoMedias, videoSize);
            }

        });
    }

    /**
     * MediaMetadataRetriever 获取视频时长
     */
    private static long getVideoDurationFromMediaMetadata(String videoPath) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            long duration = 0;
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            // extractMetadata yields milliseconds as text; a null or non-numeric value makes
            // parseLong throw, and that case returns 0.
            duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return duration;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // Release runs on success and failure alike, and its own exception is only printed so
            // that it cannot replace the result.
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 是否通过METADATA_KEY_DURATION获取时长
     */
    private Boolean isVideoLengthFromMetadata = null;

    /**
     * Reads the AlbumOrder config once per instance. A missing config, a missing key or a parse
     * error leaves the value null, and it then defaults to true. After the first call the cached
     * value is reused and the config is not consulted again.
     */
    private boolean getIfVideoLengthFromMetadata() {
        if (isVideoLengthFromMetadata == null) {
            try {
                CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModelByCategory = CtripMobileConfigManager.getMobileConfigModelByCategory("AlbumOrder");
                if (mobileConfigModelByCategory != null) {
                    JSONObject model = JSONObject.parseObject(mobileConfigModelByCategory.configContent);
                    isVideoLengthFromMetadata = model.getBoolean("isVideoLengthFromMetadata");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isVideoLengthFromMetadata == null) {
            isVideoLengthFromMetadata = true;
        }
        return isVideoLengthFromMetadata.booleanValue();
    }

    /**
     * 不声明受检异常地重新抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so a checked exception leaves the method
        // without being declared or wrapped.
        throw (T) thrown;
    }

}
