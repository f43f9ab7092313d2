/*
 * Reports each failed image decode as one count of the o_image_decode_error metric, tagged with
 * the image format and the place it failed.
 */
package ctrip.business.imageloader.util;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.UBTLogUtil;

/** Reports image decode failures (o_image_decode_error) by format and place. */
public class ImageLoaderLogUtil {
    public static void logImageDecodeError(Throwable error, String format, String where) {
        Map<String, Object> tags = new HashMap<>();
        tags.put("format", format);
        tags.put("where", where);
        // A null error still counts, with an empty error tag; otherwise the tag is the class name,
        // a colon, then the message.
        tags.put("error", error == null ? "" : error.getClass().getName() + ":" + error.getMessage());
        UBTLogUtil.logMetric("o_image_decode_error", 1, tags);
    }
}
