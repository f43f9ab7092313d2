package ctrip.business.plugin.h5;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.common.util.ImageUtils;
import ctrip.foundation.ProguardKeep;

/**
 * Shared models and helpers of the image upload plugins (H5, CRN): the request (images with
 * channel and visibility, options) and one result per image.
 */
public class H5BaseImagePlugin {

    @ProguardKeep
    public static class Params {
        public List<ImageItem> images;
        public ImageOptions options;
    }

    @ProguardKeep
    public static class ImageItem {
        public String imagePath;
        public String channelName;
        public boolean isPublic;
    }

    @ProguardKeep
    public static class ImageOptions {
        /** Bytes; 0 keeps the uploader's default for the network. */
        public int maxImageFileSize;
        public boolean reserveExif;
        public boolean isConcurrent;
    }

    @ProguardKeep
    public static class ImageResult {
        public boolean success;
        public String remoteUrl;
        public String localPath;
        public String uploadedFileName;
        public double longitude, latitude;
        public String imageBase64;
    }

    /**
     * The result item of one upload, with the image's EXIF place when it has one.
     */
    public static ImageResult translateImageResult(CtripFileUploader.UploadResultInfo info) {
        ImageResult result = new ImageResult();
        if (info == null) {
            return result;
        }
        result.success = info.uploadResult;
        result.remoteUrl = info.remoteFilePath;
        result.localPath = info.localFilePath;
        result.uploadedFileName = info.remoteFileName;
        if (!TextUtils.isEmpty(info.localFilePath)) {
            double[] location = ImageUtils.getImageLocation(info.localFilePath);
            if (location != null && location.length > 1) {
                result.longitude = location[0];
                result.latitude = location[1];
            }
        }
        return result;
    }

    /**
     * The file as one line of base64 ("" when it cannot be read).
     */
    public static String imageToBase64Str(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(path)) {
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return Base64.encodeToString(data, 0, read, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
