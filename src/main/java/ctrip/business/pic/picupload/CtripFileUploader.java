package ctrip.business.pic.picupload;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsLogApiProvider;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.foundation.FoundationContextHolder;

/**
 * The file uploader under the package the media plugins import it from, with the plugins' trace
 * of an upload request.
 */
public class CtripFileUploader extends ctrip.common.pic.imagepick.CtripFileUploader {

    /**
     * Traces the raw request of an upload-images plugin call, the calling page and platform.
     */
    public static void logUploadImagesInit(String params, InvokFromPlatform fromPlatform) {
        Map<String, Object> logMap = new HashMap<>();
        Activity activity = FoundationContextHolder.getCurrentActivity();
        logMap.put("context_msg", activity == null ? "context is null" : activity.getClass().getName());
        logMap.put("params", params);
        logMap.put("callFromPlatform", fromPlatform != null ? fromPlatform.getName() : "");
        CTMediaToolsLogApiProvider.logDevTrace("o_bbz_upload_images_init_param", logMap);
    }
}
