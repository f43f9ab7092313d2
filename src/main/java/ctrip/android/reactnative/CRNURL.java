package ctrip.android.reactnative;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.crn.instance.JSExecutorType;

/**
 * A CRN page address: either a package path such as
 * "/rn_xxx/_crn_config?CRNModuleName=App&CRNType=1&initialPage=Home", whose first segment names
 * the package (product), or an online bundle "http://host:port/index.android.bundle?CRNModuleName=..".
 * Page options are query flags whose value is "YES" or "true" (any case).
 */
public class CRNURL {

    public enum SourceType {
        Online, Local
    }

    /** The common bundle every host starts with, and the version file of its package. */
    public static final String COMMON_BUNDLE_PATH = commonPackageFile("common_android.hbc");
    public static final String COMMON_BUNDL_VERISON_PATH = commonPackageFile("_crn_config_v6");

    public String urlStr;
    /** JSON text handed to the page as its initial properties. */
    public String initParams;
    private final String instanceUnionID = UUID.randomUUID().toString();

    public CRNURL(String url) {
        this.urlStr = url == null ? "" : url.trim();
    }

    /** A file of the common package's work directory; "" while the app has no files directory yet. */
    private static String commonPackageFile(String name) {
        try {
            return getRNBundleWorkPathByModuleName("rn_common") + File.separator + name;
        } catch (Throwable e) {
            return "";
        }
    }

    public static boolean isCRNURL(String url) {
        return !TextUtils.isEmpty(url) && "1".equals(getQueryIgnoreCase("CRNType", url));
    }

    /** The query value for a key compared without case; null when absent. */
    public static String getQueryIgnoreCase(String key, String url) {
        for (Map.Entry<String, String> entry : parseQuery(url).entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String url) {
        Map<String, String> query = new HashMap<>();
        if (url == null) {
            return query;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return query;
        }
        String queryStr = url.substring(start + 1);
        int hash = queryStr.indexOf('#');
        if (hash >= 0) {
            queryStr = queryStr.substring(0, hash);
        }
        for (String pair : queryStr.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                // keep the raw value
            }
            query.put(key, value);
        }
        return query;
    }

    public static JSONObject getQueryJSON(String url) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : parseQuery(url).entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException ignored) {
            // keys are never null
        }
        return json;
    }

    /** The package of a local page: the first path segment, e.g. "rn_xxx"; "" for online pages. */
    public static String getProductName(String url) {
        if (TextUtils.isEmpty(url) || isOnline(url)) {
            return "";
        }
        // the URL's path: a deep link's scheme and host (ctripxct://wireless/rn_xxx/...) are no segments
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                return segment;
            }
        }
        return "";
    }

    private static boolean isOnline(String url) {
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static String getRNBundleWorkPathByModuleName(String productName) {
        return PackageUtil.getWebappWorkDirByModule(productName).getAbsolutePath();
    }

    /** The business bundle of a page for the executor: the Hermes bytecode or the JS bundle. */
    public static String correctRNBusinessPath(JSExecutorType jsExecutorType, String url) {
        if (TextUtils.isEmpty(url) || isOnline(url)) {
            return url;
        }
        String workPath = getRNBundleWorkPathByModuleName(getProductName(url));
        return workPath + File.separator + (jsExecutorType == JSExecutorType.HERMES ? "rn_business.hbcbundle" : "rn_business.jsbundle");
    }

    private boolean flag(String key) {
        String value = getQueryIgnoreCase(key, urlStr);
        return "YES".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public String getUrl() {
        return urlStr;
    }

    public String getProductName() {
        return getProductName(urlStr);
    }

    public String getModuleName() {
        return getQueryIgnoreCase("CRNModuleName", urlStr);
    }

    public String getInstanceUnionID() {
        return instanceUnionID;
    }

    public HashMap<String, String> getUrlQuery() {
        return new HashMap<>(parseQuery(urlStr));
    }

    public SourceType getRnSourceType() {
        return isOnline(urlStr) ? SourceType.Online : SourceType.Local;
    }

    public String getUnbundleWorkPath() {
        return getRNBundleWorkPathByModuleName(getProductName());
    }

    /** The lowest package id the page accepts (query minPkgId); 0 when not given. */
    public int minUseablePkgId() {
        try {
            return Integer.parseInt(getQueryIgnoreCase("minPkgId", urlStr));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The packages the page depends on (query dependencyPackages, comma separated). */
    public List<String> getDependencyPackagesList() {
        List<String> list = new ArrayList<>();
        String packages = getQueryIgnoreCase("dependencyPackages", urlStr);
        if (!TextUtils.isEmpty(packages)) {
            for (String item : packages.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    /** The dependencies joined by commas, with the page's own package first when asked. */
    public String getDependencyPackagesStr(boolean withSelf) {
        List<String> list = getDependencyPackagesList();
        if (list.isEmpty()) {
            return "";
        }
        if (withSelf && !list.contains(getProductName())) {
            list.add(0, getProductName());
        }
        return TextUtils.join(",", list);
    }

    public boolean needTransparentBackground() { return flag("isTransparentBg"); }
    public boolean disableAnimation() { return flag("disableAnimation"); }
    /** A page presented from the bottom (query showType=present), as the bus reads it too. */
    public boolean isSlidingFromBottom() { return "present".equalsIgnoreCase(getQueryIgnoreCase("showType", urlStr)); }
    public boolean transparentStatusBar() { return flag("transparentStatusBar"); }
    public boolean needHideDefaultLoading() { return flag("hideDefaultLoading"); }
    public boolean needForceLandscape() { return flag("forceLandscape"); }
    public boolean useDefaultKeyboardStrategy() { return flag("useDefaultKeyboard"); }
    public boolean useAdjustResizeKeyboardStrategy() { return flag("adjustResize"); }
    /** The status bar text colour a page address asks for (query statusBarStyle): "white" or "black". */
    public static boolean isContainerWhiteStatusBarText(String url) { return "white".equalsIgnoreCase(getQueryIgnoreCase("statusBarStyle", url)); }
    public static boolean isContainerBlackStatusBarText(String url) { return "black".equalsIgnoreCase(getQueryIgnoreCase("statusBarStyle", url)); }
    public boolean disableScreenShotFeedback() { return flag("disableScreenShotFeedback"); }
    public boolean disableRestoreCRNActivity() { return flag("disableRestore"); }
    public boolean disableBackWhenLoading() { return flag("disableBackWhenLoading"); }
    public boolean closeCurrentPage() { return flag("closeCurrentPage"); }
    /** Whether the page names its own status bar style (query statusBarStyle). */
    public boolean isContainsStatusbarStyle() { return !TextUtils.isEmpty(getQueryIgnoreCase("statusBarStyle", urlStr)); }
    /** A performance test run: the page is opened with the live common bundle and without Hermes. */
    public boolean needPerfTest() { return flag("perfTest"); }
    public boolean restartWhenSizeChange() { return flag("restartWhenSizeChange"); }
    public boolean isFoldFullScreen() { return flag("isFoldFullScreen"); }
    public boolean isFoldEmbedding() { return flag("isFoldEmbedding"); }
    public boolean disableFoldEmbedding() { return flag("disableFoldEmbedding"); }
}
