package ctrip.base.ui.imageeditor.multipleedit.model;

import java.util.ArrayList;

/**
 * The images as the editor hands them back.
 */
public class CTMultipleImagesEditResult {
    private ArrayList<CTMultipleImagesEditImageModel> images;

    public ArrayList<CTMultipleImagesEditImageModel> getImages() {
        return images;
    }

    public void setImages(ArrayList<CTMultipleImagesEditImageModel> images) {
        this.images = images;
    }
}
