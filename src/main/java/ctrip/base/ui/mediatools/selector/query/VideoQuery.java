/*
 * Queries the external video store and maps each row to a CTMediaSelectorVideoInfo, overriding the
 * BaseQuery hooks for uri, columns, MIME types and row mapping. The all-video album is treated as
 * having no album filter. The MIME types come from a fixed list of five, which is also exposed
 * statically so CountQuery counts videos with the same filter. A duration the store reports as
 * zero or less may be replaced by one read from the file, depending on config.
 */
package ctrip.base.ui.mediatools.selector.query;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorVideoInfo;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class VideoQuery extends BaseQuery {
    private static final String VIDEO_MKV = "video/x-matroska";
    private static final String VIDEO_WEBM = "video/webm";
    private static final String VIDEO_MP4 = "video/mp4";
    private static final String VIDEO_AVI = "video/avi";
    private static final String VIDEO_MPEG = "video/mpeg";

    /**
     * Five types, so the selection built from this array has five placeholders.
     */
    private static final String[] SELECTION_ARGS_VIDEO_MIME_TYPE = new String[]{
            VIDEO_MPEG, VIDEO_MP4, VIDEO_MKV, VIDEO_WEBM, VIDEO_AVI
    };

    public VideoQuery() {
    }

    @Override
    public void query(int offset, int limit, String albumId,
                      Pair<Long, Long> dateRange, final OnMediaQueryResultCallback callback) {
        //当相册是all_video时，按普通的all处理，相册查询置为null
        if (isAllVideoAlbum(albumId)) {
            // Clearing albumId before super.query removes the album filter. ImageQuery, by
            // contrast, returns an empty list for this album.
            albumId = null;
        }
        super.query(offset, limit, albumId, dateRange, callback);
    }

    @Override
    protected Uri getQueryUri() {
        return getVideoQueryUri();
    }

    /**
     * 获取视频uri
     */
    public static Uri getVideoQueryUri() {
        // CountQuery.queryAllVideoCount uses this same uri, so counts and lists read the same
        // store.
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }


    @Override
    protected String[] getColumns() {
        // Compared with images, no width or height columns are requested, and DURATION is added.
        return new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME

        };
    }

    @Override
    protected String[] getMimeTypeArray() {
        return getVideoMimeTypeArray();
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
            // DURATION is read as a long in milliseconds.
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            String ct1 = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
            String ct = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));

            // When config allows it, each row with no duration opens its file through
            // MediaMetadataRetriever, so the cost grows with such rows; a failure leaves 0.
            duration = QueryUtil.getVideoDurationIfZero(duration, path);
            // Both dates go through timeStrTotimestamp13, so seconds become milliseconds and bad
            // values become 0.
            long createTime = QueryUtil.timeStrTotimestamp13(ct1);
            long changeTime = QueryUtil.timeStrTotimestamp13(ct);

            CTMediaSelectorVideoInfo videoInfo = new CTMediaSelectorVideoInfo();
            videoInfo.setId(id);
            videoInfo.setOriginalFilePath(path);
            videoInfo.setOriginalFileName(name);
            videoInfo.setMimeType(type);
            videoInfo.setDuration(duration);
            videoInfo.setCreationDate(createTime);
            videoInfo.setModificationDate(changeTime);
            res.add(videoInfo);

        } while (!cursor.isLast() && cursor.moveToNext());
        return res;
    }


    /**
     * Callers get the shared static array itself, not a copy, so they must not write into it, or
     * every later video query and count would change.
     */
    public static String[] getVideoMimeTypeArray() {
        return SELECTION_ARGS_VIDEO_MIME_TYPE;
    }
}
