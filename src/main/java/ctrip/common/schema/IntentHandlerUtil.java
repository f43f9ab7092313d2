/*
 * Routes in-app deep links to the screen, Bus module or H5 page they name. isJumpByUrl and
 * jumpByUrl take a raw link string, apply the minappver version gate, and either open it directly
 * or wrap it in a view Intent for handleUri. handleUri reads the page name and login state through
 * CtripSchemaURL and dispatches on the page-name prefix to a Bus module, the H5 container or a
 * locally rewritten H5 or CRN path. A true result means the link was consumed, even when nothing
 * opens, so callers must not treat true as proof that a page was shown. Encoded links on the "h5"
 * page fall through to openCtripEncodedUri, which Base64-decodes a url parameter and acts on its
 * numeric type.
 */
package ctrip.common.schema;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.env.Package;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.bus.Bus;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5v2.util.ThirdAppJumpSchemaUtils;
import ctrip.common.R;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntentHandlerUtil {
    /**
     * Compared by exact string equality against the formatted URL in handleUri, so any extra query
     * or trailing slash misses this branch.
     */
    public static final String VERSION_UPDATE = "ctrip://wireless/main_app_version_update";
    /**
     * Used as a prefix: any link starting with it goes to the destination Bus action as a raw
     * string, ahead of every page-name rule.
     */
    private static final String GS_START_URL = "ctrip://wireless/destination";

    /**
     * Returns true when the link was consumed here (opened, queued, or rejected by the version
     * gate) and false when the caller should handle it another way, for example an http link or an
     * unknown scheme.
     */
    public static boolean isJumpByUrl(String adUrl) {
        if (TextUtils.isEmpty(adUrl)) {
            return false;
        }
        // Decoding before parsing lets a link that arrives percent-encoded as a whole still expose
        // its scheme and host; the prefix tests below use this decoded form, but dispatch always
        // passes the original adUrl.
        Uri uri = Uri.parse(Uri.decode(adUrl));
        // A link that needs a newer app version counts as handled although nothing opens, so the
        // caller does not try it elsewhere.
        if (!IntentHandlerUtil.isSupportCurrentApp(adUrl)) {
            return true;
        }
        if (CtripURLUtil.isCRNURL(adUrl)) {
            CtripH5Manager.openUrl(FoundationContextHolder.getCurrentActivity(), adUrl, null);
            return true;
        }
        boolean isWireless = false;
        if (uri != null) {
            isWireless = "ctrip".equals(uri.getScheme())
                    && "wireless".equals(uri.getHost());
            String adUrlString = uri.toString();
            if (!StringUtil.emptyOrNull(adUrlString)
                    && !StringUtil.emptyOrNull(GS_START_URL)
                    && adUrlString.startsWith(GS_START_URL)) {
                isWireless = true;
            }
            if ((!StringUtil.emptyOrNull(adUrlString) && adUrlString.startsWith("ctripxct://wireless"))
                    || isWireless) {
                Activity activity = FoundationContextHolder.getCurrentActivity();
                // With a foreground activity the link is routed in place; without one a handler
                // activity is started so the link is still processed.
                if(activity!=null) {
                    if(!StringUtil.emptyOrNull(adUrl) && adUrl.startsWith(GS_START_URL)){
                        Bus.callData(activity,"destination/h5_to_native_action", adUrl);
                    }else{
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(adUrl));
                        handleUri(activity, intent, false);
                    }
                }else{
                    // FLAG_ACTIVITY_NEW_TASK is required because this starts an activity from the
                    // application context rather than from an Activity.
                    Intent intent = new Intent(FoundationContextHolder.getContext(), IntentUriHandlerActivity.class);
                    intent.setData(Uri.parse(adUrl));
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(FoundationContextHolder.getContext() != null){
                        FoundationContextHolder.getContext().startActivity(intent);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The boolean from isJumpByUrl is dropped, so links it rejects are silently ignored here.
     */
    public static void jumpByUrl(String adUrl) {
        if (TextUtils.isEmpty(adUrl)) {
            return;
        }
        // The "http" prefix also matches "https", so every web link goes straight to the H5
        // container.
        if (adUrl.startsWith("http")) {
            CtripH5Manager.goToH5Container(FoundationContextHolder.getContext(), adUrl, "");
        } else {
            isJumpByUrl(adUrl);
        }
    }

    /**
     * Returns true when the link is consumed or has no page name, and false when a page name was
     * found but no handler took it. launchFromScheme is only forwarded to the flight page-info
     * fallback.
     */
    public static boolean handleUri(Activity activity, Intent intent,
                                    boolean launchFromScheme) {
        Uri uri = intent.getData();
        if (uri == null)
            return false;

        String uriString = uri.toString();
        // A bare scheme with nothing after it is swallowed as handled.
        if ("ctrip://".equalsIgnoreCase(uriString)) return true;

        if (!IntentHandlerUtil.isSupportCurrentApp(uriString)) {
            return true;
        }

        HashMap<String, String> valueMap = CtripURLUtil.getValueMap(uri);
        // Bus handlers that read valueMap can see the full original link under "adUrl".
        valueMap.put("adUrl",uriString);
        CtripSchemaURL ctripSchemeURL = new CtripSchemaURL(uri);
        String pageName = ctripSchemeURL.getFormatedPageName();
        String reallyUrl = ctripSchemeURL.getFormatedURL();
        boolean handled = true;
        // 只有flight处理失败或未匹配到页面时，才按页面信息再交给flight处理
        boolean tryPageInfo = false;

        // Links that require login report handled here without opening anything.
        if (ctripSchemeURL.isNeedLogin()) {
            return true;
        }
        // A uid in the link that does not match the signed-in user stops the jump after a toast,
        // still reporting handled.
        if (!ctripSchemeURL.isUidMatched()) {
            CommonUtil.showToast("已登录的用户验证失败，请重新登录");
            return true;
        }

        // Without both a formatted URL and a page name nothing is dispatched; handled becomes
        // false, and the final step turns that into true only when the page name is empty.
        if (!StringUtil.emptyOrNull(reallyUrl) && !StringUtil.emptyOrNull(pageName)) {
            LogUtil.e("jump url==" + reallyUrl);
            // The destination prefix is tested before any page-name prefix, so it wins even if the
            // page name would match another branch.
            if (reallyUrl.startsWith(GS_START_URL)){
                Bus.callData(activity,"destination/h5_to_native_action", reallyUrl);
                return true;
            }else if (pageName.startsWith("hotel")) {
                Object hotelResult = Bus.callData(activity, "hotel/handleURL", uri);
                // A null reply from the hotel module counts as handled; only an explicit false
                // means it declined.
                handled = hotelResult == null || (Boolean) hotelResult;
            } else if (pageName.startsWith("call")) {
                Bus.callData(activity, "call/handleURL", uri);
                handled = true;
            } else if (pageName.startsWith("livechat")) { //聊聊
                Bus.callData(activity,"customerservice/h5",uri);
                handled = true;
            } else if(pageName.startsWith("chat")){
                Bus.callData(activity,"chat/handleURL", uri);
                handled = true;
            } else if ("h5".equalsIgnoreCase(pageName)) {
                handled = CtripH5Manager.goToH5PageContainer(activity, reallyUrl);
                if (!handled) {
                    handled = openCtripEncodedUri(uri,activity);
                }
            } else if (pageName.startsWith("myctrip") || pageName.startsWith("widget")) {
                try {
                    // A null reply fails the cast to boolean with an exception, which lands in the
                    // catch and means not handled.
                    handled = (boolean) (Bus.callData(activity, "myctrip/handleURL", uri));
                } catch (Exception e) {
                    handled = false;
                }
            } else if (pageName.startsWith("home")) {
                try {
                    handled = (boolean) (Bus.callData(activity, "home/handleURL", uri));
                } catch (Exception e) {
                    handled = false;
                }
            } else if (pageName.startsWith("ctripar")){
                try {
                    handled = (boolean) (Bus.callData(activity, "ctripar/handleURL", uri));
                } catch (Exception e) {
                    handled = false;
                }
            } else if (reallyUrl.equals(VERSION_UPDATE)) {
                // The home activity class is looked up through the Bus and started with the update
                // link as its action.
                Intent intentNew = new Intent(activity.getApplicationContext(), (Class<?>) Bus.callData(null, "home/GET_HOME_CLASSNAME"));
                intentNew.setAction(reallyUrl);
                activity.startActivity(intentNew);
                handled = true;
            } else if (pageName.startsWith("schedule")) {
                Bus.callData(activity, "schedule/handleURL", uri);
                handled = true;
            } else if (pageName.startsWith("train")) {
                try {
                    // The train module's answer is returned directly, skipping the page-info
                    // fallback and the final empty-page rule below.
                    return (boolean) (Bus.callData(activity, "train/handleURL",ctripSchemeURL, uri));
                } catch (Exception e) {
                    handled = false;
                }
            } else if (pageName.startsWith("flight")) {
                try {
                    // Only a normal reply enables the page-info fallback; if the flight module
                    // throws, the link is treated as handled and the fallback is skipped.
                    handled = (boolean) (Bus.callData(activity, "flight/handleURL", pageName, uri));
                    tryPageInfo = true;
                } catch (Exception e) {
                    handled = true;
                }
            } else if (pageName.startsWith("tour")) {
                Bus.callData(activity, "tour/handleURL",ctripSchemeURL, uri);
                handled = true;
            } else if (pageName.startsWith("common")) {
                if (pageName.equals("common_show_qrcode_scan_page")) {
                    Bus.callData(activity, "qrcode/handleUrl", uri);
                    handled = true;
                } else {
                    handled = false;
                }
            } else if (pageName.startsWith("ticket")) {
                // c1 is the ticket parameter; for example ticket_detail with c1=123 opens
                // "/ticket/index.html#/dest/t123.html". An unrecognised ticket page opens an empty
                // path, and handled stays true.
                HashMap<String, String> tickeMap = CtripURLUtil.getValueMap(uri);
                String newUrl = "";
                if (pageName.equals("ticket_inquire")) {
                    newUrl = "/ticket/index.html#/index";
                } else if (pageName.equals("ticket_list")) {
                    newUrl = "/ticket/index.html#/dest/k-keyword-0/s-tickets?keyword=" + tickeMap.get("c1");
                } else if (pageName.equals("ticket_detail")) {
                    newUrl = "/ticket/index.html#/dest/t" + tickeMap.get("c1") + ".html";
                }
                CtripH5Manager.openUrl(activity.getApplicationContext(), newUrl, "");
                HashMap<String, String> logMap = new HashMap<>();
                logMap.put("oldUrl",uriString);
                logMap.put("newUrl",newUrl);
            } else if (pageName.startsWith("message")) {
                String newH5Url = "/rn_message/crn_config?CRNModuleName=orderDetail_Compoment&CRNType=1";
                CtripH5Manager.openUrl(activity.getApplicationContext(),newH5Url,"");
            } else if (pageName.startsWith("crn") && uriString.length() > 20) {
                int crnOffset = uriString.startsWith("ctripxct://wireless/crn") ? 23 : 20;
                String oldCrnResource = uriString.substring(crnOffset, uriString.length());
                String newCRNUrl = oldCrnResource + "/_crn_config?CRNModuleName=CtripApp&CRNType=1";
                CtripH5Manager.openUrl(activity.getApplicationContext(), newCRNUrl, "");
            } else if (pageName.startsWith("login")) {
                if (uriString.startsWith("ctrip://wireless/login/openMiniProgram") || uriString.startsWith("ctripxct://wireless/login/openMiniProgram")) {
                    String userName = valueMap.get("username");
                    String path = valueMap.get("path");
                    String type = valueMap.get("type");
                    String needToken = valueMap.get("isNeedToken");
                    String ignoreJumpAppAlert = valueMap.get(ThirdAppJumpSchemaUtils.ignore_jump_app_alert_key);
                    // type and isNeedToken are parsed as integers, and a parse result of -1 is
                    // passed on as 0.
                    Bus.callData(activity, "login/openMiniProgram", userName, path, StringUtil.toInt(type) == -1 ? 0 : StringUtil.toInt(type),
                            StringUtil.toInt(needToken) == -1 ? 0 : StringUtil.toInt(needToken),ignoreJumpAppAlert);
                } else if (uriString.endsWith("loginOut")) {
                    Bus.callData(null, "login/logOutAndClear");
                } else {
                    handled = false;
                }
            } else if (isMarketUrl(uriString, valueMap)) {
                return handleMarketUri(activity, uri, valueMap);
            } else if ("pay_qrcode".equals(pageName)){
                Bus.callData(activity,"payment/pay_qrcode",reallyUrl);
            } else {
                // An unknown page name is not handled yet; it is offered to the flight page-info
                // fallback below.
                handled = false;
                tryPageInfo = true;
            }
        } else {
            handled = false;
        }

        // Fallback for flight pages that declined and for unmatched pages: the flight module gets
        // a second chance using the page name and all query values.
        if (!StringUtil.emptyOrNull(pageName) && tryPageInfo && !handled) {
            try {
                handled = (boolean) (Bus.callData(activity, "flight/handleSchemeUrlByPageInfo", pageName, valueMap, uri, launchFromScheme));
            } catch (Exception e) {
                handled = false;
            }
        }
        // A still-unhandled link with an empty page name is reported as handled, so only links
        // that named a page can fail.
        if(handled == false){
            if(!StringUtil.isEmpty(pageName))
                handled = false;
            else{
                handled = true;
            }
        }
        return handled;
    }

    /**
     * 判断是否为market跳转地址
     */
    private static boolean isMarketUrl(String url, HashMap<String, String> valueMap) {
        return url.startsWith("ctrip://wireless/") && (!StringUtil.isEmpty(valueMap.get("hyPkgName")) || !StringUtil.isEmpty(valueMap.get("rnPkgName"))
                || StringUtil.equals("1",valueMap.get("h5Type")));
    }

    /**
     * 处理market跳转，支持h5Type、hy和rn三种方式
     */
    private static boolean handleMarketUri(Activity activity, Uri uri, HashMap<String, String> valueMap) {
        String oldUrl = uri.toString();
        LogUtil.d("handleMarketUri","enter handleMarketUri1");
        // h5Type=1 takes precedence over the package parameters, and the scheme and host are
        // rewritten to the mobile web origin with the rest of the link kept as is.
        if(StringUtil.equals(valueMap.get("h5Type"),"1")){
            String h5Url = oldUrl.replace("ctrip://wireless/","https://m.ctrip.com/");
            LogUtil.d("handleMarketUri","h5Type---" + h5Url);
            CtripH5Manager.openUrl(activity.getApplicationContext(),h5Url,"");
            return true;
        }
        //hybrid包跳转
        if (!StringUtil.isEmpty(valueMap.get("hyPkgName"))) {
            String pkgName = valueMap.get("hyPkgName");
            String webApp = oldUrl.replace("ctrip://wireless/webapp/", "");
            String html5 = webApp.replace("ctrip://wireless/html5/", "");
            String othersMarket = html5.replace("ctrip://wireless/", "");
            StringBuilder builder = new StringBuilder();
            if (othersMarket.split("\\?")[0].contains("/")) {
                builder.append("/").append(pkgName).append("/index.html#");
                builder.append(othersMarket.substring(othersMarket.indexOf("/"), othersMarket.indexOf("?")));
            } else {
                builder.append("/").append(pkgName).append("/index.html");
            }
            // The whole original query, including the package parameter itself, is carried over to
            // the new URL.
            String path = uri.getQuery();
            if (!StringUtil.isEmpty(path)) {
                builder.append("?");
                builder.append(path);
            }
            LogUtil.d("handleUriMarket", "hy_newOpenUrl=" + builder.toString());
            CtripH5Manager.openUrl(activity.getApplicationContext(), builder.toString(), "");
            return true;
        } else if (!StringUtil.isEmpty(valueMap.get("rnPkgName"))) {
            String pkgName = valueMap.get("rnPkgName");
            // For example rnPkgName=p with query "rnPkgName=p&x=1" opens
            // "/p/_crn_config?CRNType=1&CRNModuleName=CtripApp&rnPkgName=p&x=1".
            StringBuilder builder = new StringBuilder("/");
            builder.append(pkgName).append("/_crn_config?CRNType=1&CRNModuleName=CtripApp");
            String path = uri.getQuery();
            if (!StringUtil.isEmpty(path)) {
                builder.append("&").append(path);
            }
            LogUtil.d("handleUriMarket", "rn_newOpenUrl=" + builder.toString());
            CtripH5Manager.openUrl(activity.getApplicationContext(), builder.toString(), "");
            return true;
        }
        return false;
    }

    /**
     * 打开白标的url地址
     */
    private static boolean openCtripEncodedUri(Uri uri,Activity activity) {
        // Returns false when no usable target was decoded or the type is unknown. A link lacking
        // url or type still returns true because flag starts true.
        if (uri == null || activity == null) {
            return false;
        }
        String oldUrl = null;
        String url = null;
        String type = null;
        String needGuid = null;
        String GUID = null;
        Pair<String, String> pair = null;
        boolean flag = true;


        //测试环境下兼容用+分隔参数的白标调用方式
        if(LogUtil.xlgEnabled() && (!Env.isProductEnv() || !Package.isMCDPackage())){
            String changUnicomScheme = uri.toString();
            if (!TextUtils.isEmpty(changUnicomScheme) && changUnicomScheme.indexOf("+type")>0){
                changUnicomScheme=changUnicomScheme.replace("+url=","&url=");
                changUnicomScheme=changUnicomScheme.replace("+type=","&type=");
                changUnicomScheme=changUnicomScheme.replace("+needguid=","&needguid=");
                changUnicomScheme=changUnicomScheme.replace("+GUID=","&GUID=");
                uri=Uri.parse(changUnicomScheme)	;
            }
        }
        // The custom reader returns still-encoded values, so a '+' inside the Base64 payload stays
        // '+' instead of becoming a space as it would with Uri.getQueryParameter.
        url = getQueryParameter("url",uri);
        type = getQueryParameter("type",uri);
        needGuid = getQueryParameter("needguid",uri);
        GUID = getQueryParameter("GUID",uri);
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(type)) {
            try {
                flag = true;
                // Any failure while decoding or building the string sets flag to false and leaves
                // pair null, so nothing is opened.
                byte[] decodedString = Base64.decode(url, Base64.DEFAULT);
                if (decodedString != null) {
                    oldUrl = new String(decodedString, "UTF-8");
                    if("1".equals(needGuid)){
                        //需要把guid级联进去
                        oldUrl = oldUrl + (oldUrl.contains("?")?"&":"?") + "GUID="+GUID;
                    }
                    pair = new Pair<String, String>(oldUrl, type);
                }
            } catch (Throwable e) {
                flag = false;
            }
        }
        // The type must consist only of digits to be dispatched. A non-numeric type opens nothing
        // and leaves the result at flag.
        if (pair != null && TextUtils.isDigitsOnly(pair.second)) {
            int old_type = Integer.parseInt(pair.second);
            switch (old_type) {
                case 5:// CRN
                    if (CtripURLUtil.isCRNURL(pair.first)) {
                        CtripH5Manager.openUrl(activity, pair.first, "");
                    }
                    break;
                case 4:// other
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(pair.first));
                    // The link is started only if some installed activity resolves it, so an
                    // unknown scheme does nothing instead of crashing.
                    List<ResolveInfo> queryIntentActivities = activity.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
                    if (queryIntentActivities.size() != 0) {
                        activity.startActivity(intent);
                    }
                    break;
                case 3:// schema
                    // A schema link whose path is exactly "h5" is skipped, since reopening it
                    // would re-enter the h5 page handling.
                    if (!"h5".equals(Uri.parse(pair.first).getPath())) {
                        isJumpByUrl(pair.first);
                    }
                    break;
                case 2:// web
                    //测试环境
                    if(LogUtil.xlgEnabled()  && (!Env.isProductEnv() || !Package.isMCDPackage()) && !StringUtil.isEmpty(pair.first)){
                        CtripH5Manager.goToH5Container(activity, pair.first,"");
                    }else if(StringUtil.isCtripURL(pair.first)){
                        CtripH5Manager.goToH5Container(activity, pair.first,"");
                    }else {
                        showDialog(pair.first,activity);
                    }
                    break;
                case 1:// hybrid
                    String hybridUrl = pair.first;
                    // The leading slash is removed so the relative path can be checked and then
                    // appended to the hybrid module folder path.
                    if (hybridUrl != null && hybridUrl.startsWith("/")) {
                        hybridUrl = hybridUrl.substring(1);
                    }
                    if (!isInsideHybridFolder(hybridUrl)) {
                        break;
                    }
                    hybridUrl = H5URL.getHybridModleFolderPath() + hybridUrl;
                    CtripH5Manager.goToH5Container(activity, hybridUrl,"");
                    break;
                default:
                    return false;
            }
        }
        return flag;
    }

    /**
     * hybrid相对地址是否仍在hybrid目录内
     */
    private static boolean isInsideHybridFolder(String relativeUrl) {
        // Returns false when the decoded path part, taken before any '?' or '#', contains ':' or a
        // ".." segment, so the link cannot name a scheme or climb out of the hybrid folder. A null
        // path returns true.
        if (relativeUrl == null) {
            return true;
        }
        int end = relativeUrl.length();
        int queryIndex = relativeUrl.indexOf('?');
        int fragmentIndex = relativeUrl.indexOf('#');
        if (queryIndex >= 0) {
            end = Math.min(end, queryIndex);
        }
        if (fragmentIndex >= 0) {
            end = Math.min(end, fragmentIndex);
        }
        // Decoding first catches encoded forms: "a%2F..%2Fb" decodes to "a/../b" and is rejected,
        // and backslashes are treated as slashes, so "a\..\b" is rejected too.
        String path = Uri.decode(relativeUrl.substring(0, end)).replace('\\', '/');
        if (path.contains(":")) {
            return false;
        }
        for (String segment : path.split("/")) {
            if ("..".equals(segment.trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 白标
     * @param url web地址
     * @param activity 上下文
     */
    private static void showDialog( String url ,Activity activity) {
        // requestFeature must run before content is added to the window, which is why it comes
        // before setContentView.
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.common_bg_alert);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.common_url_warning_layout, null);
        TextView contentTextView = (TextView) view.findViewById(R.id.content_text);
        contentTextView.setText(url);
        view.findViewById(R.id.lef_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Only the right button opens the URL; the left button just dismisses the dialog.
        view.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CtripH5Manager.goToH5Container(activity, url,"");
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 从uri 的获取 query 参数
     */
    private static String getQueryParameter(String name, Uri uri) {
        // Scans the raw encoded query pair by pair and returns the first value whose key matches
        // exactly, still percent-encoded. A key with no '=' yields an empty string, and a missing
        // key or query yields null.
        final String query = uri.getEncodedQuery();
        if (query == null) {
            return null;
        }

        final String encodedName = Uri.encode(name, null);
        final int length = query.length();
        int start = 0;
        do {
            final int nextAmpersand = query.indexOf('&', start);
            final int end = nextAmpersand != -1 ? nextAmpersand : length;

            int separator = query.indexOf('=', start);
            // An '=' found after the next '&' belongs to a later pair, so the current pair is
            // treated as a bare key.
            if (separator > end || separator == -1) {
                separator = end;
            }

            // For "url=abc&type=2" and name "type", the first pair spans 0 to 7 with key length 3,
            // so it is skipped; the next spans 8 to 14 with '=' at 12, giving the value "2".
            if (separator - start == encodedName.length() && query.regionMatches(start, encodedName, 0, encodedName.length())) {
                if (separator == end) {
                    return "";
                } else {
                    return query.substring(separator + 1, end);
                }
            }

            if (nextAmpersand == -1) {
                return null;
            }

            start = nextAmpersand + 1;

        } while (true);
    }

    /**
     * 是否支持当前App的版本
     *
     * @param adUrl
     * @return true：支持  false：不支持
     */
    public static boolean isSupportCurrentApp(String adUrl) {
        // Returns false only when a non-empty minappver parameter is newer than the fixed current
        // version. Missing, empty or unparsable parameters pass. The whole link is lower-cased
        // first, so the key matches in any case.
        if (!TextUtils.isEmpty(adUrl)) {
            String adUrlTemp = adUrl.toLowerCase();
            if (adUrlTemp != null) {
                if (adUrlTemp.contains("minappver")) {
                    Uri uri = Uri.parse(adUrlTemp);
                    String minAppver = uri.getQueryParameter("minappver");
                    if (!TextUtils.isEmpty(minAppver)) {
                        String currentVer = "873.006";
                        // For example minappver "900.1" against "873.006" has a larger major part
                        // and is rejected. "873.006" compares equal and passes.
                        if (compareAppVersion(minAppver, currentVer) <= 0) {
                            return true;
                        } else {
                            Map<String, String> map = new HashMap<>();
                            map.put("url", adUrl);
                            map.put("minAppver", minAppver);
                            map.put("currentVer", currentVer);
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Compares the parts before the first dot numerically. If those are equal, or either is not a
     * number, it falls back to comparing the whole strings as text, so "873.1" counts as newer
     * than "873.006" because '1' sorts after '0'.
     */
    private static int compareAppVersion(String ver1, String ver2) {
        String[] parts1 = ver1.split("\\.", 2);
        String[] parts2 = ver2.split("\\.", 2);
        try {
            long major1 = Long.parseLong(parts1[0].trim());
            long major2 = Long.parseLong(parts2[0].trim());
            if (major1 != major2) {
                return major1 < major2 ? -1 : 1;
            }
        } catch (NumberFormatException e) {
            // 非数字版本号按文本比较
        }
        return ver1.compareTo(ver2);
    }


}
