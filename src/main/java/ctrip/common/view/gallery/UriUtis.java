/*
 * Sorts scanned QR strings into link types and opens them through the URL router or the H5
 * container. obtainUriTypeFromQrcode only classifies; the jump methods each act on one kind of
 * link. Every jump method first records a page log of the URL through logUri. The class has only
 * static members and a private constructor.
 */
package ctrip.common.view.gallery;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import ctrip.common.hybrid.CtripH5Manager;
import ctrip.common.schema.IntentHandlerUtil;
import ctrip.common.ubt.CtripActionLogUtil;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

public class UriUtis {

    /**
     * 根据链接类型分类
     */
    public static enum UriType {
        INNER, // scheme:ctrip跳转链接
        INNER_HTTP, // 携程域名http/s跳转链接
        EXTERNAL_HTTP, // 第三方域名http/s链接
        ILLEGAL,
        CRN // 内部域名跳转CRN链接
    }

    private static final String TAG = "ctrip.common.view.gallery.UriUtis";

    /**
     * obtain The type of link;
     *
     * @param qrcode 链接
     * @return 链接类型
     */
    public static UriType obtainUriTypeFromQrcode(String qrcode) {
        // ILLEGAL is the starting result and is returned at once for null or empty input.
        UriType uriType = UriType.ILLEGAL;
        if (TextUtils.isEmpty(qrcode)) {
            return uriType;
        }

        if (CtripURLUtil.isCRNURL(qrcode)) {
            return UriType.CRN;
        }

        if (qrcode.startsWith("ctrip://")) {
            uriType = UriType.INNER;
        } else {
            String appOpenUrl = (String) CtripURLUtil.getValueMap(Uri.parse(qrcode)).get("app_open_url");
            if (!TextUtils.isEmpty(appOpenUrl)) {
                try {
                    byte[] data = Base64.decode(appOpenUrl, Base64.DEFAULT);
                    if (data != null) {
                        String value = new String(data, "UTF-8");
                        if (value != null && value.startsWith("ctrip://")) {
                            uriType = UriType.INNER;
                            return uriType;
                        }
                    }
                } catch (Throwable e) {
                    uriType = UriType.ILLEGAL;
                    return uriType;
                }
            }
            String url = qrcode.toLowerCase();
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (TextUtils.isEmpty(Uri.parse(url).getHost())) {
                    uriType = UriType.ILLEGAL;
                } else if (StringUtil.isCtripURL(url)) {
                    uriType = UriType.INNER_HTTP;
                } else {
                    uriType = UriType.EXTERNAL_HTTP;
                }
            } else {
                uriType = UriType.ILLEGAL;
            }
        }
        return uriType;
    }

    /**
     * ctrip Scheme跳转链接
     *
     * @param qrcode 链接
     */
    public static void jump4SchemeCtrip(String qrcode) {
        logUri(qrcode);
        // The boolean result of isJumpByUrl is not used.
        IntentHandlerUtil.isJumpByUrl(qrcode);
    }

    /**
     * CRN内部域名跳转
     *
     * @param context 上下文
     * @param qrcode  链接
     */
    public static void jump4CRN(Context context, String qrcode) {
        logUri(qrcode);
        CtripH5Manager.openUrl(context, qrcode, null);
    }

    /**
     * http/s跳转链接：CRN链接直接打开，其他跳H5容器
     *
     * @param activity 当前界面
     * @param qrcode   链接
     */
    public static void jump4SchemeHTTP(Activity activity, String qrcode) {
        logUri(qrcode);
        // CRN links open through openUrl; any other link goes to the H5 container with empty
        // strings and false.
        if (CtripURLUtil.isCRNURL(qrcode)) {
            CtripH5Manager.openUrl(activity, qrcode, null);
        } else {
            CtripH5Manager.goToH5AdvContainer(activity, qrcode, "", "", false);
        }
    }

    /**
     * 外部jump：CRN链接或以/开头的链接直接打开，其他跳H5容器
     * @param context Activity界面
     * @param url 需要打开的URL
     */
    public static void jump(Context context, final String url) {
        logUri(url);
        // url must not be null, since startsWith is called on it; CRN links and paths starting
        // with "/" open through openUrl.
        if (CtripURLUtil.isCRNURL(url) || url.startsWith("/")) {
            CtripH5Manager.openUrl(context, url, null);
        } else {
            CtripH5Manager.goToH5AdvContainer(context, url, "", "", false);
        }
    }

    private UriUtis() {

    }

    /**
     * Logs the page "myctrip_qrcode_jump_page" with the link under the key "url".
     */
    private static void logUri(String qrcode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("url", qrcode);
        CtripActionLogUtil.logPage("myctrip_qrcode_jump_page", map);
    }
}
