/*
 * Builds the selector's album list. It queries the external files table for every image and video
 * mime type and groups the rows by bucket id. Each bucket becomes one album whose name and cover
 * come from its first stored row and whose count is the number of its rows. Albums whose cover
 * path contains a configured illegal album path are dropped. Every failure is caught, so query()
 * returns null on failure and otherwise a list that may be empty.
 */
package ctrip.base.ui.mediatools.selector.query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorAlbumInfo;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorLogUtil;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorMCDConfigUtil;
import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumQuery {
    public static List<CTMediaSelectorAlbumInfo> query() {
        Cursor cursor = null;
        List<CTMediaSelectorAlbumInfo> infoList = null;

        String[] mimeTypeArray = getMimeTypeArray();
        // buildMimeTypeSql is given the number of mime types, and mimeTypeArray is passed as the
        // selection args, so the two must stay the same length.
        String selection = QueryUtil.buildMimeTypeSql(mimeTypeArray.length);

        try {
            cursor = createCursor(
                    getQueryUri(),
                    getColumns(),
                    selection,
                    mimeTypeArray,
                    MediaStore.Images.Media.BUCKET_ID,
                    QueryUtil.getSortOrderSQL()
            );
            infoList = getAlbumInfoListFromCursor(cursor);
        } catch (Throwable th) {
            // Any Throwable is swallowed here, including one from the privacy hook or the parsing.
            // infoList then stays null, and null is what the caller receives.
            th.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    // Errors on close are ignored so that they cannot replace an already built
                    // result.
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        }

        return infoList;
    }

    private static List<CTMediaSelectorAlbumInfo> getAlbumInfoListFromCursor(Cursor cursor) {
        List<CTMediaSelectorAlbumInfo> infoList = new ArrayList<>();

        Map<String, CTMediaSelectorAlbumInfo> albumInfoMap = new LinkedHashMap<>();
        // A null cursor, which the privacy hook can return, or an empty cursor gives an empty list
        // rather than null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));

                // 按bucketId分装到Map中
                if (TextUtils.isEmpty(bucketId)) {
                    // continue inside a do-while jumps to the loop condition, so a row with no
                    // bucket id is skipped and the walk goes on to the next row.
                    continue;
                }

                CTMediaSelectorAlbumInfo albumInfo = albumInfoMap.get(bucketId);
                if (albumInfo == null) {
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String coverPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    albumInfo = new CTMediaSelectorAlbumInfo();
                    albumInfo.setId(bucketId);
                    albumInfo.setName(albumName);
                    // The first row of a bucket creates the album with count 1 and supplies its
                    // name and cover path.
                    albumInfo.setCount(1);
                    albumInfo.setCoverPath(coverPath);
                    // A filtered album is not stored. The bucket's next row is therefore treated
                    // as new again and tested with its own path, and only a stored album counts
                    // later rows.
                    if (!filterAlbum(coverPath, albumInfo)) {
                        albumInfoMap.put(bucketId, albumInfo);
                    }
                } else {
                    // Example: a stored bucket with three rows ends with count 3, which is 1 at
                    // creation and then +1 twice.
                    albumInfo.setCount(albumInfo.getCount() + 1);
                }
            } while (!cursor.isLast() && cursor.moveToNext());
        }

        // The LinkedHashMap keeps buckets in first-seen order, which follows the cursor's sort
        // order.
        Set<String> allKeys = albumInfoMap.keySet();
        for (String key : allKeys) {
            infoList.add(albumInfoMap.get(key));
        }

        return infoList;
    }

    private static String[] getColumns() {
        return new String[]{
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATA
        };
    }

    private static Uri getQueryUri() {
        return MediaStore.Files.getContentUri("external");
    }

    private static String[] getMimeTypeArray() {
        return QueryUtil.joinArray(
                ImageQuery.getImageMimeTypeArray(false),
                VideoQuery.getVideoMimeTypeArray()
        );
    }

    private static Cursor createCursor(Uri queryUri,
                                       String[] columns,
                                       String selection,
                                       String[] selectionArgs,
                                       String groupBy,
                                       String sortOrder) throws Exception {
        Cursor cursor;
        ContentResolver contentResolver = FoundationContextHolder.getContext().getContentResolver();

        // From Android R on, selection and sort go in a Bundle of SQL args. Older releases use the
        // string form through the privacy hook.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
            cursor = contentResolver.query(queryUri, columns, queryArgs, null);
        } else {
            // Appended after the mime-type clause, so on older releases a row must match a mime
            // type and also have a positive _size.
            selection += " and _size>0";
            cursor = AlbumQuery$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(
                    contentResolver, queryUri, columns, selection, selectionArgs, sortOrder);
        }
        return cursor;
    }

    /**
     * Returns true, after logging the album, when the cover path contains any configured illegal
     * album path. A null set or a null cover path keeps the album, and null entries in the set are
     * skipped. Example: the entry "/cache/" drops an album whose cover is "/sdcard/cache/a.jpg".
     */
    private static boolean filterAlbum(String imagePath, CTMediaSelectorAlbumInfo albumInfo) {
        Set<String> paths = CTMediaSelectorMCDConfigUtil.getIllegalAlbumsFromMCD();
        if (paths != null && imagePath != null) {
            for (String path : paths) {
                if (path != null && imagePath.contains(path)) {
                    CTMediaSelectorLogUtil.logFilterData(albumInfo);
                    return true;
                }
            }
        }
        return false;
    }
}
