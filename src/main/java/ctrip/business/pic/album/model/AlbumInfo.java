package ctrip.business.pic.album.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An album (MediaStore bucket) of the picker: its bucket id and name, the name shown, the number
 * of items, its folder, and the images read for its cover.
 */
public class AlbumInfo implements Serializable {

    public int id;
    public String mBucketId;
    public String mBucketName;
    public String displayName;
    public long mCount;
    public String path;
    public String uri;
    public List<ImageInfo> images = new ArrayList<>();

    /** The "all pictures/videos" album put first; its name and count are filled per query. */
    public static AlbumInfo createDefaultAlbum() {
        AlbumInfo album = new AlbumInfo();
        album.mBucketId = "";
        return album;
    }
}
