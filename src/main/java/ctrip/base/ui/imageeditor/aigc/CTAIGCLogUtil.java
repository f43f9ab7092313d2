/*
 * Reports AIGC UserComment reads and writes as metrics through ImageEditorLogApiProvider, each
 * with a value of 0 and the comment as its userComment tag.
 */
package ctrip.base.ui.imageeditor.aigc;

import android.text.TextUtils;

import ctrip.base.ui.imageeditor.externalapi.ImageEditorLogApiProvider;

import java.util.HashMap;
import java.util.Map;

class CTAIGCLogUtil {
    /**
     * 写入AIGC值日志：需要上报 userComment
     */
    static void logWrite(String userComment) {
        Map<String, String> tags = new HashMap<>();
        tags.put("userComment", userComment);
        ImageEditorLogApiProvider.logMetric("o_bbz_aigc_write", 0, tags);
    }

    /**
     * 读取AIGC值日志：如果读到AIGC值 上报 userComment
     */
    static void logRead(String userComment) {
        // A null or empty comment is not reported on read, while logWrite has no such check.
        if (TextUtils.isEmpty(userComment)) return;
        Map<String, String> tags = new HashMap<>();
        tags.put("userComment", userComment);
        ImageEditorLogApiProvider.logMetric("o_bbz_aigc_read", 0, tags);
    }

}
