package ctrip.base.ui.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Map;

import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.StringUtil;

/**
 * 用于处理采用图片分页控件跳转组件URI枚举和方法
 */
public class UriUtis {

    public enum UriType {
        INNER,          //跳转到自己app的协议，scheme为ctrip
        INNER_HTTP,     //跳转到h5
        EXTERNAL_HTTP,  //跳转到非自己产品的h5
        ILLEGAL,        //不是合法的URI,或者不合法的URI
        CRN
    }

    /**
     * 解析二维码内容，返回UriType 只支持ctrip协议直接跳转，和HTTP协议直接跳转
     */
    public static UriType obtainUriTypeFromQrcode(String content) {
        // ILLEGAL is the fallback for empty input and for anything that no later branch matches.
        UriType type = UriType.ILLEGAL;
        if (TextUtils.isEmpty(content)) {
            return type;
        } else if (CtripURLUtil.isCRNURL(content)) {
            return UriType.CRN;
        } else if (content.startsWith("ctrip://")) {
            return UriType.INNER;
        } else {
            Map valueMap = CtripURLUtil.getValueMap(Uri.parse(content));
            String value = null;
            value = (String) valueMap.get("app_open_url");

            if (!TextUtils.isEmpty(value)) {
                try {
                    byte[] decoded = Base64.decode(value, Base64.DEFAULT);
                    if (decoded != null) {
                        value = new String(decoded, "UTF-8");
                        if (value != null && value.startsWith("ctrip://")) {
                            return UriType.INNER;
                        }
                    }
                } catch (Throwable throwable) {
                    // Any decode failure, such as malformed Base64, makes the content ILLEGAL at
                    // once, without falling through to the http check.
                    return UriType.ILLEGAL;
                }
            }

            content = content.toLowerCase();
            if (content.startsWith("http://") || content.startsWith("https://")) {
                Uri uri = Uri.parse(content);
                String host = uri.getHost();
                if (TextUtils.isEmpty(host)) {
                    return UriType.ILLEGAL;
                }
                if (StringUtil.isCtripURL(content)) {
                    return UriType.INNER_HTTP;
                } else {
                    return UriType.EXTERNAL_HTTP;
                }
            }
            return UriType.ILLEGAL;
        }
    }

    private static void logUri(String uri) {
    }

    /**
     * URI的协议方式为ctrip的跳转
     */
    public static void jump4SchemeCtrip(String uri) {
        logUri(uri);
        ComponentApiProvideUtil.isJumpByUrl(uri);
    }

    /**
     * URI的协议为CRN的跳转
     */
    public static void jump4CRN(Context context, String uri) {
        logUri(uri);
        ComponentApiProvideUtil.openUrl(context, uri, null);
    }

    /**
     * URL地址为HTTP,且如果是自己产品内的URL使用内部h5容器打开
     */
    public static void jump4SchemeHTTP(Activity activity, String uri) {
        logUri(uri);
        if (CtripURLUtil.isCRNURL(uri)) {
            ComponentApiProvideUtil.openUrl(activity, uri, null);
        } else {
            ComponentApiProvideUtil.goToH5AdvContainer(activity, uri, "", "", false);
        }
    }

    public static void jump(Context context, String uri) {
        logUri(uri);
        // Paths beginning with "/" go to openUrl along with CRN URLs. Everything else opens in the
        // H5 container with two empty strings and false.
        if (CtripURLUtil.isCRNURL(uri) || uri.startsWith("/")) {
            ComponentApiProvideUtil.openUrl(context, uri, null);
        } else {
            ComponentApiProvideUtil.goToH5AdvContainer(context, uri, "", "", false);
        }
    }

    private UriUtis() {
    }
}
