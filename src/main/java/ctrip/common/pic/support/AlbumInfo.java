package ctrip.common.pic.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An image album (MediaStore bucket) of the legacy picker; id 0 is "all pictures".
 */
public class AlbumInfo implements Serializable {
    public int id;
    public String displayName;
    public long mCount;
    /**
     * How many of its images the user has selected.
     */
    public int selectNumber;
    /**
     * The newest image first; it is the album's cover.
     */
    public List<ImageInfo> images = new ArrayList<>();
}
