/*
 * Runs one newest-first MediaStore image query on the calling thread. Each row is filed into a
 * per-bucket AlbumInfo and also into the leading all-images album, and the list is then posted to
 * the callback on the UI thread. Buckets keep the order in which their first image appears, so
 * albums with newer images come first. With isVideo true, only the empty all-images album is
 * posted. If the query throws, the albums gathered so far are posted.
 */
package ctrip.common.pic.album.task;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import ctrip.business.pic.album.core.AlbumExecutor;
import ctrip.common.pic.support.AlbumInfo;
import ctrip.common.pic.support.ImageInfo;

/**
 * Groups the device's images by MediaStore bucket. The first album (id 0) holds every image; each
 * album's first image is its newest, its cover. Videos are not listed as albums here.
 */
public class AlbumTask {

    public void start(Context context, boolean isVideo, final IAlbumTaskCallback callback) {
        final LinkedList<AlbumInfo> result = new LinkedList<>();
        AlbumInfo all = new AlbumInfo();
        all.displayName = "所有相片";
        // LinkedHashMap keeps insertion order, and rows arrive by DATE_MODIFIED descending, so the
        // first bucket seen holds the newest image.
        LinkedHashMap<String, AlbumInfo> buckets = new LinkedHashMap<>();
        if (!isVideo) {
            try (Cursor cursor = ContentResolverQueryHook.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
                            MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.ORIENTATION},
                    MediaStore.Images.Media.SIZE + ">0", null, MediaStore.Images.Media.DATE_MODIFIED + " desc")) {
                while (cursor != null && cursor.moveToNext()) {
                    ImageInfo image = ImageTask.readImage(cursor);
                    AlbumInfo album = buckets.get(image.albumId);
                    // Only a bucket's first row is stored in its images list, which makes it the
                    // cover; later rows only raise mCount.
                    if (album == null) {
                        album = new AlbumInfo();
                        album.id = parseId(image.albumId);
                        album.displayName = image.album;
                        album.images.add(image);
                        buckets.put(image.albumId, album);
                    }
                    album.mCount++;
                    // The all-images album likewise keeps just its first, newest image as its
                    // cover, while counting every row.
                    if (all.images.isEmpty()) {
                        all.images.add(image);
                    }
                    all.mCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.add(all);
        result.addAll(buckets.values());
        AlbumExecutor.getInstance().runUI(new Runnable() {
            @Override
            public void run() {
                callback.postAlbumList(result);
            }
        });
    }

    /**
     * Bucket ids arrive as strings; a value that does not parse as an int becomes 0, the same id
     * the all-images album uses.
     */
    private static int parseId(String bucketId) {
        try {
            return Integer.parseInt(bucketId);
        } catch (Exception e) {
            return 0;
        }
    }
}
