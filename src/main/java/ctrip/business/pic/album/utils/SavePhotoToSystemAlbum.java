/*
 * Copies an image file into the device's shared photo gallery, and separately writes the current
 * location into an image's EXIF GPS tags. The copy runs in this order.
 * insertToSystemAlbumBackgroundThread hands off to insertToSystemAlbumWithFilePath, which opens
 * the source. insertToSystemAlbum then picks MediaStore or a plain file by API level, and
 * writeToFile streams the bytes. The source stream is owned and closed by
 * insertToSystemAlbumWithFilePath. The output stream is closed by writeToFile on success, or by
 * insertToSystemAlbum when the copy fails. The location path does not touch the copy path and
 * edits the given file in place.
 */
package ctrip.business.pic.album.utils;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.business.pic.album.ui.PicSelectMCDConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍摄图片后处理：插入系统相册
 */
public class SavePhotoToSystemAlbum {


    /**
     * Runs the whole copy off the calling thread and returns at once; failures are only printed,
     * so the caller never learns the result.
     */
    public static void insertToSystemAlbumBackgroundThread(final String sourceFilePath, final String saveDirPath, final String saveFileName) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                insertToSystemAlbumWithFilePath(sourceFilePath, saveDirPath, saveFileName);
            }
        });
    }

    /**
     * 插入系统相册
     *
     * @param sourceFilePath
     * @param saveDirPath
     */
    public static void insertToSystemAlbumWithFilePath(final String sourceFilePath, final String saveDirPath, final String saveFileName) {
        // Declared outside the try so the finally block can close it even when insertToSystemAlbum
        // throws; close errors are ignored.
        InputStream inputStream = null;
        try {
            File sourceFile = new File(sourceFilePath);
            inputStream = new FileInputStream(sourceFile);
            insertToSystemAlbum(inputStream, saveDirPath, saveFileName);
        } catch (Throwable throwable) {
            // Any failure ends here and is only printed, including a missing source file, a null
            // MediaStore uri or a failed write.
            throwable.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * On API 29 and above relativePath goes into the MediaStore RELATIVE_PATH column. Below 29 it
     * is a directory joined to fileName by plain string concatenation, so it must end with a path
     * separator.
     */
    private static void insertToSystemAlbum(InputStream inputStream, final String relativePath, final String fileName) throws Throwable {
        OutputStream outputStream = null;
        String imageUrl = null;
        long currentTime = System.currentTimeMillis();
        Uri uri = null;
        // On API 29+ a MediaStore row is inserted first and the bytes are written through the
        // content resolver, so no direct file path is used.
        if (Build.VERSION.SDK_INT >= 29) {
            //Android 10 路径处理
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.DATE_ADDED, currentTime);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTime);
            values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
            uri = FoundationContextHolder.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null uri means the resolver created no row; throwing here stops before any output
            // stream is opened.
            if (uri == null) {
                throw new Exception("uri is null");
            }
            outputStream = FoundationContextHolder.context.getContentResolver().openOutputStream(uri);
        } else {
            //Android 10以下
            imageUrl = relativePath + fileName;
            // For example, relativePath "/sdcard/DCIM/" and fileName "a.jpg" give
            // "/sdcard/DCIM/a.jpg", which is created or overwritten.
            outputStream = new FileOutputStream(imageUrl);
        }
        try {
            writeToFile(outputStream, inputStream);
        } catch (Throwable t) {
            // On a failed copy the output is closed here, because writeToFile closes it only after
            // reaching end of input. On API 29+ the inserted row is also deleted so no empty entry
            // stays behind, and the original error is rethrown.
            try {
                outputStream.close();
            } catch (Exception e) {
            }
            if (uri != null) {
                FoundationContextHolder.context.getContentResolver().delete(uri, null, null);
            }
            throw t;
        }
        // imageUrl is set only on the pre-29 path, so only files written directly are announced to
        // the media scanner.
        if (!TextUtils.isEmpty(imageUrl)) {
            FoundationContextHolder.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(imageUrl))));
        }
    }

    /**
     * Copies in 1024-byte chunks, flushing after each write, until read returns -1, then closes
     * the output stream. The caller relies on this close when the copy succeeds. The input stream
     * is left open for its owner.
     */
    private static void writeToFile(OutputStream outputStream, InputStream inputStream) throws Throwable {
        int len = 0;
        byte[] temp = new byte[1024];
        while (true) {
            len = inputStream.read(temp);
            if (len != -1) {
                outputStream.write(temp, 0, len);
                outputStream.flush();
            }
            if (len == -1) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
                return;
            }
        }
    }

    /**
     * 保存地址位置信息
     *
     * @param filePath
     */
    public static void saveCurrentLocationToExif(String filePath) {
        // Returns quietly for a null or empty path or when the config switch is off; no location
        // is requested in those cases.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (!PicSelectMCDConfig.needSaveLocationToExif()) {
            return;
        }
        try {
            double[] location = CTMediaToolsExternalApiProvider.getCurrentLocation();
            // Index 0 is passed as latitude and index 1 as longitude; a null or shorter array
            // skips the write.
            if (location != null && location.length >= 2) {
                saveLatLngIntoExif(filePath, location[0], location[1]);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Writes degrees, minutes and whole seconds as EXIF rationals with denominator 1, dropping the
     * fraction of the seconds. For example, latitude 31.2304 converts to "31:13:49.44"; the
     * seconds split to "49", giving "31/1,13/1,49/1" with ref "N". Signs survive only in the ref
     * tags because absolute values are converted, and exactly 0 is written as S or W. The split
     * accepts a comma as well as a dot as the decimal mark.
     */
    private static void saveLatLngIntoExif(String filePath, double latitude, double longitude) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            String[] latitudes = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS).split(":");
            String[] secondSplits = latitudes[2].split("[.,]");
            String second;
            if (secondSplits.length == 0) {
                // 没有秒后面的小数点
                second = latitudes[2];
            } else {
                second = secondSplits[0];
            }
            String strLatitude = String.format("%s/1,%s/1,%s/1", latitudes[0], latitudes[1], second);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, strLatitude);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
            String[] longitudes = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS).split(":");
            String[] longitudeSecondSplits = longitudes[2].split("[.,]");
            String longitudeSecond;
            if (longitudeSecondSplits.length == 0) {
                // 没有秒后面的小数点
                longitudeSecond = longitudes[2];
            } else {
                longitudeSecond = longitudeSecondSplits[0];
            }
            String strLongitude = String.format("%s/1,%s/1,%s/1", longitudes[0], longitudes[1], longitudeSecond);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, strLongitude);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
            // ExifInterface keeps changes in memory until this call, so an exception earlier in
            // the method leaves the file unchanged.
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
