package ctrip.common.pic.album.opt;

import android.database.Cursor;

/**
 * One row of the album list cursor of {@link AlbumCollection}: bucket id (0 = all images), name,
 * cover image path and image count.
 */
public class Album {
    public static final int ALBUM_ID_ALL = 0;

    private final int id;
    private final String displayName;
    private final String coverPath;
    private long count;

    public Album(int id, String displayName, String coverPath, long count) {
        this.id = id;
        this.displayName = displayName;
        this.coverPath = coverPath;
        this.count = count;
    }

    /**
     * The album at the cursor's position; null for a null cursor or one off its rows.
     */
    public static Album valueOf(Cursor cursor) {
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return null;
        }
        return new Album(cursor.getInt(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_COVER)),
                cursor.getLong(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_COUNT)));
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCoverPath() {
        return coverPath == null ? "" : coverPath;
    }

    public long getCount() {
        return count;
    }

    public boolean isAll() {
        return id == ALBUM_ID_ALL;
    }

    /**
     * Counts a photo just taken with the camera into the album.
     */
    public void addCaptureCount() {
        count++;
    }
}
