/*
 * Builds a screenshot of the current window for a hybrid page and uploads it, reporting back
 * through one callback that may fire twice. The request JSON supplies a channel and a bizeTag, and
 * the tag is turned into a file name. That file name is returned to the page right away, before
 * CTCurrentWindowImageManager captures and uploads the window. When the upload ends, a second
 * payload reports the outcome. The caller tells the two payloads apart by their dataType field.
 */
package ctrip.android.service.upload.hybrid;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.service.upload.CTCurrentWindowImageManager;
import ctrip.android.service.upload.CTUploadFileImageCallback;
import ctrip.android.service.upload.CTUploadFileImageModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CTCurrentWindowImageHybridUtil {

    private static final String CALLBACK_DATA_TYPE_FILENAME = "fileName";
    private static final String CALLBACK_DATA_TYPE_UPLOADRESULT = "uploadResult";

    public static void appScreenshotUploadFroHybrid(Activity activity, String data, final OnResultCallback callback) {
        // 1.从data中获取channel, bizTag参数
        CTCurrentWindowImageHybridParams params = null;
        try {
            // A parse failure is only printed and leaves params null, so malformed JSON falls into
            // the invalid-parameter branch below.
            params = (CTCurrentWindowImageHybridParams) JSON.parseObject(data, CTCurrentWindowImageHybridParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Missing params or an empty bizeTag or channel produce a single callback with an empty
        // JSONObject, and no screenshot or upload happens.
        if (params == null || TextUtils.isEmpty(params.bizeTag) || TextUtils.isEmpty(params.channel)) {
            // 参数异常，不进行处理
            if (callback != null) {
                callback.onResult(new JSONObject());
            }
            return;
        }

        final String channel = params.channel;
        // The file name is created before the upload starts so the page can learn it without
        // waiting for the upload to finish.
        String filename = CTCurrentWindowImageManager.createFileNameWithTag(params.bizeTag);

        // 2.计算出filename，并回调给h5(保证该回调尽快返回)
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("dataType", CALLBACK_DATA_TYPE_FILENAME);
                jsonObject.put("fileName", filename);
            } catch (JSONException e) {
            }
            // This is the first of two callbacks, and it carries dataType "fileName".
            callback.onResult(jsonObject);
        }

        // 3.截图，并上传
        CTCurrentWindowImageManager.uploadCurrentWindowImage(activity, createCTUploadFileImageModel(channel, filename), new CTUploadFileImageCallback() {
            @Override
            public void onResult(ResultStatus status, JSONObject responseJson) {
                if (callback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("dataType", CALLBACK_DATA_TYPE_UPLOADRESULT);
                        // Success is sent as the string "1" or "0", not as a boolean.
                        jsonObject.put("success", status == ResultStatus.SUCCESS ? "1" : "0");
                        // When the upload gives no response JSON, the payload holds only dataType
                        // and success.
                        if (responseJson != null) {
                            jsonObject.put("url", responseJson.optString("url"));
                            jsonObject.put("file_name", responseJson.optString("file_name"));
                        }
                    } catch (JSONException e) {
                    }
                    callback.onResult(jsonObject);
                }
            }
        });
    }

    /**
     * Packs the channel and generated file name into the upload model passed to the window-image
     * upload.
     */
    private static CTUploadFileImageModel createCTUploadFileImageModel(String channel, String filename) {
        CTUploadFileImageModel model = new CTUploadFileImageModel();
        model.channel = channel;
        model.filename = filename;
        return model;
    }

    public interface OnResultCallback {
        void onResult(JSONObject data);
    }

}
