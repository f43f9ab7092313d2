package ctrip.business.pic.album.core;

import java.util.ArrayList;

import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;

/**
 * Receives the outcome of an album pick: images (with the filtered copy of a photo), a video, a
 * cancel, or the wish to record a video instead.
 */
public interface AlbumCallback {
    void imageSelected(ArrayList<ImagePickerImageInfo> images);

    void imageFilterSelected(ImagePickerImageInfo originalImage, ImagePickerImageInfo filterImage);

    void imageSelectedCancel();

    void videoSelected(VideoInfo videoInfo);

    void videoSelectedCancel();

    void videoSelectedRecord();
}
