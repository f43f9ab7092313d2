/*
 * Sends one metric per abnormal image, tagged with its type and URL on top of the caller's tags. A
 * null type and the none type are dropped.
 */
package ctrip.business.imageloader;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.UBTLogUtil;

/** Reports images much larger or smaller than their views (o_image_abnormal_size). */
public class AbnormalImageCheck {
    private static final AbnormalImageCheck instance = new AbnormalImageCheck();

    public static AbnormalImageCheck getInstance() {
        return instance;
    }

    public void logAbnormalImage(AbnormalImageType type, String url, Map<String, Object> info) {
        if (type == null || type == AbnormalImageType.none) {
            return;
        }
        // Copies the caller's map, so adding type and url never changes it.
        Map<String, Object> tags = info == null ? new HashMap<String, Object>() : new HashMap<>(info);
        tags.put("type", type.name());
        tags.put("url", url);
        UBTLogUtil.logMetric("o_image_abnormal_size", 1, tags);
    }
}
