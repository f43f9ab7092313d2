/*
 * Sends one file's bytes to the upload service over HTTP and reports the returned URL and file
 * name. doUpload builds the request URL from the file's channel, public flag and scene, then
 * builds headers with the content type, length, MD5 checksum and an authorization value, and sends
 * the request with a 90-second timeout. Both the response and the error path end in doCallback.
 * doCallback merges a failReason entry into the request's log map and hands the URL, name and log
 * map to the caller; on failure the URL and name are null.
 */
package ctrip.business.file.fileupload;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.SOAIOExceptionV2;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.business.OverSeaSupportManager;
import ctrip.business.file.fileupload.model.FileModel;
import ctrip.foundation.config.AppInfoConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class FileUploadCore {

    /**
     * In milliseconds, as passed to timeout.
     */
    private static final int REQUEST_TIME_OUT = 90 * 1000;

    /**
     * Called once per request; a null uploadedURL means the upload failed.
     */
    interface OnUploadCompleteCallback {
        void onUploadCompleted(String uploadedURL, String uploadedFileName, Map<String, Object> logMap);
    }

    static void doUpload(final byte[] fileBytes, final FileModel fileModel, final OnUploadCompleteCallback callback) {
        final Map<String, Object> logMap = new HashMap<>();
        String requestUrL = createRequestUr(fileModel.channel, fileModel.isPublic, fileModel.scene);
        // The resolved content type can be null when neither the given type nor the path's
        // extension yields one.
        final HashMap<String, String> requestHeader = createRequestHeaders(fileBytes, getFileContentType(fileModel.contentType, fileModel.filePath), fileModel.channel, fileModel.authorization);
        logMap.put("requestUrL", requestUrL);
        logMap.put("requestHeader", requestHeader.toString());
        CTHTTPRequest ctHttpRequest = CTHTTPRequest.buildHTTPRequest(requestUrL, fileBytes, JSONObject.class);
        ctHttpRequest.httpHeaders(requestHeader);
        // Requests are also sent while the app is in the background.
        BadNetworkConfig badNetworkConfig = new BadNetworkConfig(true);
        badNetworkConfig.sendWhenAppIsBackground = true;
        ctHttpRequest.setBadNetworkConfig(badNetworkConfig);
        ctHttpRequest.timeout(REQUEST_TIME_OUT);
        CTHTTPClient.getInstance().sendRequest(ctHttpRequest, new CTHTTPCallback<JSONObject>() {
            @Override
            public void onResponse(CTHTTPResponse<JSONObject> response) {
                int code = response.statusCode;
                if (code == 200) {
                    try {
                        // responseBean is serialized and parsed again to get a plain JSONObject. A
                        // missing key yields a null url or file_name, which the task then treats
                        // as a failure, and a parse error is reported with the HTTP code and the
                        // exception text.
                        JSONObject json = JSONObject.parseObject(response.responseBean.toJSONString());
                        String url = json.getString("url");
                        String fileName = json.getString("file_name");
                        // On a 200 the HTTP code fills both statusCode and subCode of the fail
                        // reason.
                        doCallback(url, fileName, code, code, null, logMap, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        doCallback(null, null, code, code, e.toString(), logMap, callback);
                    }
                } else {
                    doCallback(null, null, code, code, "response.statusCode=" + code, logMap, callback);
                }
            }

            @Override
            public void onError(CTHTTPError error) {
                String reason = null;
                // -1 remains for any code that could not be read.
                int statusCode = -1;
                int subCode = -1;
                try {
                    statusCode = error.statusCode;
                    if (error.exception != null) {
                        reason = error.exception.toString();
                        // Only when the cause is an SOAIOExceptionV2 is subCode taken from its
                        // response code and its message appended to the reason.
                        if (error.exception.getCause() instanceof SOAIOExceptionV2) {
                            SOAIOExceptionV2 soaioExceptionV2 = (SOAIOExceptionV2) error.exception.getCause();
                            subCode = soaioExceptionV2.response.code();
                            reason += "," + soaioExceptionV2.response.message();
                        }
                    }

                } catch (Exception e) {
                    reason += ", catch Exception" + e.toString();
                }
                doCallback(null, null, statusCode, subCode, reason, logMap, callback);
            }
        });
    }

    /**
     * failReason is added even on success, with a null reason, so every log map carries it;
     * nothing is merged when the callback is null.
     */
    private static void doCallback(String url, String fileName, int statusCode, int subCode, String reason, Map<String, Object> logMap, OnUploadCompleteCallback callback) {
        if (callback != null) {
            Map<String, Object> failMap = FileUploadLogUtil.createFailReasonMap(statusCode, subCode, reason);
            logMap.putAll(failMap);
            callback.onUploadCompleted(url, fileName, logMap);
        }
    }


    /**
     * Example: with the overseas flag off, outside the test env, channel "img", fileBizType "1"
     * and an empty scene, the result is the production host plus
     * "/file/v2/api/upload?channel=img&public=1&internet_host=1". The test-env check overrides the
     * overseas choice, and the same fileBizType value fills both public and internet_host. The
     * channel is always appended, so a null channel appears as "null".
     */
    private static String createRequestUr(String channel, String fileBizType, String scene) {
        String url = OverSeaSupportManager.getInstance().isUsingOverSeaUrl() ? "https://upload-overseas.example" : "https://upload.example";
        if (Env.isTestEnv()) {
            if (Env.isFAT()) {
                url = "http://upload-fat.example";
            } else {
                url = "http://upload-uat.example";
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("/file/v2/api/upload?channel=");
        builder.append(channel);
        if (!TextUtils.isEmpty(fileBizType)) {
            builder.append("&public=").append(fileBizType);
            builder.append("&internet_host=").append(fileBizType);
        }
        if (!TextUtils.isEmpty(scene)) {
            builder.append("&scene=").append(scene);
        }
        return builder.toString();
    }

    /**
     * Length, Crc and Authorization are set only for non-null bytes, and doUpload receives only
     * non-empty bytes from the task.
     */
    private static HashMap<String, String> createRequestHeaders(byte[] fileBytes, String contentType, String channel, String authorization) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", contentType);
        if (fileBytes != null) {
            headers.put("Content-Length", String.valueOf(fileBytes.length));
            headers.put("Crc", getFileMD5(fileBytes));
            headers.put("Authorization", getAuthorization(authorization, channel));
        }

        return headers;
    }


    /**
     * A caller-supplied authorization passes through unchanged. Otherwise the value joins these
     * parts with slashes: a 32-character random id (a UUID with its four dashes removed), the
     * current time to the minute in the default time zone, the channel, and the Base64 of a fixed
     * prefix plus AppInfoConfig.getUserAuth().
     */
    private static String getAuthorization(String clientAuth, String channel) {
        if (TextUtils.isEmpty(clientAuth)) {
            String authID = UUID.randomUUID().toString().replace("-", "");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
            Calendar cal = Calendar.getInstance();
            String temp = sdf.format(cal.getTime());
            return "Nephele " + authID + "/" + temp + "/" + channel + "/" + stringToBase64("auth-ctrip:" + AppInfoConfig.getUserAuth());
        } else {
            return clientAuth;
        }
    }

    private static String stringToBase64(String text) {
        // NO_WRAP keeps the encoded text on one line, as a header value needs, and null text gives
        // an empty string.
        return text == null ? "" : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Returns the 16-byte MD5 digest as 32 lowercase hex characters, or an empty string if hashing
     * fails.
     */
    private static String getFileMD5(byte[] fileBytes) {
        String md5Str = "";
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(fileBytes);
            byte[] digest = mdTemp.digest();
            md5Str = byte2str(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    private static String byte2str(byte[] bytes) {
        char[] chars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int length = bytes.length;
        StringBuilder builder = new StringBuilder();

        for (int index = 0; index < length; ++index) {
            byte temp = bytes[index];
            // The mask is needed because a negative byte is sign-extended before the shift; for
            // 0xA3 (-93) the high nibble gives 'a' and the low nibble gives '3'.
            builder.append(chars[temp >>> 4 & 15]);
            builder.append(chars[temp & 15]);
        }

        return builder.toString();
    }

    /**
     * An explicit content type is first tried as a file suffix and is kept as-is when that lookup
     * returns empty. Without one, the extension after the path's last dot is looked up; for
     * example, "/a/b.png" looks up "png", and a path without a dot looks up "". Any exception,
     * such as from a null path, leaves the result null.
     */
    private static String getFileContentType(String contentType, String path) {
        String result = null;
        try {
            if (TextUtils.isEmpty(contentType)) {
                int pos = path.lastIndexOf('.');
                String suffix = pos == -1 ? "" : path.substring(pos + 1);
                result = ContentType.getContentTypeBySuffix(suffix);
            } else {
                result = ContentType.getContentTypeBySuffix(contentType);
                if (TextUtils.isEmpty(result)) {
                    result = contentType;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
