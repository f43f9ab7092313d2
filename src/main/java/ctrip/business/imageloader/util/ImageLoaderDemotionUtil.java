/*
 * Tracks whether this device can decode AVIF images and permanently marks it as unable after
 * repeated AVIF decode failures. Load failures come in through whenLoadFailUrl, but only
 * CtripFrescoAvifDecodeException counts. From the second such failure the status becomes
 * not-supported, is saved in CTKVStorage so it persists, and is reported once as a metric.
 * isDeviceSupportAvifDecode reads the saved value on first use and caches it in the static status
 * field, which the failure path also writes.
 */
package ctrip.business.imageloader.util;

import ctrip.business.imageloader.avif.CtripFrescoAvifDecodeException;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class ImageLoaderDemotionUtil {
    private static final String SUPPORTED_AVIF_DOMAIN = "supported_avif_domain";
    private static final String SUPPORTED_AVIF_KEY = "supported_avif_key";
    private static final int DEFAULT_SUPPORTED_AVIF_VALUE = 0;
    private static final int NOT_SUPPORTED_AVIF_VALUE = -1;
    private static final int SUPPORTED_AVIF_VALUE = 1;
    /**
     * 0 means the stored value has not been read yet; after the first read or a recorded failure
     * it holds 1 or -1.
     */
    private static int currentDeviceSupportAvifStatus = DEFAULT_SUPPORTED_AVIF_VALUE;
    /**
     * Counts for the whole process and is never reset, so the two failures needed may come from
     * different URLs.
     */
    private static int avifDecodeFailCount = 0;


    public static void whenLoadFailUrl(Throwable reason, String url) {
        boolean avifDecodeFail = isAvifDecodeFail(reason);
        if (avifDecodeFail) {
            recordAvifDecodeFail(reason, url);
        }
    }

    /**
     * A null throwable and any other failure type, such as a network error, return false and leave
     * the counter unchanged.
     */
    private static boolean isAvifDecodeFail(Throwable throwable) {
        if (null == throwable) {
            return false;
        }
        if (throwable instanceof CtripFrescoAvifDecodeException) {
            return true;
        } else {
            return false;
        }
    }

    private static void recordAvifDecodeFail(Throwable throwable, String key) {
        // First failure makes the count 1 and returns; the second makes it 2 and falls through.
        avifDecodeFailCount++;
        if (avifDecodeFailCount < 2) {//至少2次解码异常,才记录为不支持Avif
            return;
        }
        // Once the status is -1, later failures only bump the counter, so the storage write and
        // metric happen at most once per process, or not at all if -1 was already loaded from
        // storage.
        if (currentDeviceSupportAvifStatus != NOT_SUPPORTED_AVIF_VALUE) {
            currentDeviceSupportAvifStatus = NOT_SUPPORTED_AVIF_VALUE;
            CTKVStorage.getInstance().setInt(SUPPORTED_AVIF_DOMAIN, SUPPORTED_AVIF_KEY, NOT_SUPPORTED_AVIF_VALUE);
            Map<String, String> util_avif_forbidden = new HashMap<>();
            util_avif_forbidden.put("imageUrl", key);
            // The message holds the exception's text plus its direct cause only; a null throwable
            // leaves errorMsg null.
            String msg = null;
            if (throwable != null) {
                msg = throwable.toString();
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    msg = msg + ",cause:" + cause.toString();
                }
            }
            util_avif_forbidden.put("errorMsg", msg);
            UBTLogUtil.logMetric("o_pic_image_util_avif_forbidden", 0.f, util_avif_forbidden);
        }
    }

    /**
     * Missing or 0 in storage maps to supported (1); only a stored -1 gives false, e.g. empty
     * storage, getInt returns default 0, status becomes 1, result true.
     */
    public static boolean isDeviceSupportAvifDecode() {
        if (currentDeviceSupportAvifStatus == DEFAULT_SUPPORTED_AVIF_VALUE) {
            currentDeviceSupportAvifStatus = CTKVStorage.getInstance().getInt(SUPPORTED_AVIF_DOMAIN, SUPPORTED_AVIF_KEY, DEFAULT_SUPPORTED_AVIF_VALUE);
            if (currentDeviceSupportAvifStatus != NOT_SUPPORTED_AVIF_VALUE) {
                currentDeviceSupportAvifStatus = SUPPORTED_AVIF_VALUE;
            }
        }
        if (currentDeviceSupportAvifStatus == NOT_SUPPORTED_AVIF_VALUE) {
            return false;
        }
        return true;
    }
}
