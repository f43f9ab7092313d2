package ctrip.base.ui.gallery.util;

import ctrip.foundation.util.UBTLogUtil;

import java.util.Map;

/**
 * Logs of the photo detail page.
 */
public class GalleryLogUtil {

    public static void galleryDetailLogCallPV(Map<String, Object> logMap) {
        UBTLogUtil.logTrace("o_bbz_imagebrowser_call", logMap);
    }
}
