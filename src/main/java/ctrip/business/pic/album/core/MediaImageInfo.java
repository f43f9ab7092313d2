package ctrip.business.pic.album.core;

import java.io.Serializable;

/**
 * Place and date of a MediaStore image (strings as the store holds them); equal when the image
 * id is.
 */
public class MediaImageInfo implements Serializable {
    public String id;
    public String latitude;
    public String longitude;
    public String datetaken;

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaImageInfo && java.util.Objects.equals(((MediaImageInfo) o).id, id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
