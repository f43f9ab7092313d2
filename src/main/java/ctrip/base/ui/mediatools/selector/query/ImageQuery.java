/*
 * Queries the external image store and maps each row to a CTMediaSelectorImageInfo, overriding the
 * BaseQuery hooks for uri, columns, MIME types and row mapping. query answers the all-video album
 * at once with an empty, complete result; for any other album it passes its arguments unchanged to
 * BaseQuery. The MIME type list is rebuilt on every call from fixed types, HEIC on Android Q and
 * later, and extra types from CTMediaSelectorMCDConfigUtil. Rows with zero width, no path or a
 * .phoneShare path are still returned, but they are also logged as error data.
 */
package ctrip.base.ui.mediatools.selector.query;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorImageInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorLogUtil;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorMCDConfigUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

public class ImageQuery extends BaseQuery {
    private static final String IMAGE_HEIC = "image/heic";
    private static final String IMAGE_GIF = "image/gif";
    private static final String IMAGE_WEBP = "image/webp";
    private static final String IMAGE_PNG = "image/png";
    private static final String IMAGE_JPEG = "image/jpeg";
    private static final String IMAGE_JPG = "image/jpg";
    private static final String IMAGE_STAR = "image/*";

    public ImageQuery() {
    }

    @Override
    protected Uri getQueryUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public void query(int offset, int limit, String albumId,
                      Pair<Long, Long> dateRange, final OnMediaQueryResultCallback callback) {
        //当相册是all_video时，直接回调然后return
        if (isAllVideoAlbum(albumId)) {
            // The store is not queried for this album. The callback is called directly, so it must
            // not be null here.
            callback.onMediaQueryResult(true, new ArrayList<CTMediaSelectorMediaInfo>());
            return;
        }
        super.query(offset, limit, albumId, dateRange, callback);
    }

    @Override
    protected String[] getColumns() {
        return new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT
        };
    }

    @Override
    protected String[] getMimeTypeArray() {
        // GIF is left out for this query; getImageMimeTypeArray(true) adds it.
        return getImageMimeTypeArray(false);
    }

    /**
     * A set removes duplicates, such as a config type that repeats a built-in one, so each type
     * yields one placeholder. HashSet gives no fixed order to the resulting array.
     */
    public static String[] getImageMimeTypeArray(boolean supportGif) {
        Set<String> imageMimeTypeSet = new HashSet<>();
        imageMimeTypeSet.add(IMAGE_STAR);
        imageMimeTypeSet.add(IMAGE_JPEG);
        imageMimeTypeSet.add(IMAGE_PNG);
        imageMimeTypeSet.add(IMAGE_JPG);
        imageMimeTypeSet.add(IMAGE_WEBP);
        if (supportGif) {
            imageMimeTypeSet.add(IMAGE_GIF);
        }
        // HEIC is accepted only from Android Q onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageMimeTypeSet.add(IMAGE_HEIC);
        }

        // A null or empty list leaves the built-in set unchanged.
        List<String> other = CTMediaSelectorMCDConfigUtil.getOtherSupportImageMimeTypesFromMCD();
        if (other != null && other.size() > 0) {
            imageMimeTypeSet.addAll(other);
        }

        String[] res = new String[imageMimeTypeSet.size()];
        imageMimeTypeSet.toArray(res);
        return res;
    }

    @Override
    protected List<CTMediaSelectorMediaInfo> getMediaInfoListFromCursor(Cursor cursor) {

        List<CTMediaSelectorMediaInfo> res = new ArrayList<>();
        // A null or empty cursor yields an empty list, never null.
        if (cursor == null || !cursor.moveToFirst()) {
            return res;
        }

        // The loop walks every row from the first one. The isLast check ends it on the last row
        // before moveToNext is tried.
        do {
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            String type = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
            // Dates are read as strings so that timeStrTotimestamp13 can accept values in seconds
            // or in milliseconds. Each becomes 0 when it is missing or not numeric.
            String ct1 = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
            String ct = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
            int width = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH));
            int height = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT));

            long createTime = QueryUtil.timeStrTotimestamp13(ct1);
            long changeTime = QueryUtil.timeStrTotimestamp13(ct);
            final CTMediaSelectorImageInfo imageInfo = new CTMediaSelectorImageInfo();
            imageInfo.setId(id);
            imageInfo.setOriginalFilePath(path);
            imageInfo.setOriginalFileName(name);
            imageInfo.setMimeType(type);
            imageInfo.setCreationDate(createTime);
            imageInfo.setModificationDate(changeTime);
            imageInfo.setWidth(width);
            imageInfo.setHeight(height);
            res.add(imageInfo);

            // Suspect rows are logged but kept in the result. path.contains is only reached when
            // path is non-null, so this check cannot throw.
            if (width == 0 || path == null || path.contains(".phoneShare")) {
                CTMediaSelectorLogUtil.logErrorData(imageInfo);
            }

        } while (!cursor.isLast() && cursor.moveToNext());


        return res;
    }
}
