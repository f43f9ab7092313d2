/*
 * Opens web pages from router requests or from direct calls. handleUri passes the request
 * parameters to openHybridUrl with mapping turned off. openHybridUrl may map the URL, settles the
 * animation flag, then sends http(s) URLs to goToH5AdvContainer, PDF paths with fixed options, and
 * ctripxct URLs to IntentHandlerUtil. goToH5AdvContainer builds the H5PreRender intent, reads the
 * title and storage switches from the query string and starts the activity. closeCurrentPage then
 * finishes the caller when the URL asks for it.
 */
package ctrip.common.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ctrip.android.view.h5v2.util.H5V2UrlUtil;
import ctrip.android.view.h5v2.util.URLMappingUtil;
import ctrip.common.hybrid.H5PreRender;
import ctrip.common.schema.IntentHandlerUtil;
import ctrip.foundation.crouter.core.CTUriRequest;
import ctrip.foundation.crouter.core.CtripUriHandler;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

public class HybridRouter extends CtripUriHandler {

    private static final String tag = "HybridRouter";

    @Override
    protected boolean handleUri(CTUriRequest request) {
        LogUtil.d(tag, "HybridRouter handle Uri");
        return openHybridUrl(request.getContext(), request.getUrl(), request.getParams().getTitle(),
                request.getParams().isShowLoading(), request.getParams().isHideNav(),
                request.getParams().isWithAnimation(),
                request.getParams().getInitParams(), false, request.getParams().getPageName(), request.getParams().getLoadingTips());
    }

    public static boolean openHybridUrl(Context context, String url, String title,
                                        boolean showLoading, boolean hideNav,
                                        boolean withAnimation, String initParams,
                                        boolean mapping, String pageName,
                                        String loadingTips) {
        if (StringUtil.emptyOrNull(url)) {
            return false;
        }

        // With mapping off, mappingUrl equals url, so the only effect is trimming. An empty mapped
        // result leaves the original URL untrimmed.
        String mappingUrl = url;
        if (mapping)
            mappingUrl = URLMappingUtil.getMappingUrl(url);

        if (!StringUtil.isEmpty(mappingUrl)) {
            url = StringUtil.trim(mappingUrl);
        }
        Uri uri = Uri.parse(url);
        // The lowercased copy lets the scheme and query-switch checks match in any case, for
        // example "JumpAnimation=FADE".
        String lowerUrl = url.toLowerCase();
        boolean jumpAnimationFadeSet = uri != null && lowerUrl.contains("jumpanimation=fade");
        // Example: withAnimation is false but the URL has jumpanimation=fade, which gives true. In
        // either case "disableanimation=yes" forces false. With neither set, the flag stays false.
        if (jumpAnimationFadeSet || withAnimation) {
            withAnimation = !lowerUrl.contains("disableanimation=yes");
        }

        // The path must end in ".pdf", so a query string after it does not matter. The "http"
        // prefix also covers https. PDFs ignore the caller's title, page name, nav and animation
        // flags and always show loading.
        if (uri != null && lowerUrl.startsWith("http") && !StringUtil.emptyOrNull(uri.getPath()) && uri.getPath().endsWith(".pdf")) {
            if (context == null) {
                return false;
            }
            // 打开 PDF
            goToH5AdvContainer(context, url, "", "", false, true, false);
            return true;
        }

        if (lowerUrl.startsWith("http")) {
            if (context == null) {
                return false;
            }
            goToH5AdvContainer(context, url, title, pageName, hideNav, showLoading, withAnimation);
            return true;
        }

        // For ctripxct URLs the result is whatever isJumpByUrl returns. Every other scheme returns
        // false.
        if (lowerUrl.startsWith("ctripxct")) {
            return IntentHandlerUtil.isJumpByUrl(url);
        }

        return false;
    }

    public static void goToH5AdvContainer(Context context, String url, String title, String pageName, boolean hideNav, boolean showLoading, boolean jumpAminstion) {
        if (context == null) {
            return;
        }
        if (StringUtil.emptyOrNull(url)) {
            return;
        }

        Intent intent;
        // When isOpenNew holds, the loading indicator is switched off. The target is H5PreRender
        // in both branches.
        if (H5V2UrlUtil.isOpenNew(url)) {
            intent = new Intent(context, H5PreRender.class);
            showLoading = false;
        } else
            intent = new Intent(context, H5PreRender.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity, such
        // as an application context.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("load url", url);
        intent.putExtra("page name", pageName);
        intent.putExtra("show_loading", showLoading);
        intent.putExtra("hide nav bar flag", hideNav);

        HashMap<String, String> valueMaps = CtripURLUtil.getValueMap(Uri.parse(url));
        // An explicit title wins; otherwise the "title" query parameter is used. The extra is set
        // only when one of them is non-empty.
        if (StringUtil.emptyOrNull(title)) {
            title = valueMaps.get("title");
        }
        if (!StringUtil.emptyOrNull(title)) {
            intent.putExtra("url title", title);
        }

        String disable_sotp_over_http = valueMaps.get("disable_sotp_over_http");
        if (!StringUtil.emptyOrNull(disable_sotp_over_http)) {
            LogUtil.d("disable_sotp_over_http", "disable_sotp_over_http=" + disable_sotp_over_http);
            // Any non-empty disable_sotp_over_http query value is written to key-value storage
            // before the page opens.
            CTKVStorage.getInstance().setString("BaseNetworkHttpOverTcpStorageSP", "disable_sotp_over_http", disable_sotp_over_http);
        }

        String disable_ssl_pinning = valueMaps.get("disable_ssl_pinning");
        if (!StringUtil.emptyOrNull(disable_ssl_pinning) && !Boolean.parseBoolean(disable_ssl_pinning)) {
            LogUtil.d("disable_ssl_pinning", "disable_ssl_pinning=" + disable_ssl_pinning);
            SharedPreferenceUtil.putBoolean("disable_ssl_pinning", Boolean.parseBoolean(disable_ssl_pinning));
        }
        context.startActivity(intent);
        // closeCurrentPage runs after startActivity, so the new page is launched before the caller
        // may finish.
        closeCurrentPage(url, context);
    }

    /**
     * 根据url 中的closeCurrentPage=yes关闭当前页面
     */
    public static void closeCurrentPage(String url, Context context) {
        try {
            // Only an Activity context that is not already finishing is finished. Exceptions are
            // printed and swallowed.
            if (context != null && context instanceof Activity
                    && !StringUtil.emptyOrNull(url) && url.toLowerCase().contains("closecurrentpage=yes"))
                if (!((Activity) context).isFinishing())
                    ((Activity) context).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
