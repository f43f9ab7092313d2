package ctrip.business.pic.edit.data;

import java.io.Serializable;

/**
 * One image handed to the single-image editor and back: the original path and, after editing,
 * the path of the edited copy.
 */
public class CTImageEditImageModel implements Serializable {
    private String orgImagePath;
    private String editImagePath;

    public String getOrgImagePath() {
        return orgImagePath;
    }

    public void setOrgImagePath(String orgImagePath) {
        this.orgImagePath = orgImagePath;
    }

    public String getEditImagePath() {
        return editImagePath;
    }

    public void setEditImagePath(String editImagePath) {
        this.editImagePath = editImagePath;
    }
}
