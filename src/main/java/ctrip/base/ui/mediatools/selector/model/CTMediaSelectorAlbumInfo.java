package ctrip.base.ui.mediatools.selector.model;

import java.io.Serializable;

/**
 * An album (MediaStore bucket) of the media selector: its bucket id (null for "all"), name,
 * number of items and the path of its cover image.
 */
public class CTMediaSelectorAlbumInfo implements Serializable {

    private String id;
    private String name;
    private int count;
    private String coverPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
