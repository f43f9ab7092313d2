/*
 * Parses ctrip or ctripxct URIs whose host is "wireless" and takes the first path segment as the
 * page name. A static table, filled on first use and shared by all instances, maps old page names
 * to newer ones. When the name changes, the URL is rebuilt with the new name in place of the old
 * one. Callers read the result through getters once the constructor has run.
 */
package ctrip.common.schema;

import android.net.Uri;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CtripSchemaURL {
    /**
     * The first path segment exactly as it appears in the URI; it stays null when the URI is not a
     * wireless URI or has no page.
     */
    private String oldPageName;
    private String formatedPageName;
    /**
     * Null unless a page name was found; otherwise it is the URI string, with the page name
     * replaced when it maps to a new one.
     */
    private String formatedURL;
    private boolean isNeedLogin;
    private boolean isUidMatched;

    /**
     * Keys are lower-case old page names, so a lookup must lower-case its input first.
     */
    private static HashMap<String, String> compatiblePageNameMap = new HashMap<String, String>();
    private static ArrayList<String> needLoginPageNameList = new ArrayList<String>();

    /**
     * 存在auth_level=1的参数，则表明需要登录
     */
    private static final String kNeedLoginFlagForUrl = "auth_level=1";

    /**
     * A null URI returns at once, so every field keeps its default: null strings, and false for
     * both flags.
     */
    public CtripSchemaURL(Uri uri) {

        if (uri == null) {
            LogUtil.e("CtripSchemaURL config, input uri is NULL");
            return;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();

        // A missing scheme or host is only logged; the scheme check below then fails, so only the
        // two flags get set.
        if (StringUtil.emptyOrNull(scheme)
                || StringUtil.emptyOrNull(host)) {
            LogUtil.e("CtripSchemaURL---Invalid Uri:"
                    + uri.toString());
        }

        // These flags are set for every non-null URI, whatever its scheme.
        isUidMatched = true;
        isNeedLogin = false;

        if (("ctripxct".equalsIgnoreCase(scheme) || "ctrip".equalsIgnoreCase(scheme))
                && "wireless".equalsIgnoreCase(host)) {

            String pageName = "";

            List<String> paths = uri.getPathSegments();

            // 得到Page Name
            if (paths != null && paths.size() > 0) {
                pageName = paths.get(0);
            }

            if (!StringUtil.emptyOrNull(pageName)) {
                // 如果存在页面名称，格式化
                oldPageName = pageName;
                formatedPageName = formatPageName(oldPageName);

                // 将URL中的Page Name替换为格式化后的Page Name
                formatedURL = uri.toString();
                // The URL is rewritten only when the new name differs, ignoring case; an unmapped
                // name maps to itself and is skipped.
                if (!StringUtil.emptyOrNull(oldPageName)
                        && !oldPageName.equalsIgnoreCase(formatedPageName)) {
                    formatedURL = uri.toString().replaceFirst(Pattern.quote("/" + oldPageName),
                            Matcher.quoteReplacement("/" + formatedPageName));
                }
            } else {

                // 如果pageName==null或""，表明没有页面，属于非法url

                LogUtil.e("CtripSchemaURL---no page name:"
                        + uri.toString());
            }

        }
    }

    private static void initCompatiblePageNameMap() {
        // Filled only while empty, so the entries are added once and then reused by all later
        // calls.
        if (compatiblePageNameMap.isEmpty()) {
            compatiblePageNameMap.put("flight_inquire", "flight_inland_inquire");
            compatiblePageNameMap.put("ticketorder", "vacation_tour_orderdetail");

            compatiblePageNameMap.put("overseahotel", "hotel_oversea_detail");
            compatiblePageNameMap.put("overseahotelorder", "hotel_oversea_orderdetail");
            compatiblePageNameMap.put("grouponhotelorder", "hotel_groupon_orderdetail");
            compatiblePageNameMap.put("hotelcommentsubmit", "hotel_inland_comment");
            compatiblePageNameMap.put("hotel_inquire", "hotel_inland_inquire");
            compatiblePageNameMap.put("trainorder", "train_orderdetail");
            compatiblePageNameMap.put("internationalflightorder", "flight_int_orderdetail");
            compatiblePageNameMap.put("vacationorder", "vacation_tour_orderdetail4url");
            compatiblePageNameMap.put("inlandhotel", "hotel_inland_detail");
            compatiblePageNameMap.put("normalhotelorder", "hotel_inland_orderdetail");
            compatiblePageNameMap.put("inlandflightorder", "flight_inland_orderdetail");
            compatiblePageNameMap.put("vacation_tour_order", "vacation_tour_orderdetail4url");
            compatiblePageNameMap.put("normalhotelorder", "hotel_inland_orderdetail");
            compatiblePageNameMap.put("myctrip", "myctrip_home");
            compatiblePageNameMap.put("schedule", "schedule_home");
            compatiblePageNameMap.put("voice", "home_jump_call");
            compatiblePageNameMap.put("ar_map", "ctripar_map_activity");
            compatiblePageNameMap.put("c_push_update_msg", "home_push_update_msg");
            compatiblePageNameMap.put("main_app_version_update", "home_app_version_update");

        }
    }

    private static void initNeedLoginPageNameList() {
        // Filled only while empty, like the page-name table.
        if (needLoginPageNameList.isEmpty()) {
            needLoginPageNameList.add("myctrip_myaccount");
            needLoginPageNameList.add("myctrip_commoninfo");
            needLoginPageNameList.add("widget_invoice_main");
            needLoginPageNameList.add("widget_person_main");
            needLoginPageNameList.add("widget_address_main");
        }
    }


    /**
     * 将旧的页面名称映射为兼容的页面名称
     */
    private static String formatPageName(String pageName) {
        // A null or empty name returns "" before the table is touched.
        if (StringUtil.emptyOrNull(pageName)) {
            return "";
        }
        initCompatiblePageNameMap();


        // The name is lower-cased for the lookup, so "TrainOrder" gives "train_orderdetail"; an
        // unmapped name comes back in its own casing.
        String compatibleName = compatiblePageNameMap.get(pageName.toLowerCase());

        if (StringUtil.emptyOrNull(compatibleName)) {
            return pageName;
        } else {
            return compatibleName;
        }
    }

    public String getFormatedPageName() {
        return this.formatedPageName;
    }

    public String getFormatedURL() {
        return this.formatedURL;
    }

    public String getOldPageName() {
        return oldPageName;
    }

    /**
     * The constructor sets this to false and nothing shown changes it.
     */
    public boolean isNeedLogin() {
        return isNeedLogin;
    }


    /**
     * True for any non-null URI and false when the URI was null.
     */
    public boolean isUidMatched() {
        return isUidMatched;
    }

}
