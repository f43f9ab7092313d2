/*
 * Routes app scheme URLs to native destination pages, H5 containers, CRN pages, a mini program or
 * other installed apps. isJumpByUrl decides whether a URL belongs to the app's wireless schemes.
 * It then sends the URL either to the destination handler on the Bus or, wrapped in a VIEW intent,
 * to handleUri. handleUri picks a branch from the formatted page name, and its h5 branch calls
 * openCtripEncodedUri. That method reads a Base64 url and a numeric type from the raw query, and
 * its type 3 calls isJumpByUrl again. When handleUri routes nothing, it opens a home page instead.
 */
package com.ctrip.b.welfare.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ctrip.b.welfare.R;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.bus.Bus;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5v2.util.ThirdAppJumpSchemaUtils;
import ctrip.common.BaseLibInit;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.common.schema.CtripSchemaURL;
import ctrip.foundation.schema.CtripSchemaUtil;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

public class IntentHandlerUtilV2 {
    private static final String TAG = "IntentHandlerUtilV2";

    /**
     * 原生页面的跳转请用下面这个协议
     */
    private static final String GS_START_URL = "ctripxct://wireless/destination";

    /**
     * Returns true when the URL was claimed: a CRN URL, or one of the wireless scheme forms. Any
     * other URL returns false untouched.
     */
    public static boolean isJumpByUrl(String url, Context activity) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("+")) {
            url = url.replaceAll("\\+", "&");
        }
        // CRN URLs are opened before any scheme parsing and always count as handled.
        if (CtripURLUtil.isCRNURL(url)) {
            CtripSchemaUtil.openUrl(activity, url, "");
            return true;
        }
        // The decoded form is used only for the scheme and prefix checks; the routing below uses
        // the undecoded url.
        Uri uri = Uri.parse(Uri.decode(url));
        boolean isWirelessJump = false;
        if (uri != null) {
            String host = uri.getHost();
            String scheme = uri.getScheme();
            if ("ctrip".equals(scheme)
                && "wireless".equals(host)) {
                isWirelessJump = true;
            }
            String appScheme = uri.toString();
            if (!StringUtil.emptyOrNull(appScheme) && !StringUtil.emptyOrNull(GS_START_URL)
                && appScheme.startsWith(GS_START_URL)) {
                isWirelessJump = true;
            }

            if ((!StringUtil.emptyOrNull(appScheme) && appScheme.startsWith("ctripxct://wireless")) || isWirelessJump) {
                if (activity != null) {
                    // URLs starting with GS_START_URL go straight to the destination handler; all
                    // others go through handleUri, which needs the Context to be an Activity here.
                    if (StringUtil.emptyOrNull(url) || !url.startsWith(GS_START_URL)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        handleUri((Activity) activity, intent, false);
                    } else {
                        Bus.callData(activity, "destination/h5_to_native_action", url);
                    }
                }
                // Returns true once the URL matches, even when activity is null and nothing is
                // opened.
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false only when the intent has no data; otherwise it returns whether a branch
     * routed, or true when there was no page name.
     */
    public static boolean handleUri(final Activity activity, Intent intent, boolean serviceAliveCheck) {
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }
        String appScheme = data.toString();
        if (appScheme.contains("+")) {
            appScheme = appScheme.replaceAll("\\+", "&");
        }
        Uri uri = Uri.parse(appScheme);
        HashMap<String, String> parmaMap = CtripURLUtil.getValueMap(uri);
        // Keeps the normalized full string in the parameter map under "adUrl"; only the login
        // branch reads the map here.
        parmaMap.put("adUrl", appScheme);
        CtripSchemaURL url = new CtripSchemaURL(uri);
        String pageName = url.getFormatedPageName();
        String urlStr = url.getFormatedURL();
        boolean isJump = false;
        // Without both a formatted URL and a page name no branch runs, and control falls through
        // to the home page.
        if (!StringUtil.emptyOrNull(urlStr) && !StringUtil.emptyOrNull(pageName)) {
            LogUtil.e("jump url==" + urlStr);
            if (urlStr.startsWith(GS_START_URL)) {
                isJump = Bus.callData(activity, "destination/h5_to_native_action", urlStr) != null; // null: no destination host answered
            } else if ("h5".equalsIgnoreCase(pageName)) { //进入容器页,根据type值，判断走旧h5容器或加载好的h5 bundle包
                Log.e(TAG, "urlStr:" + urlStr);
                isJump = openCtripEncodedUri(uri, activity);
            } else if (pageName.startsWith("login") && appScheme.startsWith("ctripxct://wireless/login/openMiniProgram")) {
                String userName = parmaMap.get("username");
                String path = parmaMap.get("path");
                String type09 = parmaMap.get("type");
                String isNeedToken = parmaMap.get("isNeedToken");
                String ignoreAlert = parmaMap.get(ThirdAppJumpSchemaUtils.ignore_jump_app_alert_key);
                isJump = true;
                // type and isNeedToken default to 0 whenever StringUtil.toInt yields -1. isJump is
                // already true, whatever the Bus returns.
                Bus.callData(activity, "login/openMiniProgram", userName, path, StringUtil.toInt(type09) == -1 ? 0 : StringUtil.toInt(type09), StringUtil.toInt(isNeedToken) == -1 ? 0 : StringUtil.toInt(isNeedToken), ignoreAlert);
            }
        }
        // The home lookup happens only when nothing was routed. A Class answer starts that
        // activity; anything else leads to the H5 home below.
        Object home = isJump ? null : Bus.callData(null, "home/GET_HOME_CLASSNAME");
        if (home instanceof Class) {
            Intent serviceIntent = new Intent(activity.getApplicationContext(), (Class) home);
            activity.startActivity(serviceIntent);
        } else if (!isJump) { // no home host registered: the app's home is the welfare home page the launcher opens
            CtripH5Manager.goToH5Container(activity, BaseLibInit.getWelfareHomeH5Url(), "悦途出行", "welfareHome", true);
        }
        // A URL without a page name reports true even though only the home page was opened.
        return isJump || StringUtil.isEmpty(pageName);
    }

    //处理经过编码的url schema跳转逻辑
    private static boolean openCtripEncodedUri(Uri uri, Activity fragment) {
        // The result r is true when the url or type parameter is missing, or when the Base64
        // decode succeeded. It is false when decoding failed or the type is not one of 1 to 5.
        if (uri == null || fragment == null) {
            return false;
        }

        //非生产环境做兼容：将‘+’分隔的url和参数替换为‘&’分隔
        if (LogUtil.xlgEnabled() && (!Env.isProductEnv() || !ctrip.android.basebusiness.env.Package.isMCDPackage())) {
            String newUrl = uri.toString();
            if (!TextUtils.isEmpty(newUrl) && newUrl.indexOf("+type") > 0) {
                newUrl = newUrl.replace("+url=", "&url=").replace("+type=", "&type=").replace("+needguid=", "&needguid=").replace("+GUID=", "&GUID=");
                uri = Uri.parse(newUrl);
            }
        }

        // Both values stay raw and are not percent-decoded, so Base64 characters reach the decoder
        // unchanged.
        String encodedUrl = getQueryParameter("url", uri);
        String type = getQueryParameter("type", uri);

        boolean r;
        Pair<String, String> result = null;
        if (TextUtils.isEmpty(encodedUrl) || TextUtils.isEmpty(type)) {
            r = true;
        } else {
            r = false;
            //先解码
            try {
                // A malformed Base64 value throws, and the exception is swallowed. That leaves r
                // false and result null, so the method returns false.
                byte[] urlBytes = Base64.decode(encodedUrl, Base64.DEFAULT);
                if (urlBytes != null) {
                    String finalUrl = new String(urlBytes, "UTF-8");
                    result = new Pair<String, String>(finalUrl, type);
                }
                r = true;
            } catch (Throwable e) {
            }
        }
        // A decoded URL with a non-numeric type returns r, which is true here, without opening
        // anything.
        if (result == null || !TextUtils.isDigitsOnly(result.second)) {
            return r;
        }
        Log.e(TAG, "final url : " + result.first);
        Log.e(TAG, "type : " + result.second);
        final int finalType = Integer.parseInt(result.second);
        switch (finalType) {
            case 1:
                String encodedUrl2 = result.first;
                // Drops one leading slash so the path is appended directly to the hybrid module
                // folder path, e.g. "/a/index.html" becomes "a/index.html".
                if (encodedUrl2 != null && encodedUrl2.startsWith("/")) {
                    encodedUrl2 = encodedUrl2.substring(1);
                }
                CtripH5Manager.goToH5Container(fragment, H5URL.getHybridModleFolderPath() + encodedUrl2, "");
                break;
            case 2:
                // With the same debug condition as above, any non-empty URL opens directly.
                // Otherwise only URLs passing StringUtil.isCtripURL open; others first need
                // confirmation in the dialog.
                if (LogUtil.xlgEnabled() && (!Env.isProductEnv() || !ctrip.android.basebusiness.env.Package.isMCDPackage()) && !StringUtil.isEmpty(result.first)) {
                    CtripH5Manager.goToH5Container(fragment, result.first, "");
                } else {
                    if (StringUtil.isCtripURL(result.first)) {
                        CtripH5Manager.goToH5Container(fragment, result.first, "");
                    } else {
                        showDialog(result.first, fragment);
                    }
                }
                break;
            case 3:
                // Re-dispatches through isJumpByUrl unless the decoded URL's path is "/h5", so
                // nested h5 links are not dispatched again.
                if (!"/h5".equals(Uri.parse(result.first).getPath())) {
                    isJumpByUrl(result.first, fragment);
                }
                break;
            case 4:
                Intent intent = new Intent();
                intent.setData(Uri.parse(result.first));
                // Starts the intent only if some activity resolves it, since startActivity throws
                // ActivityNotFoundException otherwise.
                if (fragment.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() != 0) {
                    fragment.startActivity(intent);
                }
                break;
            case 5:
                if (CtripURLUtil.isCRNURL(result.first)) {
                    CtripSchemaUtil.openUrl(fragment, result.first, "");
                }
                break;
            default:
                // An unknown numeric type returns false even after a successful decode.
                return false;
        }
        return r;
    }

    /**
     * Shows the URL as text with two buttons. lef_btn only dismisses, while right_btn opens the
     * URL in an H5 container and then dismisses.
     */
    private static void showDialog(final String url, final Activity fragment) {
        final Dialog dialog = new Dialog(fragment);
        // The platform requires window features to be requested before any content is set, so this
        // precedes setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.pay_common_bg_alert);
        View view = LayoutInflater.from(fragment).inflate(R.layout.common_url_warning_layout, null);
        TextView textview = (TextView) view.findViewById(R.id.content_text);
        textview.setText(url);
        view.findViewById(R.id.lef_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CtripH5Manager.goToH5Container(fragment, url, "");
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Looks up the first pair whose key exactly matches and returns its value still encoded. It
     * returns "" for a bare key with no '=', and null when there is no query or no match.
     */
    private static String getQueryParameter(String key, Uri uri) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return null;
        }

        // Encodes the key so it compares against the encoded query text.
        String encodedKey = Uri.encode(key, null);
        int length = query.length();
        int start = 0;
        do {
            int nextAmpersand = query.indexOf('&', start);
            int end = nextAmpersand != -1 ? nextAmpersand : length;

            int separator = query.indexOf('=', start);
            // An '=' found past the current '&' belongs to a later pair, so the key runs to the
            // end of this pair.
            if (separator > end || separator == -1) {
                separator = end;
            }
            // E.g. query "a=1&url=abc&type=2", key "type": the pairs start at 0, 4 and 12. At 12
            // the separator is 16, and 16-12 equals 4, the key length, so "2" is returned.
            if (separator - start == encodedKey.length()
                && query.regionMatches(start, encodedKey, 0, encodedKey.length())) {

                if (separator == end) {
                    return "";
                } else {
                    String encodedValue = query.substring(separator + 1, end);
                    return encodedValue;
                }
            }

            if (nextAmpersand != -1) {
                start = nextAmpersand + 1;
            } else {
                break;
            }
        } while (true);

        return null;
    }
}
