/*
 * Turns a camera result into an ImagePickerImageInfo. It reads the dimensions of both the original
 * image and the camera image from file metadata on a background thread, then passes the result to
 * the callback on the UI thread.
 */
package ctrip.business.pic.album.ui;

import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.TakePhotoResultInfo;
import ctrip.business.pic.album.utils.ImageGetMetadataUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

class PicSelectTrans {
    private static ImagePickerImageInfo toImagePickerImageInfo(TakePhotoResultInfo imageInfo) {
        if (imageInfo == null) {
            // A null result gives an empty info object in which isFromCamera is left unset, so
            // callers still get a non-null value.
            return new ImagePickerImageInfo();
        }
        ImagePickerImageInfo imagePickerImageInfo = new ImagePickerImageInfo();
        imagePickerImageInfo.isFromCamera = true;
        imagePickerImageInfo.originImagePath = imageInfo.getOriginalImagePath();
        imagePickerImageInfo.imagePath = imageInfo.getCameraImagePath();
        imagePickerImageInfo.creationDate = imageInfo.getCreationDate();
        imagePickerImageInfo.modificationDate = imageInfo.getModificationDate();
        imagePickerImageInfo.originalFileName = imageInfo.getOriginalFileName();
        imagePickerImageInfo.coordinate = imageInfo.getCoordinate();
        // The original image and the camera image are measured separately. If metadata for either
        // one returns null, that pair of width and height fields keeps its default value.
        ImageGetMetadataUtil.ImageData data = ImageGetMetadataUtil.getImageMetadata(imageInfo.getOriginalImagePath());
        if (data != null) {
            imagePickerImageInfo.originalWidth = data.width;
            imagePickerImageInfo.originalHeight = data.height;
        }
        data = ImageGetMetadataUtil.getImageMetadata(imageInfo.getCameraImagePath());
        if (data != null) {
            imagePickerImageInfo.width = data.width;
            imagePickerImageInfo.height = data.height;
        }
        return imagePickerImageInfo;
    }

    interface OnInfoCompleteCallback {
        void onInfoComplete(ImagePickerImageInfo imageInfo);
    }

    /**
     * The file reads happen off the main thread. The callback is called without a null check, so
     * it must not be null.
     */
    static void getPhotoMoreInfo(final TakePhotoResultInfo takePhotoResultInfo, final OnInfoCompleteCallback callback) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final ImagePickerImageInfo myInfo = toImagePickerImageInfo(takePhotoResultInfo);
                // The result is passed back to the main thread so that the callback can safely
                // update views.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onInfoComplete(myInfo);
                    }
                });
            }
        });
    }
}
