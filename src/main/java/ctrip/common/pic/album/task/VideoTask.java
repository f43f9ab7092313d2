/*
 * Loads one page of local videos from MediaStore and delivers it, with a total count, to a
 * callback on the UI thread. Rows are limited to five video MIME types and, unless the album id is
 * 0, to a single bucket. loadVideos first counts every matching row, then fetches one page ordered
 * newest-modified first: on Android 11 and later through paging query arguments on the resolver
 * directly, earlier through ContentResolverQueryHook with LIMIT in the sort order. Rows with zero
 * duration are dropped before the list is posted.
 */
package ctrip.common.pic.album.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import ctrip.business.pic.album.core.AlbumExecutor;
import ctrip.common.pic.support.VideoInfo;
import ctrip.foundation.util.LogUtil;

import java.util.LinkedList;

public class VideoTask {
    private static final String TAG = "VideoTask";

    private static final String CONJUNCTION_SQL = "=? or";

    /**
     * Five OR'd placeholders, bound by position to the five entries of
     * SELECTION_ARGS_VIDEO_MIME_TYPE; adding a type means changing both together.
     */
    private static final String SELECTION_VIDEO_MIME_TYPE = MediaStore.Video.Media.MIME_TYPE + "=? or "
            + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or "
            + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=?";

    private static final String VIDEO_MPEG = "video/mpeg";
    private static final String VIDEO_MP4 = "video/mp4";
    private static final String VIDEO_MKV = "video/x-matroska";
    private static final String VIDEO_WEBM = "video/webm";
    private static final String VIDEO_AVI = "video/avi";

    private static final String[] SELECTION_ARGS_VIDEO_MIME_TYPE = {VIDEO_MPEG, VIDEO_MP4, VIDEO_MKV, VIDEO_WEBM, VIDEO_AVI};
    /**
     * The bucket id binds to the first placeholder and the five MIME types to the rest; the
     * parentheses make the AND apply to the whole OR group, so its args array must start with the
     * bucket id.
     */
    private static final String SELECTION_ID = MediaStore.Video.Media.BUCKET_ID + "=? and (" + MediaStore.Video.Media.MIME_TYPE
            + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or "
            + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? )";


    /**
     * Shared by the count and page queries; loadVideos reads DURATION, DATA, DATE_ADDED,
     * DISPLAY_NAME and ALBUM from it.
     */
    private static final String[] MEDIA_COL = {
            // video vars
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.ALBUM,
            MediaStore.Video.Media.DURATION};
    /**
     * Page size; the offset is PAGE_LIMIT * from, so from is a zero-based page index.
     */
    int PAGE_LIMIT = 50;//分页

    /**
     * Runs both queries on the calling thread and only hands the result to the UI thread; albumId
     * 0 means every bucket.
     */
    public void loadVideos(Context ctx, int from, int albumId, IVideoTaskCallback callback) {

        LinkedList<VideoInfo> videoMedias = new LinkedList<>();
        String bucketId = String.valueOf(albumId);

        final ContentResolver cr = ctx.getContentResolver();
        boolean isAllImage = "0".equals(bucketId);
        final String[] col = MEDIA_COL;
        // A separate unpaged query whose row count becomes the total; it includes rows the loop
        // below skips for zero duration.
        int count = getTotalCount(cr, bucketId, col, isAllImage);

        // Before Android 11 the page offset is appended to the sort order as "LIMIT offset , size"
        // (from Android 11 it goes in query arguments). For example, from = 2 gives
        // "LIMIT 100 , 50", which returns rows 101 to 150 ordered newest-modified first.
        Cursor cursor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, col, pageArgs(isAllImage ? SELECTION_VIDEO_MIME_TYPE : SELECTION_ID,
                        isAllImage ? SELECTION_ARGS_VIDEO_MIME_TYPE : new String[]{bucketId, VIDEO_MPEG, VIDEO_MP4, VIDEO_MKV, VIDEO_WEBM, VIDEO_AVI}, from), null)
                : query(cr, bucketId, col, isAllImage,
                SELECTION_VIDEO_MIME_TYPE, SELECTION_ARGS_VIDEO_MIME_TYPE,
                MediaStore.Video.Media.DATE_MODIFIED + " desc LIMIT " + PAGE_LIMIT * from + " , " + PAGE_LIMIT, SELECTION_ID);
        try {
            // A null or empty cursor, such as a page past the last row, posts an empty list with
            // count 0 even if the total is non-zero.
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.e(TAG, "postVideoList count==" + count);
                do {
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    // Zero-duration rows are skipped, so a page can hold fewer than PAGE_LIMIT
                    // videos; continue jumps to the loop condition, so the cursor still advances.
                    if (duration == 0) {
                        continue;
                    }
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                    videoInfo.setVideoPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    videoInfo.setCreateTime(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
                    videoInfo.setVideoName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                    // Unlike the other columns, a missing ALBUM column throws
                    // IllegalArgumentException instead of giving index -1.
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                    videoInfo.setAlbum(album);
                    videoMedias.add(videoInfo);
                } while (cursor.isLast() ? false : cursor.moveToNext());

                LogUtil.e(TAG, "postVideoList videoMedias==" + videoMedias.size());
                postVideos(callback, videoMedias, count);
            } else {
                postVideos(callback, videoMedias, 0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Chooses the all-bucket or single-bucket selection; the single-bucket args copy indices 0 to
     * 4 of the given array, so it needs at least five entries. Parameters shadow the static
     * constants of the same names.
     */
    private Cursor query(final ContentResolver cr, final String bucketId, final String[] col, final boolean isAllImage, final String SELECTION_VIDEO_MIME_TYPE, final String[] SELECTION_ARGS_VIDEO_MIME_TYPE, final String order, final String SELECTION_ID) {
        try {
            return isAllImage ? ContentResolverQueryHook.query(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, col, SELECTION_VIDEO_MIME_TYPE, SELECTION_ARGS_VIDEO_MIME_TYPE, order)
                    :
                    ContentResolverQueryHook.query(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, col, SELECTION_ID, new String[]{bucketId, SELECTION_ARGS_VIDEO_MIME_TYPE[0], SELECTION_ARGS_VIDEO_MIME_TYPE[1], SELECTION_ARGS_VIDEO_MIME_TYPE[2], SELECTION_ARGS_VIDEO_MIME_TYPE[3], SELECTION_ARGS_VIDEO_MIME_TYPE[4]}, order);
        } catch (Throwable throwable) {
            // The hook declares Exception, so failures are rethrown unchecked instead of being
            // wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Builds Android 11 paging arguments; for example from = 1 gives offset 50 and limit 50, rows
     * 51 to 100 newest-modified first.
     */
    private Bundle pageArgs(String selection, String[] selectionArgs, int from) {
        Bundle queryArgs = new Bundle();
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, PAGE_LIMIT * from);
        queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, PAGE_LIMIT);
        return queryArgs;
    }

    /**
     * Returns 0 when the hook yields null; the cursor is closed whether or not getCount succeeds.
     */
    private int getTotalCount(final ContentResolver cr, final String bucketId, final String[] col, final boolean isAllImage) {
        try {
            int count = 0;
            Cursor totalCount = null;
            try {
                totalCount = isAllImage ? ContentResolverQueryHook.query(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, col, SELECTION_VIDEO_MIME_TYPE, SELECTION_ARGS_VIDEO_MIME_TYPE, MediaStore.Video.Media.DATE_MODIFIED + " desc")
                        :
                        ContentResolverQueryHook.query(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, col, SELECTION_ID, new String[]{bucketId, VIDEO_MPEG, VIDEO_MP4, VIDEO_MKV, VIDEO_WEBM, VIDEO_AVI}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                if (totalCount != null) {
                    count = totalCount.getCount();
                }
            } finally {
                if (totalCount != null) {
                    totalCount.close();
                }
            }
            return count;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Posts through AlbumExecutor so the callback runs on the UI thread with the same list
     * instance built by loadVideos.
     */
    private void postVideos(final IVideoTaskCallback callback, final LinkedList<VideoInfo> videoMedias, final int count) {
        AlbumExecutor.getInstance().runUI(new Runnable() {
            @Override
            public void run() {
                callback.postVideoList(videoMedias, count);
            }
        });
    }

    // Rethrows any throwable unchanged without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the throwable leaves as is; the RuntimeException return
        // type never returns and only lets callers write throw so the compiler sees the path end.
        throw (T) thrown;
    }
}
