/*
 * Offers JavaScript three device tools: reading an image's pixel size, scanning nearby Wi-Fi
 * networks and joining one. Each reports through the callback with a success map followed by a
 * data map, or with only a failure map carrying the exception message. The image lookup runs on a
 * background thread. The Wi-Fi calls start on the caller's thread and answer from the Wi-Fi
 * manager's callbacks.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.imageutils.BitmapUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import ctrip.android.basebusiness.wifi.CtripWIFIManager;
import ctrip.android.basebusiness.wifi.WiFiInfo;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.InputStream;
import java.net.URL;

public class CRNToolsPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "InnerTools";
    }

    @CRNPluginMethod("getImageSize")
    public void getImageSize(final Activity activity, final String method, final ReadableMap param, final Callback callback) {
        // Runs off the main thread because a remote image is fetched over the network before its
        // size is known.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String uri = param.getString("uri");
                    Uri imageUri = Uri.parse(uri);
                    int width;
                    int height;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the bounds are decoded, so the file's dimensions are read without
                    // allocating its pixels.
                    options.inJustDecodeBounds = true;
                    if (uri.startsWith("file://")) {
                        BitmapFactory.decodeFile(imageUri.getPath(), options);
                        height = options.outHeight;
                        width = options.outWidth;
                    } else {
                        URL url = new URL(uri);
                        InputStream inputStream = (InputStream) url.getContent();
                        Pair<Integer, Integer> pair;
                        // The stream is closed even if decoding throws. A content object that is
                        // not an InputStream fails the cast above and is caught below.
                        try {
                            pair = BitmapUtil.decodeDimensions(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        width = pair.first;
                        height = pair.second;
                    }
                    // Example: a 640 by 480 image replies with height 480 and width 640.
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putInt("height", height);
                    writableMap.putInt("width", width);
                    if (callback != null) {
                        callback.invoke(CRNPluginManager.buildSuccessMap(method), writableMap);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.invoke(CRNPluginManager.buildFailedMap(method, e.getMessage()));
                    }
                }
            }
        });
    }

    @CRNPluginMethod("getScanWifi")
    public void getScanWifi(final Activity activity, final String method, final ReadableMap param, final Callback callback) {
        try {
            // Only the scan callback answers. A non-empty error code is added next to the raw
            // JSON, but the reply still uses the success map, so JavaScript must look for
            // error_code.
            CtripWIFIManager.getInstance().scanWifi(activity, new CtripWIFIManager.WIFIManagerCallback() {
                @Override
                public void onScanResult(String errorCode, String responseJSON) {
                    WritableMap map = Arguments.createMap();
                    map.putString("data", responseJSON);
                    if (!TextUtils.isEmpty(errorCode)) {
                        map.putString("error_code", errorCode);
                    }
                    if (callback != null) {
                        callback.invoke(CRNPluginManager.buildSuccessMap(method), map);
                    }
                }

                @Override
                public void onConnectedResult(int errorCode, String responseJSON) {
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.invoke(CRNPluginManager.buildFailedMap(method, e.getMessage()));
            }
        }
    }

    @CRNPluginMethod("connectWiFi")
    public void connectWifi(final Activity activity, final String method, final ReadableMap param, final Callback callback) {
        try {
            // The bridge map is converted into a WiFiInfo object, so a conversion error lands in
            // the catch below and replies with failure.
            WiFiInfo info = ReactNativeJson.convertToPOJO(param, WiFiInfo.class);
            CtripWIFIManager.getInstance().connectWifi(info, new CtripWIFIManager.WIFIManagerCallback() {
                @Override
                public void onScanResult(String errorCode, String responseJSON) {
                }

                @Override
                public void onConnectedResult(int status, String note) {
                    WritableMap map = Arguments.createMap();
                    map.putString("status", String.valueOf(status));
                    map.putString("note", note);
                    if (callback != null) {
                        callback.invoke(CRNPluginManager.buildSuccessMap(method), map);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.invoke(CRNPluginManager.buildFailedMap(method, e.getMessage()));
            }
        }
    }
}
