package ctrip.business.pic.picupload;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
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
     * The preview addresses of uploaded images: each remote address with the custom tail after
     * its query mark, as an upload with that urlSuffix returns it; addresses stay as they are
     * without a tail.
     */
    public static ArrayList<String> combinePreviewImageUrl(PreviewImageParam param) {
        ArrayList<String> list = new ArrayList<>();
        if (param == null || param.urls == null) {
            return list;
        }
        for (String url : param.urls) {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(param.urlSuffix)) {
                list.add(url);
            } else {
                list.add(url + (url.contains("?") ? "&" : "?") + param.urlSuffix);
            }
        }
        return list;
    }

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
