/*
 * Pages through images and videos together in the external files table using BaseQuery's paging.
 * Each row becomes an image info or a video info. A row whose mime type contains "image" becomes
 * an image info with width and height. Every other row becomes a video info with a duration. The
 * special all-video album id is handed to a new VideoQuery with the same page, limit, time range
 * and callback.
 */
package ctrip.base.ui.mediatools.selector.query;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorImageInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorVideoInfo;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorLogUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class AllQuery extends BaseQuery {

    @Override
    protected Uri getQueryUri() {
        return getAllQueryUri();
    }

    public static Uri getAllQueryUri() {
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    public void query(int currentPage, int pageLimit, String albumId, Pair<Long, Long> timeSection, BaseQuery.OnMediaQueryResultCallback callback) {
        // The literal "all_video_album_id" (see isAllVideoAlbum) skips this class's columns, mime
        // types and parsing entirely.
        if (isAllVideoAlbum(albumId)) {
            new VideoQuery().query(currentPage, pageLimit, albumId, timeSection, callback);
        } else {
            // 继续全部查询
            super.query(currentPage, pageLimit, albumId, timeSection, callback);
        }
    }

    @Override
    protected String[] getColumns() {
        // Every column read in getMediaInfoListFromCursor must appear here, since getColumnIndex
        // gives -1 for a column that is missing from the projection.
        return new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DURATION,
                MediaStore.Files.FileColumns.DATE_TAKEN,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
        };
    }

    @Override
    protected String[] getMimeTypeArray() {
        return getAllMimeTypeArray();
    }

    /**
     * These are the same mime types AlbumQuery queries, so the album counts and this all-media
     * list cover the same kinds of files.
     */
    public static String[] getAllMimeTypeArray() {
        return QueryUtil.joinArray(
                ImageQuery.getImageMimeTypeArray(false),
                VideoQuery.getVideoMimeTypeArray()
        );
    }

    @Override
    protected List<CTMediaSelectorMediaInfo> getMediaInfoListFromCursor(Cursor cursor) {
        List<CTMediaSelectorMediaInfo> mediaInfoList = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                String dateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                String dateModified = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));

                long dateTakenUTC = QueryUtil.timeStrTotimestamp13(dateTaken);
                long dateModifiedUTC = QueryUtil.timeStrTotimestamp13(dateModified);

                CTMediaSelectorMediaInfo mediaInfo;
                boolean isError = false;

                // Lower-casing makes the test case-insensitive, so "IMAGE/JPEG" also counts. A
                // null mime type falls into the video branch.
                if (mimeType != null && mimeType.toLowerCase().contains("image")) {
                    int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
                    int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                    CTMediaSelectorImageInfo imageInfo = new CTMediaSelectorImageInfo();
                    mediaInfo = imageInfo;
                    imageInfo.setWidth(width);
                    imageInfo.setHeight(height);

                    isError = (width == 0 || height == 0);   // 尺寸为0的数据视为异常数据，上报日志
                } else {
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DURATION));
                    // The raw duration and the file path go to QueryUtil.getVideoDurationIfZero,
                    // and its result replaces the duration.
                    duration = QueryUtil.getVideoDurationIfZero(duration, data);
                    CTMediaSelectorVideoInfo videoInfo = new CTMediaSelectorVideoInfo();
                    mediaInfo = videoInfo;
                    videoInfo.setDuration(duration);
                }

                // Shared fields are set after the branch so that both info types receive them.
                mediaInfo.setId(id);
                mediaInfo.setOriginalFilePath(data);
                mediaInfo.setOriginalFileName(displayName);
                mediaInfo.setMimeType(mimeType);
                mediaInfo.setCreationDate(dateTakenUTC);
                mediaInfo.setModificationDate(dateModifiedUTC);

                if (isError) {
                    // A logged row is still added to the list, because logging does not drop it.
                    CTMediaSelectorLogUtil.logErrorData(mediaInfo);
                }

                mediaInfoList.add(mediaInfo);

            } while (!cursor.isLast() && cursor.moveToNext());
        }

        return mediaInfoList;
    }
}
