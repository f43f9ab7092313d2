/*
 * Loads one page of images from the device's MediaStore for an album bucket and hands the list,
 * with a total count, to a callback on the UI thread. load first rebuilds the static MIME-type
 * selection and its arguments and refills the thumbnail map. buildAlbumList then counts the
 * matching rows, queries one page of PAGE_LIMIT rows, and lets addItem turn each row into an
 * ImageInfo. Bucket id "0" means all images with no bucket filter. getFirstImageBucketId reads the
 * same static selection fields, so it sees the types from the last load, or the four defaults
 * before any load.
 */
package ctrip.business.pic.album.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumExecutor;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description : 获取图片媒体文件的工具类
 */
public class ImageTask extends MediaBaseTask {
    private static final String TAG = "ImageTask";
    private static final String CONJUNCTION_SQL = "=? or";
    private static final String DESC = " desc";
    private static final String IMAGE_JPEG = "image/jpeg";
    private static final String IMAGE_PNG = "image/png";
    private static final String IMAGE_JPG = "image/jpg";
    private static final String IMAGE_GIF = "image/gif";
    private static final String IMAGE_STAR = "image/*";
    private static final String IMAGE_WEBP = "image/webp";
    private static final String IMAGE_HEIC = "image/heic";
    /**
     * Selection with one "mime_type=?" per entry of selectionArgsImageMimeTypeArray, so its
     * placeholder count must equal that array's length. It is static, so every instance sees
     * whatever the most recent load wrote.
     */
    private static String selectionImageMimeTypeSql =
            "mime_type=? or mime_type=? or mime_type=? or mime_type=?";
    private static final String IMAGE_TYPE_SQL = "mime_type=? or";
    /**
     * Selection for a single bucket: the first ? takes the bucket id and the rest take the MIME
     * types. load rebuilds it whenever the type list changes.
     */
    private static String SELECTION_ID =
            "bucket_id=? and (" + selectionImageMimeTypeSql + " )";

    /**
     * Default arguments, used only until load replaces them with the result of getTypeArray.
     */
    private static String[] selectionArgsImageMimeTypeArray =
            new String[]{
                    IMAGE_JPEG,
                    IMAGE_PNG,
                    IMAGE_JPG,
                    IMAGE_GIF
            };

    /**
     * Rows per page; page n starts at offset n * 50.
     */
    int PAGE_LIMIT = 50;
    /**
     * Maps an image _ID, as a string, to its mini thumbnail path. queryThumbnails fills it and
     * clear empties it in place once a page has been posted.
     */
    private Map<String, String> mThumbnailMap = new HashMap<>();

    /**
     * Builds the MIME types the queries accept: five fixed types, GIF only when config allows it,
     * HEIC from Android Q on, plus any extra types from remote config. The set drops duplicates,
     * so a remote type already listed adds nothing. Array order follows the HashSet, which is
     * harmless because the placeholders are built only from the array's length.
     */
    private String[] getTypeArray(AlbumConfig config) {
        Set<String> typeSet = new HashSet<>();
        typeSet.add(IMAGE_JPEG);
        typeSet.add(IMAGE_PNG);
        typeSet.add(IMAGE_JPG);
        typeSet.add(IMAGE_STAR);
        typeSet.add(IMAGE_WEBP);
        if (config != null && config.isShowGif()) {
            typeSet.add(IMAGE_GIF);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            typeSet.add(IMAGE_HEIC);
        }
        List<String> otherSupportImageMimeTypes = getOtherSupportImageMimeTypesFromMCD();
        if (otherSupportImageMimeTypes != null) {
            typeSet.addAll(otherSupportImageMimeTypes);
        }
        String[] typeArray = new String[typeSet.size()];
        typeSet.toArray(typeArray);
        return typeArray;
    }


    /**
     * The steps must run in this order: the type array is set before its SQL is built from its
     * length, and both are set before SELECTION_ID and the queries read them. Everything runs on
     * the calling thread; only the final callback is posted to the UI thread. Example: pageNum 2
     * with bucketId 5 queries bucket "5" from offset 100.
     */
    public void load(AlbumConfig config, final Context context, final int pageNum, final int bucketId, final IImageTaskCallback callback) {
        selectionArgsImageMimeTypeArray = getTypeArray(config);
        selectionImageMimeTypeSql = getMimeTypeSql(selectionArgsImageMimeTypeArray.length);
        SELECTION_ID =
                "bucket_id=? and (" + selectionImageMimeTypeSql + " )";
        final String bId = String.valueOf(bucketId);
        // queryThumbnails fills this same field in place and returns it, so the assignment keeps
        // the same map object.
        mThumbnailMap = queryThumbnails(context);
        buildAlbumList(config, context, bId, pageNum, callback);
    }

    /**
     * Joins length placeholders with "or". For length 3 it yields " mime_type=? or mime_type=? or
     * mime_type=?"; for length 1 the loop adds nothing and a single placeholder is returned.
     */
    private String getMimeTypeSql(int length) {
        String mimeSql = " ";
        for (int i = 0; i < length - 1; i++) {
            mimeSql += IMAGE_TYPE_SQL + " ";
        }
        return mimeSql + "mime_type=?";
    }


    /**
     * Reads IMAGE_ID and DATA of each mini thumbnail on external storage into mThumbnailMap and
     * returns that map. Any exception is printed, and entries added before it stay in the map. The
     * cursor is closed in finally.
     */
    private Map<String, String> queryThumbnails(Context context) {
        Cursor cursor = null;
        String[] thumbnailColumns = {
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA
        };
        try {
            cursor = MediaStore.Images.Thumbnails.queryMiniThumbnails(
                    context.getContentResolver(),
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Thumbnails.MINI_KIND, thumbnailColumns);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The isLast check ends the walk after the final row. A row with a null id or
                    // path is still stored, since HashMap accepts null keys and values.
                    do {
                        String imageId = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                        String imagePath = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                        LogUtil.e(TAG, "queryThumbnails imageId== " + imageId);
                        LogUtil.e(TAG, "queryThumbnails imagePath== " + imagePath);
                        mThumbnailMap.put(imageId, imagePath);
                        LogUtil.e(TAG, "queryThumbnails mThumbnailMap== " + mThumbnailMap.size());
                    } while (!cursor.isLast() && cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mThumbnailMap;
    }

    /**
     * 查询媒体文件
     */
    private ArrayList<ImageInfo> buildAlbumList(AlbumConfig config, Context context, String bucketId, int pageNum, IImageTaskCallback callback) {
        // Prefers the application context and falls back to the caller's. With neither, it posts
        // an empty list with count 0 and logs the error. The returned list is the same object
        // handed to the callback; load ignores the return value.
        LogUtil.e(TAG, "buildAlbumList bucketId== " + bucketId);
        ArrayList<ImageInfo> result = new ArrayList<ImageInfo>();
        String[] columns = getColumns();
        int mediaCount = 0;
        Context application = FoundationContextHolder.getApplication();
        if (application == null) {
            application = context;
        }

        if (application == null) {
            postMedias(result, mediaCount, callback);
            logTaskError(null, "context is null");
            return result;
        }
        ContentResolver contentResolver = application.getContentResolver();
        Cursor cursor = null;
        try {
            //判断是否是第一相册，媒体全部目录
            boolean isDefaultAlbum = "0".equals(bucketId);
            // The total comes from a separate unpaged query, so the callback can report how many
            // items exist beyond this page.
            mediaCount = getTotalCount(contentResolver, bucketId, columns, isDefaultAlbum);
            LogUtil.e(TAG, "buildAlbumList isDefaultAlbum== " + isDefaultAlbum);
            String selectSQL = selectionImageMimeTypeSql;
            String[] sqlValueArray = selectionArgsImageMimeTypeArray;
            String orderType = getSortTypeSQL(config);
            // Offset is pageNum * PAGE_LIMIT: page 0 reads rows 0–49 and page 1 reads rows 50–99.
            cursor = query(contentResolver, bucketId, columns, isDefaultAlbum, selectSQL, sqlValueArray, orderType, SELECTION_ID, PAGE_LIMIT, pageNum * PAGE_LIMIT);
            addItem(config, bucketId, mThumbnailMap, mediaCount, result, cursor, callback);
        } catch (Exception e) {
            // On failure, the partly filled list goes to the callback with the count obtained so
            // far, or 0 if counting itself failed.
            logTaskError(e, "");
            postMedias(result, mediaCount, callback);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Walks each cursor row and turns it into an ImageInfo unless the callback filters its path,
     * then posts the list with allCount. A null or empty cursor posts an empty list with count 0
     * and logs which of the two cases occurred. The thumbnail map is cleared at the end in both
     * cases.
     */
    private void addItem(AlbumConfig config, String bucketId, Map<String, String> thumbnailMap, int allCount, ArrayList<ImageInfo> result, Cursor cursor, IImageTaskCallback callback) {
        LogUtil.d(TAG, "addItem:");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                LogUtil.d(TAG, "addItem:do");
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                // In a do-while, continue jumps to the loop condition, so a filtered row still
                // advances the cursor.
                if (callback != null && callback.needFilter(path)) {
                    // 此图片需要过滤
                    LogUtil.d(TAG, "path:" + path + " has been filter");
                    logFilterErro("needFilter " + path);
                    continue;
                }

                // _ID is read twice: as an int for ImageInfo.id and as a string, because the
                // thumbnail map is keyed by string ids.
                int id = cursor
                        .getInt(cursor
                                .getColumnIndex(MediaStore.Images.Media._ID));
                String imageId = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Images.Media._ID));
                String name = null;
                String mine = null;
                String dateAdded = null;
                String dateModified = null;
                String dateTaken = null;

                try {
                    name = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    mine = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                    dateAdded = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    dateModified = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                    dateTaken = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                } catch (Exception e) {
                    // fields after the first failing column stay null
                }

                // Parent folder when the file exists, otherwise the full path; see getSubPath.
                String dir = getSubPath(path);

                ImageInfo imageInfo = new ImageInfo();
                imageInfo.id = id;
                imageInfo.path = dir;
                imageInfo.allPath = path;
                imageInfo.imageType = mine;
                LogUtil.e(TAG, "addItem imageId== " + imageId);
                LogUtil.e(TAG, "addItem _id== " + id);
                LogUtil.e(TAG, "addItem map== " + thumbnailMap.size());
                LogUtil.e(TAG, "addItem map.get(imageId)== " + thumbnailMap.get(imageId));
                LogUtil.e(TAG, "addItem map.get(_id)== " + thumbnailMap.get(id));
                // Null when the image has no mini thumbnail in the map.
                imageInfo.thumbPath = thumbnailMap.get(imageId);
                LogUtil.e(TAG, "addItem imageInfo.thumbPath== " + imageInfo.thumbPath);
                // MediaStore dates shorter than 13 digits are scaled to milliseconds, and a null
                // column becomes 0; for example "42" becomes 42000.
                imageInfo.createTime = timeStrTotimestamp13(dateAdded);
                imageInfo.modifiedTime = timeStrTotimestamp13(dateModified);
                imageInfo.dateTakenTime = timeStrTotimestamp13(dateTaken);
                imageInfo.albumId = bucketId;
                imageInfo.displayName = name;

                //业务层处理
                if (config != null) {
                    // Runs before the duplicate check below, on the same object that is then
                    // added.
                    config.transCheckedImageInfo(imageInfo);
                }

                // 去重
                if (!result.contains(imageInfo)) {
                    // contains uses ImageInfo.equals. An item equal to one already in this page is
                    // dropped and logged instead of added.
                    LogUtil.d(TAG, "addItem:result.contains");
                    result.add(imageInfo);
                } else {
                    logFilterErro(" uncontains " + path);
                }

                if (IMAGE_STAR.equals(mine)) {
                    logSpecialType(path, mine);
                }
            } while (!cursor.isLast() && cursor.moveToNext());
            // Posted once, after the last row, with the unpaged total rather than this page's
            // size.
            postMedias(result, allCount, callback);
            LogUtil.d(TAG, "postMedias:allCount" + allCount);
        } else {
            postMedias(result, 0, callback);
            String msg = "moveToFirstisfalse";
            if (cursor == null) {
                msg = "cursorisnull";
            }
            logFilterErro(msg + " bucketId : " + bucketId);
        }
        // Runs after the items already hold their own thumbPath values, so emptying the map does
        // not change the posted list.
        clear();
    }

    /**
     * Returns the parent folder of an existing file, or the path itself when the file is missing
     * or has no parent, logging both cases; a null path yields an empty string. Example: an
     * existing "/a/b/c.jpg" gives "/a/b", and a missing one gives "/a/b/c.jpg".
     */
    private String getSubPath(String path) {
        if (path == null) {
            return "";
        }
        if (!path.contains("/")) {
            Map<String, String> extMap = new HashMap<>();
            extMap.put("path", path);
            extMap.put("separator", java.io.File.separator);
            UBTLogUtil.logDevTrace("pic_album_image_path_contains", extMap);
        }
        java.io.File file = new java.io.File(path);
        String dir = null;
        // File.exists hits the file system once for each row.
        if (file.exists()) {
            dir = file.getParent();
        }
        if (TextUtils.isEmpty(dir)) {
            Map<String, String> extMap = new HashMap<>();
            extMap.put("path", path);
            extMap.put("subPath", path);
            extMap.put("separator", java.io.File.separator);
            UBTLogUtil.logDevTrace("pic_album_image_subpath_empty", extMap);
            dir = path;
        }
        return dir;
    }


    /**
     * Hands the list and count to the callback through AlbumExecutor.runUI. The list is passed by
     * reference, so the callback sees it as it is when the runnable runs.
     */
    private void postMedias(final ArrayList<ImageInfo> result, final int allCount, final IImageTaskCallback callback) {
        AlbumExecutor.getInstance().runUI(new Runnable() {
            @Override
            public void run() {
                callback.postMedia(result, allCount);
            }
        });
    }

    /**
     * Builds and runs one paged image query. The selection is the MIME-type clause, then one "NOT
     * LIKE ?" per filtered path, and for a bucket a leading bucket_id=?. Arguments follow the same
     * order: bucket id, MIME types, path patterns. From Android R on, paging goes through the
     * query Bundle; before that, it is appended to the sort order and the query runs through
     * ImageTaskQueryHook.
     */
    private Cursor query(ContentResolver contentResolver, String bucketId, String[] columns, boolean isDefaultAlbum, String selectSQL, String[] sqlValueArray, String orderType, String selectionId, int limit, int offset) {
        try {
            Cursor cursor;
            String selection = null;

            if (selectSQL != null) {
                selection = " (" + selectSQL + " ) ";
            }
            String[] filterPath = getFilterPathArgs();
            // Example: two filtered paths add two NOT LIKE clauses and two pattern arguments,
            // keeping placeholders and arguments aligned.
            if (filterPath != null && filterPath.length > 0) {
                for (String ignored : filterPath) {
                    selection = selection + " and " + MediaStore.Images.Media.DATA + " NOT LIKE ? ";
                }
                sqlValueArray = joinArray(sqlValueArray, filterPath);
            }

            // The bucket id goes first because bucket_id=? is the first placeholder in
            // selectionBucketId.
            String[] selectionArgs = joinArray(bucketId, sqlValueArray);
            String selectionBucketId = MediaStore.Images.Media.BUCKET_ID + "=? and " + selection;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, orderType);
                // All-images query: the selection has no bucket clause, so the arguments without
                // the bucket id are used.
                if (isDefaultAlbum) {
                    if (selectSQL != null) {
                        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, sqlValueArray);
                    }
                    cursor = contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                            queryArgs, null);
                } else {
                    // selectionId only decides whether a selection is set; the text actually sent
                    // is selectionBucketId.
                    if (selectionId != null) {
                        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION,
                                selectionBucketId);
                        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                                selectionArgs);
                    }
                    cursor = contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                            queryArgs, null);
                }
            } else {
                // Example: offset 50 and limit 50 with "date_modified desc" give "date_modified
                // desc LIMIT 50 , 50".
                orderType += " LIMIT " + offset + " , " + limit;
                if (isDefaultAlbum) {
                    cursor = ImageTaskQueryHook.queryContentResolver(contentResolver,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection,
                            sqlValueArray, orderType);
                } else {
                    cursor = ImageTaskQueryHook.queryContentResolver(contentResolver,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selectionBucketId,
                            selectionArgs, orderType);
                }
            }
            return cursor;
        } catch (Throwable e) {
            // the query hook declares a checked exception; pass it on unchanged
            throw sneakyThrow(e);
        }
    }

    /**
     * Columns shared by the page, count and first-bucket queries.
     */
    private String[] getColumns() {
        return new String[]{
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DISPLAY_NAME
        };
    }

    /**
     * Counts matching images with an unpaged query through ImageTaskQueryHook, using the static
     * MIME selection; for a bucket it uses SELECTION_ID with the bucket id prepended. No path
     * filters are applied, so the count can include rows the page query excludes. A null cursor
     * gives 0, and any throwable is rethrown unchecked to the catch in buildAlbumList.
     */
    private int getTotalCount(ContentResolver contentResolver, String bucketId, String[] columns, boolean isDefaultAlbum) {
        try {
            Cursor cursor = null;
            int mediaCount = 0;
            try {
                if (isDefaultAlbum) {
                    cursor = ImageTaskQueryHook.queryContentResolver(contentResolver,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                            selectionImageMimeTypeSql, selectionArgsImageMimeTypeArray, MediaStore.Images.Media.DATE_MODIFIED + DESC);
                } else {
                    cursor = ImageTaskQueryHook.queryContentResolver(contentResolver,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, SELECTION_ID,
                            joinArray(bucketId, selectionArgsImageMimeTypeArray),
                            MediaStore.Images.Media.DATE_MODIFIED + DESC);
                }
                if (cursor != null) {
                    mediaCount = cursor.getCount();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return mediaCount;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    private void clear() {
        if (mThumbnailMap != null) {
            mThumbnailMap.clear();
        }
    }


    /**
     * Returns a new array with sArray's items followed by tArray's, leaving both inputs unchanged;
     * a null input throws NullPointerException.
     */
    static String[] joinArray(String[] sArray, String[] tArray) {
        String[] selectionArgs = new String[sArray.length + tArray.length];
        System.arraycopy(sArray, 0, selectionArgs, 0, sArray.length);
        System.arraycopy(tArray, 0, selectionArgs, sArray.length,
                tArray.length);
        return selectionArgs;
    }

    /**
     * Same as above with a single leading item; for example, "7" and [a, b] give ["7", a, b].
     */
    static String[] joinArray(String head, String[] tArray) {
        String[] sArray = new String[]{head};
        String[] selectionArgs = new String[sArray.length + tArray.length];
        System.arraycopy(sArray, 0, selectionArgs, 0, sArray.length);
        System.arraycopy(tArray, 0, selectionArgs, sArray.length, tArray.length);
        return selectionArgs;
    }


    /**
     * Returns the bucket id of the first image across all buckets under the configured sort order,
     * by querying as the default album with limit 1 and offset 0. It returns null when there is no
     * row. It catches nothing, so query errors reach the caller.
     */
    public String getFirstImageBucketId(AlbumConfig config, Context context) {
        String bucketId = null;
        String[] columns = getColumns();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            String selectSQL = selectionImageMimeTypeSql;
            String[] sqlValueArray = selectionArgsImageMimeTypeArray;
            String orderType = getSortTypeSQL(config);
            cursor = query(contentResolver, "0", columns, true, selectSQL, sqlValueArray, orderType, SELECTION_ID, 1, 0);
            if (cursor != null && cursor.moveToFirst()) {
                // One row is expected because of the limit; if more come back, the loop keeps the
                // last bucket id it reads.
                do {
                    bucketId = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                } while (!cursor.isLast() && cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bucketId;
    }

    private void logFilterErro(String msg) {
        Map<String, String> extMap = new HashMap<>();
        extMap.put("task_msg", msg);
        UBTLogUtil.logDevTrace("o_mediatask_filter_erro", extMap);
    }

    private void logSpecialType(String path, String mine) {
        Map<String, String> extMap = new HashMap<>();
        extMap.put("filePath", path);
        extMap.put("fileType", mine);
        UBTLogUtil.logDevTrace("o_mediatask_special_types", extMap);
    }

    /**
     * Sends a dev trace with the message and, when a throwable is given, its stack trace and
     * toString.
     */
    static void logTaskError(Throwable e, String append) {
        Map<String, String> extMap = new HashMap<>();
        if (e != null) {
            extMap.put("throwableStackTrace", ThreadUtils.getStackTraceString(e.getStackTrace()));
            extMap.put("throwable_toString", e.toString());
        }
        extMap.put("errorMsg", append);
        UBTLogUtil.logDevTrace("o_img_task_error", extMap);
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
