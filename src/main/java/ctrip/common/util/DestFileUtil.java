/*
 * Turns an image reference into a URL that prefers a local copy, and checks whether a path exists
 * on disk.
 */
package ctrip.common.util;

import ctrip.foundation.util.StringUtil;

import java.io.File;

/**
 * 资源文件工具类
 */
public class DestFileUtil {
	public static boolean isFileExist(String dest) {
		File f = new File(dest);
		if (f.exists()) {
			return true;
		}

		return false;
	}

	public static String getImgUrl(String url) {
		// Inputs shorter than 5 characters return "", which also guarantees that substring(0, 4)
		// below cannot go out of range.
		if (StringUtil.emptyOrNull(url) || url.length() < 5) {
			return "";
		}
		String newUrl = "";
		if (url.substring(0, 4).equalsIgnoreCase("http")) {
			String dest = PathUtil.getLocalImagePath(url);
			File f = new File(dest);
			if (f.exists()) {
				newUrl = "file:///" + dest;
			} else {
				newUrl = url;
			}
		} else {
			String dest = PathUtil.getLocalImagePath(url);
			File f = new File(dest);
			if (f.exists()) {
				newUrl = "file:///" + dest;
			} else {
				newUrl = "file:///" + url;
			}
		}
		return newUrl;
	}
}
