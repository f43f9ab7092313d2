/*
 * Fills in size metadata and location data for a batch of edited images off the main thread and
 * then reports completion. waitGetImageMetadataBackgroundTask runs getImageMetadata on a
 * background thread and calls the callback from that same thread once every image has been
 * handled. For each image, the coordinate is first copied into the edited file's EXIF, then the
 * original and edited files are measured into one CTImageMetadata. That metadata decides the
 * compressed flag and whether a tiny-file error is logged.
 */
package ctrip.base.ui.imageeditor.multipleedit.helper;

import ctrip.base.ui.imageeditor.multipleedit.model.CTImageMetadata;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditImageModel;
import ctrip.base.ui.imageeditor.multipleedit.model.Coordinate;
import ctrip.base.ui.imageeditor.multipleedit.utils.ImageEditFetchMetadataUtil;
import ctrip.base.ui.imageeditor.multipleedit.utils.ImageEditPicExifUtil;
import ctrip.base.ui.imageeditor.multipleedit.utils.MultipleImagesEditLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;

public class ImageMetadataHelper {

    public interface OnImageMetadataCallback {
        void onMetadataComplete();
    }

    /**
     * The callback runs on the background thread, so any UI work it does must be posted back to
     * the main thread.
     */
    public static void waitGetImageMetadataBackgroundTask(final List<CTMultipleImagesEditImageModel> images,
                                                         final OnImageMetadataCallback callback) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                getImageMetadata(images);
                callback.onMetadataComplete();
            }
        });
    }

    private static void getImageMetadata(List<CTMultipleImagesEditImageModel> images) {
        if (images == null || images.size() == 0) {
            return;
        }
        for (CTMultipleImagesEditImageModel imageModel : images) {
            saveImageCoordinate(imageModel);
            // Reuses the model's metadata object when present; fields are overwritten only when
            // the matching file could be read.
            CTImageMetadata imageMetadata = imageModel.getImageMetadata();
            if (imageMetadata == null) {
                imageMetadata = new CTImageMetadata();
                imageModel.setImageMetadata(imageMetadata);
            }
            ImageEditFetchMetadataUtil.ImageData sourceImageMetadata = ImageEditFetchMetadataUtil.getImageMetadata(imageModel.getImagePath());
            ImageEditFetchMetadataUtil.ImageData editImageMetadata = ImageEditFetchMetadataUtil.getImageMetadata(imageModel.getEditPath());

            if (sourceImageMetadata != null) {
                imageMetadata.width = sourceImageMetadata.width;
                imageMetadata.height = sourceImageMetadata.height;
                imageMetadata.fileSize = sourceImageMetadata.fileSize;
            }
            if (editImageMetadata != null) {
                imageMetadata.editWidth = editImageMetadata.width;
                imageMetadata.editHeight = editImageMetadata.height;
                imageMetadata.editFileSize = editImageMetadata.fileSize;
            }
            // Once an image is marked compressed it stays marked; only unmarked images are judged
            // from the new sizes.
            if (!imageModel.isIsCompressed()) {
                imageModel.setIsCompressed(judgeIsCompressed(imageMetadata));
            }

            // A file under 1024 bytes on either side is logged with both paths and sizes, but the
            // image is still kept in the batch.
            if (imageMetadata.editFileSize < 1024 || imageMetadata.fileSize < 1024) {
                MultipleImagesEditLogUtil.errorImageLog("ResultImage", imageModel.getImagePath(), imageModel.getEditPath(), imageMetadata.fileSize, imageMetadata.editFileSize);
            }
        }
    }

    private static void saveImageCoordinate(CTMultipleImagesEditImageModel imageModel) {
        try {
            // Location is read from the initial source image, since the edited file may have lost
            // its EXIF.
            String sourcePath = imageModel.innerGetImageAttribute().getInitImagePath();
            String editPath = imageModel.getEditPath();
            Coordinate coordinate = imageModel.getCoordinate();
            if (coordinate == null) {//查询下文件KPL经纬度
                coordinate = ImageEditPicExifUtil.getPhotoLocation(sourcePath);
            }
            if (coordinate != null) {//肯定有经纬度了
                imageModel.setCoordinate(coordinate);
                // The edited file's EXIF is written only when it has no location, so an existing
                // coordinate in it is never overwritten.
                Coordinate perhapsKPLCoordinate = ImageEditPicExifUtil.getPhotoLocation(editPath);
                if (perhapsKPLCoordinate == null) {
                    ImageEditPicExifUtil.saveLatLngIntoExif(editPath, coordinate.latitude, coordinate.longitude);
                }
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so a bad file does not stop the metadata loop
            // for the other images.
            e.printStackTrace();
        }
    }

    private static boolean judgeIsCompressed(CTImageMetadata imageMetadata) {
        boolean isCompressed = false;
        if (imageMetadata != null) {
            // A 4000x3000 original saved as 1080x810 gives widthDiff 2920, so the image counts as
            // compressed; equal or larger edit sizes leave it false.
            int widthDiff = imageMetadata.width - imageMetadata.editWidth;
            int heightDiff = imageMetadata.height - imageMetadata.editHeight;
            //压缩后，长宽会有变化
            if (widthDiff >= 1 || heightDiff >= 1) {
                isCompressed = true;
            }
        }
        return isCompressed;
    }
}
