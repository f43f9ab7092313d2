package ctrip.common.util;

import java.nio.charset.StandardCharsets;

import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;

/** Where images are kept on the device. */
public class PathUtil {

    /** The local copy of a web image (named by the MD5 of its URL); a local path stays as it is. */
    public static String getLocalImagePath(String url) {
        if (url == null || !url.regionMatches(true, 0, "http", 0, 4)) {
            return url;
        }
        return FileUtil.FOLDER + "image/" + StringUtil.getMD5(url.getBytes(StandardCharsets.UTF_8));
    }
}
