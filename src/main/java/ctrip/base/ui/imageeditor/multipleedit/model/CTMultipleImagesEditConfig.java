package ctrip.base.ui.imageeditor.multipleedit.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the multi-image editor opens with: the images. It travels as an Intent extra.
 */
public class CTMultipleImagesEditConfig implements Serializable {
    private ArrayList<CTMultipleImagesEditImageModel> images;

    public ArrayList<CTMultipleImagesEditImageModel> getImages() {
        return images;
    }

    public void setImages(ArrayList<CTMultipleImagesEditImageModel> images) {
        this.images = images;
    }
}
