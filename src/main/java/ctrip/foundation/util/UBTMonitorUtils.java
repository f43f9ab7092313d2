/*
 * Reports a file download's size as a UBT metric tagged with its URL, through
 * UBTLogUtil.logMetric.
 */
package ctrip.foundation.util;

import java.util.HashMap;
import java.util.Map;

/** UBT monitors of foundation work. */
public class UBTMonitorUtils {

    public static void monitorFileDownload(String url, long size) {
        Map<String, String> tags = new HashMap<>();
        tags.put("url", url);
        UBTLogUtil.logMetric("o_file_download_size", size, tags);
    }
}
