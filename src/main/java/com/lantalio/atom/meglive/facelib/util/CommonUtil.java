/*
 * Static helpers for the liveness module: loading the bundled model resource into memory, checking
 * connectivity, keeping a per-install identifier in shared preferences, and joining captured image
 * bytes into one comma-separated Base64 string. The methods share no state apart from the
 * preferences entry that getUUIDString reads and writes.
 */
package com.lantalio.atom.meglive.facelib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.lantalio.atom.meglive.facelib.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.UUID;

/**
 * 常用工具类
 */
public class CommonUtil {
    
    /**
     * Private so the class is used only through its static methods.
     */
    private CommonUtil(){
        
    }
    
    /**
     * 读取模型文件
     */
    public static byte[] readModel(Context context) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream inputStream = null;
        // Copies the raw resource in 1 KB chunks; read returns -1 at the end of the stream.
        byte[] buffer = new byte[1024];
        int len;
        try {
            inputStream = context.getResources().openRawResource(R.raw.livenessmodel);
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If reading fails partway, the bytes copied so far are still returned, and an empty array
        // if opening the resource failed.
        byte[] context_buffer = baos.toByteArray();
        return context_buffer;
    }
    
    public static boolean isNetAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = null;
        if (connectivity != null) {
            mNetworkInfo = connectivity.getActiveNetworkInfo();
        }
        // True while a connection is still being set up, not only once it is connected; a null
        // manager or no active network gives false.
        return mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
    }
    
    /**
     * 获取UUID
     *
     * @return base64后的uuid
     */
    public static String getUUIDString(Context context) {
        // The stored value is reused, so every call after the first returns the same identifier.
        String uuid = context.getSharedPreferences("faceib", Context.MODE_PRIVATE).getString("key_uuid", "");
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        uuid = UUID.randomUUID().toString();
        // Base64.DEFAULT wraps lines and ends the output with a newline, and that exact string is
        // what gets stored and returned.
        uuid = Base64.encodeToString(uuid.getBytes(), Base64.DEFAULT);
        context.getSharedPreferences("faceib", Context.MODE_PRIVATE).edit().putString("key_uuid", uuid).apply();
        return uuid;
    }
    
    /**
     * 获取 图片 base64
     */
    public static String buildImageBase64(HashMap<String, byte[]> results) {
        try {
            StringBuffer image = new StringBuffer();
            StringBuffer imageAction = new StringBuffer();
            // Output order is best image, environment image, then action images, each encoded
            // without line breaks and followed by a comma.
            if (results != null && results.size() > 0) {
                byte[] imageBest = results.get("image_best");
                if (imageBest != null) {
                    image.append(Base64.encodeToString(imageBest, Base64.NO_WRAP));
                    image.append(",");
                }
                byte[] imageEnv = results.get("image_env");
                if (imageEnv != null) {
                    image.append(Base64.encodeToString(imageEnv, Base64.NO_WRAP));
                    image.append(",");
                }
                // Action indices run from 1 to the map size minus 2, because the size counts the
                // best and environment entries; for example keys image_best, image_env and
                // image_action1 to image_action3 give size 5 and i = 1..3.
                for (int i = 1; i < results.keySet().size() - 1; i++) {
                    byte[] imageAct = results.get("image_action" + String.valueOf(i));
                    if (imageAct != null) {
                        imageAction.append(Base64.encodeToString(imageAct, Base64.NO_WRAP));
                        imageAction.append(",");
                    }
                }
                if (!TextUtils.isEmpty(imageAction)) {
                    // Only the action list's final comma is dropped, so the example above yields
                    // best,env,a1,a2,a3 with each part in Base64.
                    image.append(imageAction.replace(imageAction.length() - 1, imageAction.length(), ""));
                }
            }
            return image.toString().trim();
        } catch (Exception ex) {
            // Any exception during encoding yields an empty string rather than a partial result.
            return "";
        }
    }
}
