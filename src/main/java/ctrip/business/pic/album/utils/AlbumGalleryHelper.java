package ctrip.business.pic.album.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * File-name and thumbnail helpers of the album picker.
 */
public class AlbumGalleryHelper {

    /**
     * The last path segment ("a.jpg" for "/x/y/a.jpg"); "" for a null path.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(index + 1);
    }

    /**
     * The system mini thumbnail of the newest image of a MediaStore bucket (all images when the
     * bucket id is 0); null when there is none.
     */
    public static Bitmap getThumbImage(Context context, int bucketId) {
        String selection = bucketId == 0 ? null : MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] args = bucketId == 0 ? null : new String[]{String.valueOf(bucketId)};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), cursor.getLong(0),
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
