package ctrip.business.plugin.util;

import org.json.JSONObject;

import ctrip.business.file.fileupload.CTFileUploadManager;
import ctrip.business.file.fileupload.OnFileUploadCallback;
import ctrip.business.file.fileupload.model.CTFileUploadParams;
import ctrip.business.file.fileupload.model.CTFileUploadResultModel;

/**
 * The file-upload plugin call ("File.uploadFiles"): the request JSON ({files:[{filePath, channel,
 * isPublic, scene, contentType, authorization}], ext}) goes to the file upload manager, and its
 * result ({files:[...]}) comes back as JSON.
 */
public class CTFileUploadPluginUtil {

    public interface OnFileUploadPluginListener {
        void onResult(JSONObject resultObject);
    }

    public static void uploadFiles(String params, final OnFileUploadPluginListener listener) {
        CTFileUploadParams uploadParams = DataParseUtil.parseObjectFromJsonString(params, CTFileUploadParams.class);
        if (uploadParams == null) {
            uploadParams = new CTFileUploadParams();
        }
        CTFileUploadManager.uploadFiles(uploadParams, new OnFileUploadCallback() {
            @Override
            public void onResult(CTFileUploadResultModel result) {
                if (listener == null) {
                    return;
                }
                JSONObject json = DataParseUtil.getJSONObjectFromObj(result);
                listener.onResult(json == null ? new JSONObject() : json);
            }
        });
    }
}
