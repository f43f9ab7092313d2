package ctrip.business.plugin.model;

import java.util.List;

import ctrip.foundation.ProguardKeep;

/**
 * Result of the take-photo plugin: the original and filtered image paths and the image's info.
 */
@ProguardKeep
public class CallbackTakePhotoInfo {
    public ImagesModel images;
    public List<CallbackImageInfo> imagesInfo;

    @ProguardKeep
    public static class ImagesModel {
        public ImagePathModel originImage;
        public ImagePathModel filterImage;
    }

    @ProguardKeep
    public static class ImagePathModel {
        public String imagePath;
    }
}
