package ctrip.business.pic.album.core;

import java.util.ArrayList;

import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditResult;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;

/**
 * An album callback for callers that pick images: a filtered photo arrives as the one picked
 * image unless the caller takes both copies; cancels and video outcomes are ignored.
 */
public abstract class AlbumSelectedCallback implements AlbumCallback {

    @Override
    public void imageFilterSelected(ImagePickerImageInfo originalImage, ImagePickerImageInfo filterImage) {
        ArrayList<ImagePickerImageInfo> images = new ArrayList<>();
        images.add(filterImage != null ? filterImage : originalImage);
        imageSelected(images);
    }

    @Override
    public void imageSelectedCancel() {
    }

    @Override
    public void videoSelected(VideoInfo videoInfo) {
    }

    @Override
    public void videoSelectedCancel() {
    }

    @Override
    public void videoSelectedRecord() {
    }

    /**
     * A video just recorded or edited in the picker was chosen.
     */
    public void videoRecordOrEditSelected(VideoRecordOrEditInfo videoInfo) {
    }

    /**
     * The picked images with the picker page's identity; told after {@link #imageSelected(ArrayList)}.
     */
    public void imageSelected(ImagePickerCallbackInfo callbackInfo) {
    }

    /**
     * The user chose the app's own camera from the picker (the picker closes).
     */
    public void imageSelectedCustomerCamera() {
    }

    /**
     * The picked images came back from the multi-image editor.
     */
    public void imagesMultiEditCallback(CTMultipleImagesEditResult result) {
    }
}
