package ctrip.business.plugin.model;

import java.util.List;

import ctrip.foundation.ProguardKeep;

/**
 * Result of an album pick of images: the paths (and base64 copies) and one info item per image.
 */
@ProguardKeep
public class CallbackSelectAlbumImagesData {
    public ImagesModel images;
    public List<CallbackImageInfo> imagesInfo;

    @ProguardKeep
    public static class ImagesModel {
        public List<String> imagePathList;
        public List<String> photoList;
        public List<String> editedImagePathList;
        public List<String> editedBase64List;
    }
}
