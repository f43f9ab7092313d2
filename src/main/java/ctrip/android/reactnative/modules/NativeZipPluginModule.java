/*
 * Gzip-compresses strings to Base64 text and reverses the process for JavaScript. The callback
 * methods wrap gzipSync and unzipSync. A non-empty result is reported as success, and anything
 * else as failure with code -1. gzipSync returns "" for empty input or an I/O error. unzipSync
 * returns null for empty input, invalid Base64, data that is not gzip, or a read error.
 */
package ctrip.android.reactnative.modules;

import android.text.TextUtils;
import android.util.Base64;

import com.facebook.fbreact.specs.NativeZipPluginSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.manager.CRNPluginManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@ReactModule(name = NativeZipPluginModule.NAME)
public class NativeZipPluginModule extends NativeZipPluginSpec {
    public static final String NAME = "ZipPlugin";

    public NativeZipPluginModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void gzip(String content, Callback callback) {
        boolean isSuccess = false;
        // The "content is EMPTY" failure also covers compression that produced an empty string
        // after an IOException.
        if (!TextUtils.isEmpty(content)) {
            String abc = gzipSync(content);
            if (!TextUtils.isEmpty(abc)) {
                isSuccess = true;
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), abc);
            }
        }

        if (!isSuccess) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "content is EMPTY"));
        }
    }

    @Override
    public String gzipSync(String content) {
        String result = "";
        if (!TextUtils.isEmpty(content)) {
            try {
                // The capacity is only a starting size; the buffer grows if the compressed bytes
                // exceed it.
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream(content.length());
                GZIPOutputStream zipOutputStream = new GZIPOutputStream(arrayOutputStream);
                // getBytes uses the platform default charset, UTF-8 on Android, and unzipSync's
                // toString decodes with the same default, so a round trip keeps the text.
                zipOutputStream.write(content.getBytes());
                // Closing finishes the deflater and writes the gzip trailer. It has to come before
                // toByteArray, or the bytes would be truncated.
                zipOutputStream.close();
                // Base64.DEFAULT inserts line breaks into the output. Base64.decode with DEFAULT
                // in unzipSync accepts them.
                result = Base64.encodeToString(arrayOutputStream.toByteArray(), Base64.DEFAULT);
                arrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void unzip(String content, Callback callback) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(content)) {
            String unzipped = unzipSync(content);
            if (!TextUtils.isEmpty(unzipped)) {
                isSuccess = true;
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), unzipped);
            }
        }

        if (!isSuccess) {
            // Failure passes an explicit null as the extra callback argument, unlike gzip's
            // failure call.
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "unknown error"), null);
        }
    }

    @Override
    public String unzipSync(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        GZIPInputStream gzipInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String result = null;
        try {
            // Invalid Base64 throws IllegalArgumentException, which the catch below absorbs,
            // leaving the result null.
            byte[] contentBytes = android.util.Base64.decode(content, android.util.Base64.DEFAULT);
            if (contentBytes != null && contentBytes.length > 0) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(contentBytes);
                // The constructor reads the gzip header at once, so input that is not gzip fails
                // here with an IOException.
                gzipInputStream = new GZIPInputStream(byteArrayInputStream);

                byte[] buffer = new byte[2048];
                int offset;
                // read returns the number of bytes filled, at most 2048, and -1 at end of stream;
                // only that many bytes are copied each pass.
                while ((offset = gzipInputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, offset);
                }

                result = byteArrayOutputStream.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing gzipInputStream also closes the ByteArrayInputStream it wraps; closing a
            // ByteArrayOutputStream has no effect on its data.
            try {
                if (gzipInputStream != null) {
                    gzipInputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
