package ctrip.base.ui.gallery.gallerylist.model;

import ctrip.base.ui.gallery.ImageItem;

/**
 * An item of the classified gallery: an image under a first and second class.
 */
public class GalleryV2ImageItem extends ImageItem {

    /**
     * Media type of the item.
     */
    public enum GalleryImageType {
        TYPE_IMAGE, TYPE_VIDEO, TYPE_360, TYPE_VR
    }

    private String classA;
    private String classB;
    private String copyright;
    /**
     * Items start as plain images until setImageType says otherwise.
     */
    private GalleryImageType imageType = GalleryImageType.TYPE_IMAGE;

    public String getClassA() {
        return classA;
    }

    public void setClassA(String classA) {
        this.classA = classA;
    }

    public void setClassB(String classB) {
        this.classB = classB;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setImageType(GalleryImageType imageType) {
        this.imageType = imageType;
    }
}
