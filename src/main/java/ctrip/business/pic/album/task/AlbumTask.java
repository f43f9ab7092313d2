/*
 * Scans the device's media store for image or video albums and hands the resulting album list to a
 * callback. start runs two steps in order on the calling thread. buildAlbumInfo queries the files
 * table and fills mBucketMap with one AlbumInfo per bucket id. getAlbumList then copies those
 * albums into a list, puts a combined "all" album at the front and posts the list through
 * AlbumExecutor. Because mBucketMap and mDefaultAlbum are instance state that getAlbumList resets
 * and clears, a single instance should not run two scans at once.
 */
package ctrip.business.pic.album.task;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorMCDConfigUtil;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumExecutor;
import ctrip.business.pic.album.model.AlbumInfo;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.utils.AIbumInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * AlbumTask
 * <p>
 * 扫描相册
 */
public class AlbumTask extends MediaBaseTask {

    private static final String TAG = "AlbumTask";
    /**
     * 用于mBucketMap不存在时（相册信息不完整），赋默认相册名称。如: unknow1,unknow2...
     */
    private int mUnknownAlbumNumber = 1;

    /**
     * Bucket name given to an album whose bucket display name is empty.
     */
    private static final String UNKNOWN_ALBUM_NAME = "unknow";

    private static final String SELECTION_IMAGE_MIME_TYPE =
            MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?";

    private static final String SELECTION_IMAGE_MIME_TYPE_WITHOUT_GIF =
            MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?";

    private static final String SELECTION_ID =
            MediaStore.Images.Media.BUCKET_ID + "=? and ("
                    + MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=? )";

    private static final String SELECTION_ID_WITHOUT_GIF =
            MediaStore.Images.Media.BUCKET_ID + "=? and ("
                    + MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=? )";

    /**
     * Used on Android Q and later; the size check drops zero-byte entries, so empty placeholder
     * files never count toward an album.
     */
    private static final String SELECTION_FOR_SINGLE_MEDIA_TYPE_29 =
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND "
                    + MediaStore.Files.FileColumns.SIZE + ">0";

    private static final String[] SELECTION_ARGS_IMAGE_MIME_TYPE = {
            "image/jpeg", "image/png", "image/jpg", "image/gif"
    };

    private static final String[] SELECTION_ARGS_IMAGE_MIME_TYPE_WITHOUT_GIF = {
            "image/jpeg", "image/png", "image/jpg"
    };

    /**
     * Wraps the MediaStore media type as the single selection argument, e.g. MEDIA_TYPE_IMAGE (1)
     * becomes {"1"} and MEDIA_TYPE_VIDEO (3) becomes {"3"}.
     */
    private static String[] getSelectionArgsForSingleMediaType(int mediaType) {
        return new String[]{String.valueOf(mediaType)};
    }

    /**
     * 相册信息
     */
    private Map<String, AlbumInfo> mBucketMap = new LinkedHashMap<String, AlbumInfo>();

    /**
     * Q上查询要用到的Uri(统一)
     */
    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");

    /**
     * Q上面的查询
     */
    private static final String[] PROJECTION_29 = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE
    };

    /**
     * 默认相册信息
     */
    private AlbumInfo mDefaultAlbum = null;

    /**
     * The default album is created once and reused by every later scan; getAlbumList resets its
     * count and name each time.
     */
    public AlbumTask() {
        mDefaultAlbum = AlbumInfo.createDefaultAlbum();
    }


    /**
     * The order matters: getAlbumList reads the mBucketMap that buildAlbumInfo fills, then clears
     * it.
     */
    public void start(final AlbumConfig config, final Context context, boolean isVideo, IAlbumTaskCallback callback) {
        //扫描相册
        buildAlbumInfo(config, context, isVideo);
        //获取结果
        getAlbumList(config, context, callback, isVideo);
    }

    /**
     * 扫描本地存储相册
     */
    private void buildAlbumInfo(final AlbumConfig config, final Context context, boolean isVideo) {
        Cursor imageCursor = null;
        String[] selectionArgs;

        // The same media type argument feeds both the pre-Q grouped query and the Q per-file
        // query.
        if (isVideo) {
            selectionArgs = getSelectionArgsForSingleMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        } else {
            selectionArgs = getSelectionArgsForSingleMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }

        // Alias for the COUNT(*) column, so the pre-Q branch can read each bucket's count by name.
        final String countField = "count";
        final String[] IMAGE_PROJECTION_UNDER_29 = {
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                String.format("COUNT(*) as %s", countField)
        };

        // With no context, nothing is scanned, but start still calls getAlbumList, so the callback
        // receives an empty list.
        if (context == null) {
            Map<String, String> loadMap = new HashMap<>();
            loadMap.put("error", "get album list context is null");
            UBTLogUtil.logDevTrace("o_album_task_error", loadMap);
            return;
        }
        final long sT = System.currentTimeMillis();
        try {
            ContentResolver cr = context.getContentResolver();
            // Filled only on Q and later, where rows are not grouped, and maps each bucket id to
            // its number of files.
            Map<String/* id */, Long/* count */> buckIdToCountMap_29 = new HashMap<String, Long>();
            //Q以下按相册分组计数查询，Q上面逐条查询后计数
            if (AIbumInfoUtil.beforeAndroidQ()) {
                // The selection closes the parenthesis the query builder wraps it in and adds a
                // GROUP BY, so the final clause reads "(media_type=? and _size>0) GROUP BY
                // (bucket_id)". The result is one row per bucket, with COUNT(*) as its size.
                imageCursor = AlbumTaskContentResolverHook.query(cr,
                        QUERY_URI,
                        IMAGE_PROJECTION_UNDER_29,
                        MediaStore.Files.FileColumns.MEDIA_TYPE + "=? and " + MediaStore.MediaColumns.SIZE
                                + ">0) GROUP BY (" + MediaStore.Images.ImageColumns.BUCKET_ID,
                        selectionArgs,
                        getSortTypeSQL(config));
            } else {
                // Returns one row per file, so counting has to be done on the client.
                imageCursor = AlbumTaskContentResolverHook.query(cr,
                        QUERY_URI,
                        PROJECTION_29,
                        SELECTION_FOR_SINGLE_MEDIA_TYPE_29,
                        selectionArgs,
                        getSortTypeSQL(config));
                if (imageCursor != null) {
                    // First pass over the cursor, for counting only; e.g. three rows with bucket
                    // id "b1" leave "b1" mapped to 3.
                    while (imageCursor.moveToNext()) {
                        String buckId = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                        Long cnt = buckIdToCountMap_29.get(buckId);
                        if (cnt == null) {
                            cnt = (long) 1;
                        } else {
                            cnt++;
                        }
                        buckIdToCountMap_29.put(buckId, cnt);
                    }
                }

            }
            // moveToFirst rewinds the cursor after the Q counting pass has run it to the end;
            // without it the album loop would see no rows.
            if (imageCursor != null && imageCursor.moveToFirst()) {
                do {
                    final long sT2 = System.currentTimeMillis();
                    LogUtil.e(TAG, "相册Cursor遍历");
                    int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                    String bucketId = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                    // Inside do-while, continue jumps to the moveToNext condition, so rows with no
                    // bucket id are skipped without stalling.
                    if (TextUtils.isEmpty(bucketId)) {
                        continue;
                    }
                    String bucketName = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    String allPath = null, coverPath = null;
                    Uri uri = null;
                    Long count = null;
                    //q上面遍历查询
                    if (!AIbumInfoUtil.beforeAndroidQ()) {
                        uri = getUri(imageCursor, isVideo);
                        count = buckIdToCountMap_29.get(bucketId);
                        try {
                            coverPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        } catch (Exception e) {
                            coverPath = null;
                        }
                    } else {
                        // Before Q the grouped row carries the count and one DATA path for the
                        // bucket; coverPath stays null there, so filterAlbum never drops an album
                        // on this branch.
                        count = imageCursor.getLong(imageCursor.getColumnIndex(countField));
                        allPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    }
                    AlbumInfo model = null;
                    LogUtil.e(TAG, "相册model赋值 name==" + bucketName);
                    LogUtil.e(TAG, "相册model赋值 count==" + count);
                    LogUtil.e(TAG, "相册model赋值 buckId==" + bucketId);
                    // Returns the album already stored for this bucket id if there is one, so
                    // later rows of the same bucket on Q add their image to the same album.
                    model = buildAlbumInfo(bucketName, bucketId);
                    // An empty bucket name is shown as a single space rather than empty text.
                    model.displayName = TextUtils.isEmpty(bucketName) ? " " : bucketName;
                    model.id = id;
                    if (count != null) {
                        model.mCount = count;
                    }
                    // Keeps only the folder, e.g. "/sdcard/DCIM/Camera/a.jpg" becomes
                    // "/sdcard/DCIM/Camera". On Q allPath is never set, so path is "".
                    String path = allPath != null && allPath.contains("/") ? allPath.substring(0, allPath.lastIndexOf("/")) : "";
                    model.path = path;

                    // The uri is set only once, so the album keeps the uri of its first row in the
                    // configured sort order.
                    if (model.uri == null) {
                        model.uri = uri != null ? uri.toString() : null;
                    }

                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.allPath = allPath;
                    imageInfo.uri = uri != null ? uri.toString() : null;
                    model.images.add(imageInfo);
                    //过滤配置中的非法相册，同一相册只添加一次
                    if (!filterAlbum(coverPath, model) && mBucketMap.get(bucketId) == null) {
                        mBucketMap.put(bucketId, model);
                    }
                    LogUtil.d(TAG, " build one album info time: " + (System.currentTimeMillis() - sT2));
                } while (imageCursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure ends the scan early; albums stored before it stay in mBucketMap and are
            // still posted by getAlbumList.
            e.printStackTrace();
        } finally {
            LogUtil.d(TAG, " build album info time: " + (System.currentTimeMillis() - sT));
            if (imageCursor != null) {
                imageCursor.close();
            }
        }
    }


    /**
     * 汇总相册结果，并在首位添加包含全部数量的默认相册
     *
     * @param callback 回调接口
     */
    private void getAlbumList(final AlbumConfig config, Context context, final IAlbumTaskCallback callback, boolean isVideo) {
        // The default album is reused across scans, so its total must be reset before summing.
        mDefaultAlbum.mCount = 0;
        if (isVideo) {
            mDefaultAlbum.displayName = MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getAllVideoData());
        } else {
            mDefaultAlbum.displayName = MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getAllPicData());
        }

        final LinkedList<AlbumInfo> albums = new LinkedList<AlbumInfo>();
        // 添加相册信息
        if (mBucketMap == null) {
            postAlbums(callback, albums);
            return;
        }
        LogUtil.e(TAG, "getAlbumList mBucketMap== " + mBucketMap.size());
        // mBucketMap is a LinkedHashMap, so the albums keep the order of the cursor's sort; the
        // default count is the sum, e.g. buckets of 3 and 5 give 8.
        for (Map.Entry<String, AlbumInfo> entry : mBucketMap.entrySet()) {
            albums.add(entry.getValue());
            mDefaultAlbum.mCount += entry.getValue().mCount;
        }
        // The "all" album is added only when at least one album exists. It shares the first
        // album's image list, so it shows that album's cover.
        if (albums != null && albums.size() > 0 && albums.get(0) != null) {
            mDefaultAlbum.images = albums.get(0).images;
            albums.add(0, mDefaultAlbum);
        }
        postAlbums(callback, albums);
        // Cleared after the list is built, so the posted albums remain while the next scan starts
        // from an empty map.
        clear();
    }


    private void postAlbums(final IAlbumTaskCallback callback, final LinkedList<AlbumInfo> result) {
        // The callback is invoked through AlbumExecutor's runUI, not on the scanning thread.
        AlbumExecutor.getInstance().runUI(new Runnable() {

            @Override
            public void run() {
                callback.postAlbumList(result);
            }

        });
    }

    /**
     * 生成相册
     *
     * @param bucketName
     * @param buckId
     * @return
     * @desc if there is no album with the same buckId, create new AlbumInfo
     */
    private AlbumInfo buildAlbumInfo(String bucketName, String buckId) {
        // An empty bucket id skips the lookup and always yields a new album.
        AlbumInfo album = !TextUtils.isEmpty(buckId) ? mBucketMap.get(buckId) : null;
        if (album == null) {
            album = new AlbumInfo();

            // set default id, bucket display name if possible
            if (!TextUtils.isEmpty(buckId)) {
                album.mBucketId = buckId;
            } else {
                // Buckets without an id get a numeric id from the running counter.
                album.mBucketId = String.valueOf(mUnknownAlbumNumber);
                mUnknownAlbumNumber++;
            }
            if (!TextUtils.isEmpty(bucketName)) {
                album.mBucketName = bucketName;
            } else {
                album.mBucketName = UNKNOWN_ALBUM_NAME;

                mUnknownAlbumNumber++;
            }

            LogUtil.e(TAG, "buildAlbumInfo album.images==" + album.images.size());
            // append to list
            if (album.images.size() > 0) {
                mBucketMap.put(buckId, album);
            }
        }
        return album;
    }

    private void clear() {
        if (mBucketMap != null) {
            mBucketMap.clear();
        }
    }

    /**
     * Reads the _id column, which has the same name in the image and video tables, and appends it
     * to the matching external content uri; e.g. id 42 for an image gives the images uri ending in
     * "/42".
     */
    private Uri getUri(Cursor cursor, boolean isVideo) {
        long fileId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        Uri fileUri;
        if (isVideo) {
            fileUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            return ContentUris.withAppendedId(fileUri, fileId);
        } else {
            fileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return ContentUris.withAppendedId(fileUri, fileId);
        }
    }

    /**
     * 过滤该相册
     * @param coverPath
     * @return true 过滤 false 不过滤
     */
    private static boolean filterAlbum(String coverPath, AlbumInfo model) {
        // Matching is by substring, so a configured entry such as a folder name drops any album
        // whose path contains it. A null set or null path keeps the album.
        boolean filter = false;
        Set<String> illegalAlbums = CTMediaSelectorMCDConfigUtil.getIllegalAlbumsFromMCD();
        if (illegalAlbums != null && coverPath != null) {
            for (String item : illegalAlbums) {
                if (item != null && coverPath.contains(item)) {
                    logFilterData(coverPath, model);
                    filter = true;
                    break;
                }
            }
        }
        return filter;
    }
    private static void logFilterData(String coverPath, AlbumInfo model) {
        // Reporting of filtered albums is switched on or off by configuration; the filtering
        // itself happens either way.
        if (!CTMediaSelectorMCDConfigUtil.logErrorData()) return;
        Map<String, String> filterData = new HashMap<>();
        try {
            if (model != null) {
                String album = "displayName=" + model.displayName + ",coverPath=" + coverPath;
                filterData.put("itemDataStr", album);
            }
        } catch (Exception e) {
        }
        filterData.put("dateType", "Album");
        UBTLogUtil.logDevTrace("o_asset_select_filter", filterData);
    }
}
