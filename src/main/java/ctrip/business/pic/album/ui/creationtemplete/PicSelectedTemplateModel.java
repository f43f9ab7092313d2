package ctrip.business.pic.album.ui.creationtemplete;

import ctrip.business.pic.album.model.ImageInfo;

/**
 * One slot of a creation template: the image put in it, or none (a placeholder).
 */
public class PicSelectedTemplateModel {
    private ImageInfo imageInfo;

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }
}
