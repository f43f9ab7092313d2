/*
 * Runs two queries for one album on the calling thread. The first is an id-only count of all
 * matching images. The second fetches the page's rows, which readImage reads and the callback's
 * needFilter screens before they are posted on the UI thread. From Android 11 (API 30) the page's
 * offset and limit go in query arguments; before that they go in a LIMIT clause in the sort order.
 * Both queries share the selection and its arguments, so the total and the page describe the same
 * set of images.
 */
package ctrip.common.pic.album.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;

import ctrip.business.pic.album.core.AlbumExecutor;
import ctrip.common.pic.support.ImageInfo;

/**
 * Loads one page (50) of images of an album (MediaStore bucket; 0 = all images), newest first,
 * and posts it with the album's total count on the UI thread.
 */
public class ImageTask {
    /**
     * Rows per page; page n starts at row 50 * n, so page 2 covers rows 100 to 149.
     */
    static final int PAGE_LIMIT = 50;

    /**
     * readImage reads by position, so this order must stay in step with it and with the projection
     * AlbumTask passes.
     */
    private static final String[] IMAGE_COL = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.ORIENTATION};

    public void load(Context context, int page, int bucketId, final IImageTaskCallback callback) {
        final ArrayList<ImageInfo> images = new ArrayList<>();
        int count = 0;
        ContentResolver cr = context.getContentResolver();
        // Bucket 0 selects every non-empty image; any other id adds a bucket filter bound as a
        // string argument, e.g. bucket 42 gives args ["42"].
        String selection = bucketId == 0 ? MediaStore.Images.Media.SIZE + ">0" : MediaStore.Images.Media.BUCKET_ID + "=? and " + MediaStore.Images.Media.SIZE + ">0";
        String[] args = bucketId == 0 ? null : new String[]{String.valueOf(bucketId)};
        // The count covers the whole album and ignores both paging and needFilter, so the posted
        // total can exceed what the pages deliver.
        try (Cursor all = ContentResolverQueryHook.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, selection, args, null)) {
            count = all == null ? 0 : all.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String order = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        // From Android 11 the provider rejects a LIMIT in the sort order, so the page goes in query arguments.
        Bundle queryArgs = new Bundle();
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, order);
        // The offset is in rows, not pages: page 3 skips 150 rows.
        queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, PAGE_LIMIT * page);
        queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, PAGE_LIMIT);
        // The pre-R branch appends "LIMIT offset , count" to the sort order, e.g. "date_modified
        // desc LIMIT 100 , 50" for page 2.
        try (Cursor cursor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COL, queryArgs, null)
                : ContentResolverQueryHook.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COL, selection, args, order + " LIMIT " + PAGE_LIMIT * page + " , " + PAGE_LIMIT)) {
            while (cursor != null && cursor.moveToNext()) {
                ImageInfo info = readImage(cursor);
                // Filtering happens after paging, so a page can hold fewer than 50 images while
                // later pages still exist.
                if (!callback.needFilter(info.allPath)) {
                    images.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int total = count;
        AlbumExecutor.getInstance().runUI(new Runnable() {
            @Override
            public void run() {
                callback.postMedia(images, total);
            }
        });
    }

    /**
     * Column positions follow IMAGE_COL; path is set to the same string as allPath.
     */
    static ImageInfo readImage(Cursor cursor) {
        ImageInfo info = new ImageInfo();
        info.id = cursor.getInt(0);
        info.allPath = cursor.getString(1);
        info.path = info.allPath;
        info.albumId = cursor.getString(2);
        info.album = cursor.getString(3);
        info.displayName = cursor.getString(4);
        info.imageType = cursor.getString(5);
        info.createTime = cursor.getLong(6);
        info.modifiedTime = cursor.getLong(7);
        info.rotate = cursor.getInt(8);
        return info;
    }
}
