/*
 * Turns a picked image file into an ImagePickerImageInfo. getImageInfo reads metadata to find the
 * size and a file extension from the MIME type. It renames the file into the picker temp folder,
 * compresses it to a second file there, and re-reads the size. It then fills location and capture
 * time from EXIF. The helpers build timestamped temp paths, copy a stream to a file and hex-encode
 * an MD5 digest.
 */
package ctrip.business.pic.album.systemalbum;

import android.media.ExifInterface;
import android.text.TextUtils;

import ctrip.base.ui.imageeditor.multipleedit.model.Coordinate;
import ctrip.base.ui.imageeditor.multipleedit.utils.ImageEditPicExifUtil;
import ctrip.business.pic.album.model.CoordinateInfo;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.ui.PicSelectActivity;
import ctrip.business.pic.album.utils.AIbumImageUtils;
import ctrip.business.pic.album.utils.AlbumGalleryHelper;
import ctrip.business.pic.album.utils.ImageGetMetadataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ImageInfoUtil {

    static ImagePickerImageInfo getImageInfo(String imageLocalIdentify, String originalImagePath, boolean isFromCamera,
                                                    long fileSizeLimit) {
        // A path is required; an empty or null path throws instead of returning a partial record.
        if (TextUtils.isEmpty(originalImagePath)) {
            throw new RuntimeException("originImagePath isEmpty");
        }
        ImagePickerImageInfo result = new ImagePickerImageInfo();
        result.localIdentifier = imageLocalIdentify;
        // 得到宽、高
        String imageSuffix = "";
        // If metadata cannot be read, the original sizes stay 0 and the suffix stays empty. That
        // skips the rename and gives the scaled file no extension.
        ImageGetMetadataUtil.ImageData imageData = ImageGetMetadataUtil.getImageMetadata(originalImagePath);
        if (imageData != null) {
            result.originalWidth = imageData.width;
            result.originalHeight = imageData.height;
            imageSuffix = getSuffixByMimeType(imageData.mimeType);
        }

        // 重命名存放图片，否则下面压缩的时候可能以为没有刷新而导致压缩失败
        if (!TextUtils.isEmpty(imageSuffix)) {
            String newPath = createOriginalImagePath(imageSuffix);
            // If the rename fails, the method carries on with the old path, so originImagePath
            // always names a file that still exists under one of the two names.
            boolean rename = new File(originalImagePath).renameTo(new File(newPath));
            if (rename) {
                originalImagePath = newPath;
            }
        }

        // The returned path is used as imagePath whatever file it names, and the sizes below are
        // read from it, so width/height always describe imagePath.
        String scaledImagePath = AIbumImageUtils.compressImageIfFailReturnOriginImage(originalImagePath,
                createNewImagePath(imageSuffix), fileSizeLimit);
        ImageGetMetadataUtil.ImageData scaledImageData = ImageGetMetadataUtil.getImageMetadata(scaledImagePath);
        if (scaledImageData != null) {
            result.width = scaledImageData.width;
            result.height = scaledImageData.height;
        }

        result.originImagePath = originalImagePath;
        result.imagePath = scaledImagePath;
        result.originalFileName = AlbumGalleryHelper.getFileName(originalImagePath);
        result.isFromCamera = isFromCamera;

        // 地理位置信息
        Coordinate position = ImageEditPicExifUtil.getPhotoLocation(originalImagePath);
        if (position != null) {
            result.coordinate = new CoordinateInfo(position.latitude, position.longitude);
        }


        // 时间信息
        try {
            ExifInterface exifInterface = new ExifInterface(originalImagePath);
            // convertToTimestamp returns 0 when the EXIF date tag is missing or unparseable.
            result.creationDate = convertToTimestamp(exifInterface.getAttribute(ExifInterface.TAG_DATETIME));
            if (result.creationDate == 0) {
                // Falls back to the file's last-modified time when EXIF gave no usable date.
                result.creationDate = new File(originalImagePath).lastModified();
            }
            result.modificationDate = result.creationDate;
        } catch (Exception exception) {
        }
        return result;
    }

    private static long convertToTimestamp(String dateStr) {
        if (dateStr == null || dateStr.isEmpty()) {
            return 0;
        }
        long timestamp = 0;
        try {
            // EXIF stores dates with colons between year, month and day. They are parsed in the
            // device's default time zone, because SimpleDateFormat uses it unless told otherwise.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(dateStr);
            timestamp = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    private static String getSuffixByMimeType(String mimeType) {
        // Keeps the part after "image/" with a leading dot: "image/jpeg" becomes ".jpeg". "image/"
        // alone, null, or a non-image type such as "video/mp4" gives null, which callers treat as
        // no extension.
        if (mimeType != null && mimeType.startsWith("image/")) {
            String result = mimeType.replace("image/", "");
            if (!TextUtils.isEmpty(result)) {
                return "." + result;
            }
        }
        return null;
    }

    static String createOriginalImagePath(String imageSuffix) {
        // Names are original_<current millis><suffix>, so two calls in the same millisecond with
        // the same suffix produce the same path.
        return getPrivateImageDirPath() + File.separator + "original_" + System.currentTimeMillis() + (imageSuffix == null ? "" : imageSuffix);
    }

    static String createNewImagePath(String imageSuffix) {
        // Uses a scaled_ prefix so it never collides with the original_ file created in the same
        // millisecond.
        return getPrivateImageDirPath() + File.separator + "scaled_" + System.currentTimeMillis() + (imageSuffix == null ? "" : imageSuffix);
    }

    private static String getPrivateImageDirPath() {
        String privateImageDir = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH;
        File dirFile = new File(privateImageDir);
        // Creates the temp folder on demand so each path handed out has an existing parent
        // directory.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return privateImageDir;
    }

    static void writeToFile(InputStream is, String toFilePath) throws IOException {
        File targetFile = new File(toFilePath);
        // Creates or truncates the target file; the caller keeps ownership of the input stream,
        // and only the output stream is closed here, even when a read or write fails.
        FileOutputStream outputStream = new FileOutputStream(targetFile);
        try {
            byte[] buffer = new byte[1024 * 1];
            int read = 0;
            // Copies in 1024-byte chunks until read reports end of stream with -1.
            while ((read = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    static String getFileMD5(byte[] fileBytes) {
        // Null or empty input returns an empty string rather than the digest of no bytes.
        if (fileBytes == null || fileBytes.length < 1) {
            return "";
        }
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(fileBytes);
            for (byte b : result) {
                // Masking with 0xFF turns a negative byte into 0–255; for example, byte -1 becomes
                // 255 and then "ff".
                int number = b & 0xFF;
                String hex = Integer.toHexString(number);
                // Pads single-digit values, so byte 10 gives "0a" and the result is always 32
                // lowercase hex characters.
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                md5 += hex;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A digest failure yields an empty string, never a partial hash.
            md5 = "";
        }
        return md5;
    }
}
