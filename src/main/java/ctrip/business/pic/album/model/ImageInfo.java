/*
 * Serializable record for one album picture, holding its paths, album, timestamps, selection state
 * and rotation. Two records are equal exactly when their numeric id matches, and the hash is that
 * id, so the record works as a set or map key by id.
 */
package ctrip.business.pic.album.model;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    private static final long serialVersionUID = 1;
    public String album;
    public String albumId;
    public String allPath;
    public long createTime;
    public long dateTakenTime;
    public String displayName = "";
    public String editPath;
    public int id;
    public String imageType;
    public int index;
    public boolean isChecked = false;
    public long modifiedTime;
    public String nickName = "";
    public String path;
    public String desp = "";
    public int position = -1;
    public int rotate;
    public String thumbPath;
    public String uri;

    public String getLocalIdentifier() {
        // Returns the id as a decimal string; for example, id 42 gives "42".
        return String.valueOf(this.id);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality compares only id, so two records with different paths but the same id are
        // equal, which keeps it consistent with hashCode returning id.
        if (obj instanceof ImageInfo && obj != null && (obj instanceof ImageInfo) && this.id == ((ImageInfo) obj).id) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return this.id;
    }
}
