/*
 * A plain holder that pairs the picked images with the page identity. Both stay null until set,
 * and the list is kept as passed rather than copied.
 */
package ctrip.business.pic.album.core;

import java.util.ArrayList;

import ctrip.business.pic.album.model.ImagePickerImageInfo;

/**
 * The images picked, with the identity of the picker page that picked them.
 */
public class ImagePickerCallbackInfo {
    private ArrayList<ImagePickerImageInfo> imageList;
    private String pageIdentity;

    public ArrayList<ImagePickerImageInfo> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<ImagePickerImageInfo> imageList) {
        this.imageList = imageList;
    }

    public String getPageIdentity() {
        return pageIdentity;
    }

    public void setPageIdentity(String pageIdentity) {
        this.pageIdentity = pageIdentity;
    }
}
