/*
 * Sends a byte array as the body of an HTTP request to a fixed upload endpoint, with the model's
 * channel and filename as query parameters, and reports the outcome through the callback as one of
 * three statuses. The fastjson response bean is written back to text and parsed again into an
 * org.json object, and that object is what the callback receives. The shared instance holds no
 * fields, so calls do not depend on each other.
 */
package ctrip.android.service.upload;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;

/** Uploads one in-memory file (a window image) to the file service of its channel. */
public class CTUploadFileManager {
    /**
     * Only the base address; the channel and filename query parameters are added to it on each
     * call.
     */
    public static final String UPLOAD_URL = "https://upload.example/file/v2/api/upload";
    private static final CTUploadFileManager instance = new CTUploadFileManager();

    public static CTUploadFileManager getInstance() {
        return instance;
    }

    /** SUCCESS with the service's answer ({"url", "file_name"}), FAIL otherwise, FAIL_EXIT without data */
    public void uploadFile(byte[] data, String contentType, CTUploadFileImageModel model, final CTUploadFileImageCallback callback) {
        // Null or empty data gives FAIL_EXIT with a null payload and sends no request; a null
        // callback makes this a silent return.
        if (data == null || data.length == 0) {
            if (callback != null) callback.onResult(CTUploadFileImageCallback.ResultStatus.FAIL_EXIT, null);
            return;
        }
        // A null model or null field is sent as an empty value, e.g. "channel=&filename=", rather
        // than left out.
        String channel = model == null || model.channel == null ? "" : model.channel;
        String filename = model == null || model.filename == null ? "" : model.filename;
        // Uri.Builder encodes the values, so channel "img" and filename "a b.png" give
        // "...upload?channel=img&filename=a%20b.png".
        String url = Uri.parse(UPLOAD_URL).buildUpon().appendQueryParameter("channel", channel)
                .appendQueryParameter("filename", filename).build().toString();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", contentType);
        CTHTTPRequest<JSONObject> request = CTHTTPRequest.buildHTTPRequest(url, data, JSONObject.class);
        request.httpHeaders(headers);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<JSONObject>() {
            @Override
            public void onResponse(CTHTTPResponse<JSONObject> response) {
                // The request is still sent without a callback; only the answer is dropped.
                if (callback == null) return;
                try {
                    // A missing response bean is read as "{}", which has no "url" key, so it ends
                    // as FAIL with an empty object.
                    org.json.JSONObject json = new org.json.JSONObject(response.responseBean == null ? "{}" : response.responseBean.toJSONString());
                    // Both conditions are needed: status 200 with {"file_name":"x"} but no "url"
                    // is FAIL, and that JSON is still passed on.
                    boolean ok = response.statusCode == 200 && json.has("url");
                    callback.onResult(ok ? CTUploadFileImageCallback.ResultStatus.SUCCESS : CTUploadFileImageCallback.ResultStatus.FAIL, json);
                } catch (org.json.JSONException e) {
                    // Text that org.json cannot parse gives FAIL with a null payload.
                    callback.onResult(CTUploadFileImageCallback.ResultStatus.FAIL, null);
                }
            }

            @Override
            public void onError(CTHTTPError error) {
                // A request error reports FAIL with null, while FAIL_EXIT is kept for the no-data
                // case above.
                if (callback != null) callback.onResult(CTUploadFileImageCallback.ResultStatus.FAIL, null);
            }
        });
    }
}
