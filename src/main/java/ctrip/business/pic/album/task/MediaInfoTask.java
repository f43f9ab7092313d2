/*
 * Reads one page of images from the device media store, limited to the four JPEG, PNG, JPG and GIF
 * MIME types. For each image it reports the id, latitude, longitude and date taken, together with
 * the total number of matching images. getMediaInfoList first counts all matches, then queries a
 * single page with a limit and offset. getInfo builds MediaImageInfo objects from that page, and
 * postMedias hands the list to the callback through the UI executor. The page cursor is closed
 * after the list is built, which is fine because only the copied string values are posted.
 */
package ctrip.business.pic.album.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import ctrip.business.pic.album.core.AlbumExecutor;
import ctrip.business.pic.album.core.MediaImageInfo;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;

/**
 * 媒体Info获取任务，查询图片的ID、经纬度和拍摄时间
 * 可以根据分页获取指定分页信息
 */
public class MediaInfoTask extends MediaBaseTask {
    private static final String TAG = "MediaInfoTask";

    private static final String CONJUNCTION_SQL = "=? or";
    private static final String DESC = " desc";

    private static final String IMAGE_JPEG = "image/jpeg";
    private static final String IMAGE_PNG = "image/png";
    private static final String IMAGE_JPG = "image/jpg";
    private static final String IMAGE_GIF = "image/gif";

    /**
     * The four placeholders are matched in order by the four entries of
     * SELECTION_ARGS_IMAGE_MIME_TYPE, so changing one means changing the other.
     */
    private static final String SELECTION_IMAGE_MIME_TYPE = "mime_type=? or mime_type=? or mime_type=? or mime_type=?";

    private static final String[] SELECTION_ARGS_IMAGE_MIME_TYPE = {
            IMAGE_JPEG,
            IMAGE_PNG,
            IMAGE_JPG,
            IMAGE_GIF
    };

    /**
     * 分页大小
     */
    int PAGE_LIMIT = 50;

    public MediaInfoTask() {
    }

    /**
     * 分页查询图片信息
     * 返回查询的数据和包括全部的数量
     */
    public void getMediaInfoList(final Context context, final int page, final IMediaTaskCallback callback) {
        // A null context yields an empty list and a count of 0 without touching the resolver.
        final ArrayList<MediaImageInfo> result = new ArrayList<>();
        String[] columns = getColumns();
        if (context == null) {
            postMedias(result, 0, callback);
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // The total comes from a separate full query, so it counts every matching image, not
            // just the ones on this page.
            int totalCount = getTotalCount(resolver, columns);
            // From Android 11 the limit and offset go in query arguments; before that the limit
            // rides on the sort order. For page 2 this gives "LIMIT 100 , 50", meaning
            // rows 101 to 150 in sort order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaInfoTask.SELECTION_IMAGE_MIME_TYPE);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, SELECTION_ARGS_IMAGE_MIME_TYPE);
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, getSortTypeSQL(null));
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, PAGE_LIMIT);
                // page is zero-based: page 0 has offset 0 and holds the first 50 rows.
                queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, page * PAGE_LIMIT);
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, queryArgs, null);
            } else {
                String sortOrder = getSortTypeSQL(null) + " LIMIT " + page * PAGE_LIMIT + " , " + PAGE_LIMIT;
                cursor = query(resolver, columns, MediaInfoTask.SELECTION_IMAGE_MIME_TYPE, SELECTION_ARGS_IMAGE_MIME_TYPE, sortOrder);
            }
            getInfo(totalCount, result, cursor, callback);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Copies each row into a MediaImageInfo, skips any that result already contains, then posts
     * the list with totalCount. A null or empty cursor posts an empty list with count 0 instead,
     * so a page past the end reports 0 even when images exist.
     */
    private void getInfo(int totalCount, ArrayList<MediaImageInfo> result, Cursor cursor, IMediaTaskCallback callback) {
        LogUtil.d(TAG, "getInfo:");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                LogUtil.d(TAG, "getInfo:do");
                // 原始ID
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                //获取图片的纬度
                String latitude = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
                //获取图片的经度
                String longitude = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
                String datetaken = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                MediaImageInfo imageInfo = new MediaImageInfo();
                imageInfo.id = id;
                imageInfo.latitude = latitude;
                imageInfo.longitude = longitude;
                imageInfo.datetaken = datetaken;
                LogUtil.e(TAG, "getInfo imageId== " + id);
                LogUtil.e(TAG, "getInfo latitude== " + latitude);
                LogUtil.e(TAG, "getInfo longitude== " + longitude);
                LogUtil.e(TAG, "getInfo datetaken== " + datetaken);
                if (!result.contains(imageInfo)) {
                    LogUtil.d(TAG, "getInfo:result.contains");
                    result.add(imageInfo);
                }
                // Breaking on the last row ends the loop the same way that moveToNext returning
                // false would.
                if (cursor.isLast()) {
                    break;
                }
            } while (cursor.moveToNext());
            postMedias(result, totalCount, callback);
            LogUtil.d(TAG, "postMedias:totalCount=" + totalCount);
        } else {
            postMedias(result, 0, callback);
        }

    }

    /**
     * Used only on the pre-Android 11 path, where the sortOrder string carries the LIMIT clause
     * built by the caller.
     */
    private Cursor query(ContentResolver resolver, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        return resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, sortOrder);
    }

    /**
     * 获取查找图片需要查找的信息
     */
    private String[] getColumns() {
        String[] columns = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE,
                MediaStore.Images.Media.DATE_TAKEN,
        };
        return columns;
    }

    /**
     * 获取全部图片的数量
     */
    private int getTotalCount(ContentResolver resolver, String[] columns) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    MediaInfoTask.SELECTION_IMAGE_MIME_TYPE, SELECTION_ARGS_IMAGE_MIME_TYPE,
                    MediaStore.Images.Media.DATE_MODIFIED + DESC);
            if (cursor != null) {
                // Only the row count is used: the columns and the date-modified sort do not change
                // it, and a null cursor counts as 0.
                return cursor.getCount();
            } else {
                return 0;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }


    /**
     * The callback is called inside the runnable without a null check, so callers must pass a
     * non-null callback. result is handed over as is, not copied.
     */
    private void postMedias(final ArrayList<MediaImageInfo> result,
                            final int count,
                            final IMediaTaskCallback callback) {
        AlbumExecutor.getInstance().runUI(new Runnable() {
            @Override
            public void run() {
                callback.postMedia(result, count);
            }
        });
    }


}
