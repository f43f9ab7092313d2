/*
 * Turns eligible image URLs into their WebP variant by appending "_.webp" before any query string.
 * isWebpUrl decides eligibility: the host must pass the ImageLoaderUrlTransSupportUtil whitelist,
 * and the text after the last dot, without its query, must be jpg, jpeg or png, ignoring case.
 * getHostIpConnection separately sets an HTTP Host header from the URL's host.
 */
package ctrip.business.imageloader.util;

import android.text.TextUtils;

import ctrip.foundation.util.StringUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class WebpSupportUtils {

    public static final String WEBP_SUPPORT_POSTFIX_JPG = "JPG";
    public static final String WEBP_SUPPORT_POSTFIX_PNG = "PNG";
    public static final String WEBP_SUPPORT_POSTFIX_JPEG = "JPEG";

    public static final String WEBP_URL_KEY1 = "images4.c-ctrip.com";
    public static final String WEBP_URL_KEY2_HEAD = "dimg";
    public static final String WEBP_URL_KEY2_TAIL = ".c-ctrip.com";
    public static final String WEBP_URL_KEY3 = "youimg1.c-ctrip.com";
    public static final String WEBP_URL_KEY4 = "pages.c-ctrip.com";
    public static final String WEBP_URL_KEY5 = "pages.ctrip.com";
    public static final String WEBP_URL_KEY6 = "pic.c-ctrip.com";
    public static final String WEBP_OVERSEA_URL_KEY1 = "ak-d.tripcdn.com";
    public static final String WEBP_OVERSEA_URL_KEY2 = "youimg1.tripcdn.com";
    public static final String WEBP_OVERSEA_AWS_URL_KEY3 = "aw-d.tripcdn.com";

    public static final String IMAGES4_IP_HOST = "images4.c-ctrip.com";
    public static final String YOUIMG1_IP_HOST = "youimg1.c-ctrip.com";
    public static final String DIMG04_IP_HOST = "dimg04.c-ctrip.com";

    public static final String WEBP_URL_SUFFIX = "_.webp";

    public static final String NEW_URL_SUPPORT = "?proc=aicp";


    public static String getWebpUrl(String url) {
        if (isWebpUrl(url)) {
            String suffix = "";
            if (!StringUtil.isEmpty(url) && url.contains("?")) {
                String[] strArray = url.split("\\?");
                if (null != strArray && strArray.length >= 2) {
                    url = strArray[0];
                    suffix = strArray[1];
                }
            }
            // The WebP suffix goes after the original extension; with no query it ends the URL.
            url = url + WEBP_URL_SUFFIX;

            if (suffix.length() > 0) {
                url = url + "?" + suffix;
            }
        }

        return url;
    }

    /**
     * Only sets the Host request header to the URL's own host and returns the same connection; it
     * must run before the connection connects, since HttpURLConnection rejects request properties
     * afterwards.
     */
    public static HttpURLConnection getHostIpConnection(HttpURLConnection conn, URL url) {
        String unicodeHost = url.getHost();
        if (TextUtils.isEmpty(unicodeHost)) {
            return conn; // 解析域名失败，直接走图片原链路。
        }
        conn.setRequestProperty("Host", unicodeHost);
        return conn;
    }


    public static boolean isWebpUrl(String url) {
        try {
            if (ImageLoaderUrlTransSupportUtil.isUrlHostSupportTrans(url)) {
                // Splits the whole URL, query included, e.g. ".../b.png?v=1" has last segment
                // "png?v=1", trimmed to "png" below.
                String[] pathSegments = url.split("\\.");
                if (pathSegments != null && pathSegments.length >= 1) {
                    String ext = pathSegments[pathSegments.length - 1];
                    if (ext.contains("?")) {
                        String[] extSegments = ext.split("\\?");
                        if (extSegments != null && extSegments.length >= 2) {
                            ext = extSegments[0];
                        }
                    }
                    return ext.equalsIgnoreCase(WEBP_SUPPORT_POSTFIX_PNG) || ext.equalsIgnoreCase(WEBP_SUPPORT_POSTFIX_JPEG) || ext.equalsIgnoreCase(WEBP_SUPPORT_POSTFIX_JPG);
                }
            }
        } catch (Exception e) {
            // Any exception makes the URL ineligible.
            e.printStackTrace();
        }

        return false;
    }

}
