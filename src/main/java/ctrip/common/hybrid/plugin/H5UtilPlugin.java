/*
 * Bridges page script in a hybrid web view to native actions: showing an image gallery, opening
 * URLs, going back, logging, copying to the clipboard, phoning, jumping between hybrid packages
 * and running script asynchronously. Each bridge method wraps the raw command string in an
 * H5URLCommand and posts the real work to mHandler rather than running it on the calling bridge
 * thread; most then answer the page through callBackToH5 with the command's callback tag. Async
 * script runs are a round trip: asyncExcuteJS files a listener under a sequence id and injects
 * script that reports back through setValue, which finds and removes that listener. Both methods
 * lock on this to share the listener map and lastSeqId. Phoning needs callPhone first, so the
 * fragment can check permission, then callPhoneAfterPermission.
 */
package ctrip.common.hybrid.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.webkit.JavascriptInterface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.bus.Bus;
import ctrip.android.view.h5.interfaces.H5UtilEventListener;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5.util.URLDispatcherH5ToCRN;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.common.MainApplication;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.common.schema.IntentHandlerUtil;
import ctrip.common.view.SettingSystemPermissionActivity;
import ctrip.common.view.gallery.Gallery;
import ctrip.common.view.gallery.ImageItem;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in init as the util event listener of the fragment or web view, so those
 * objects can call back into the overridden listener methods below.
 */
public class H5UtilPlugin extends H5Plugin implements H5UtilEventListener {

    /**
     * The injected script in asyncExcuteJS calls window.<TAG>.setValue, so this value must match
     * the name under which this plugin is exposed to the page, or async results never come back.
     */
    public static String TAG = "Util_a";

    /**
     * Compared case-insensitively against the whole rewritten URL in openUrl's targetMode 1
     * branch; only an exact match takes the home-page path.
     */
    private static final String kHomeURLSchemaKey = "ctrip://wireless/";

    /**
     * Set only by the H5WebView constructor; asyncExcuteJS falls back to it when there is no
     * fragment web view.
     */
    private H5WebView mWebView;

    public H5UtilPlugin() {
    }

    public H5UtilPlugin(H5Fragment h5Fragment) {
        super(h5Fragment);
    }

    public H5UtilPlugin(H5WebView h5Webview) {
        super(h5Webview);
        mWebView = h5Webview;
    }

    @Override
    public void init(H5Fragment h5Fragment) {
        h5Fragment.setUtilEventListener(this);
    }

    @Override
    public void init(H5WebView h5WebView){
        h5WebView.setUtilEventListener(this);
    }

    /**
     * 展示图库
     *
     * @param photo
     */
    @JavascriptInterface
    public void showPhotoBroswer(final String photo) {
        // The raw command is logged before parsing, so malformed input still shows up in the log.
        writeLog(photo);
        final H5URLCommand cmd = new H5URLCommand(photo);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                JSONObject argumentsDict = cmd.getArgumentsDict();
                JSONArray images = argumentsDict.optJSONArray("photoList");
                ArrayList<ImageItem> photoList = new ArrayList<ImageItem>();

                // The null check sits in the loop condition, so a missing or non-array photoList
                // yields an empty list instead of skipping the gallery.
                for (int i = 0; images != null && i < images.length(); i++) {
                    JSONObject imageDict = images.optJSONObject(i);
                    ImageItem item = new ImageItem();
                    item.category = imageDict.optString("category", "");
                    item.description = imageDict.optString("imageDescription", "");
                    item.name = imageDict.optString("imageTitle", "");
                    // imageUrl feeds the large view and imageThumbnailUrl the thumbnail grid,
                    // matching the two Gallery modes chosen below.
                    item.largeUrl = imageDict.optString("imageUrl", "");
                    item.smallUrl = imageDict.optString("imageThumbnailUrl", "");
                    photoList.add(item);
                }

                JSONArray shareDataList = argumentsDict.optJSONArray("shareDataList");
                // Used only in large-image mode; thumbnail mode ignores it.
                int showPhotoIndex = argumentsDict.optInt("showPhotoIndex", 0);
                JSONObject meta = argumentsDict.optJSONObject("meta");
                boolean isThumbnailModel = false;
                String businessCode = "";
                if (meta != null) {
                    isThumbnailModel = meta.optBoolean("isThumbnailModel", false);
                    businessCode = meta.optString("businessCode", "");
                }

                // These static Gallery fields are written before the gallery opens, and they are
                // written even when there is no activity to show it in.
                Gallery.hybridShareDataList = shareDataList;
                Gallery.galleryBusinessCode = businessCode;
                if (h5Activity != null) {
                    if (isThumbnailModel) {
                        Gallery.showSmallImages(h5Activity, photoList);
                    } else {
                        Gallery.showLargeImages(h5Activity, photoList, showPhotoIndex);
                    }
                }

                // Sent with a null payload whether or not a gallery was shown.
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * 打开Url
     *
     * @param openUrl
     */
    @JavascriptInterface
    public void openUrl(final String openUrl) {
        writeLog(openUrl);
        final H5URLCommand cmd = new H5URLCommand(openUrl);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject argumentsDict = cmd.getArgumentsDict();

                    String inputUrl = argumentsDict.optString("openUrl", "");
                    HashMap openUrlMap = new HashMap();
                    openUrlMap.put("url", inputUrl);
                    // Traced before any branching, so every requested URL is recorded, including
                    // ones later ignored.
                    LogUtil.logTrace("o_h5_openurl", openUrlMap);

                    // No default is given, so a missing targetMode reads as 0 and the URL loads in
                    // the current web view.
                    int targetMode = argumentsDict.optInt("targetMode");
                    String pageName = argumentsDict.optString("pageName", "");
                    boolean isShowLoadingPage = argumentsDict.optBoolean("isShowLoadingPage", true);
                    JSONObject meta = argumentsDict.optJSONObject("meta");
                    boolean closePage = false;
                    if (!StringUtil.emptyOrNull(inputUrl)) {
                        // A plain substring test on the lower-cased URL, e.g.
                        // "page?closeCurrentPage=YES" gives true, as would the text anywhere else
                        // in the URL.
                        closePage = (inputUrl.toLowerCase().contains("closecurrentpage=yes"));
                    }

                    boolean isHideNavBar = false;
                    String tipsMessage = "";
                    boolean isDeleteH5Page = false;

                    if (meta != null) {
                        isHideNavBar = meta.optBoolean("isHideNavBar");
                        tipsMessage = meta.optString("tipsMessage");
                        isDeleteH5Page = meta.optBoolean("isDeleteCurrentPage");
                    }

                    // CRN URLs are routed before targetMode is read; the return leaves run early,
                    // so no callBackToH5 is sent for them.
                    if (CtripURLUtil.isCRNURL(inputUrl)) {
                        CtripH5Manager.openUrl(MainApplication.getInstance(), inputUrl, "Title");
                        if ((isDeleteH5Page || closePage) && h5Activity != null && !h5Activity.isFinishing()){
                            h5Activity.finish();
                        }
                        return;
                    }

                    // Every branch below works on this rewritten URL, not on the raw openUrl
                    // value.
                    String url = CtripH5Manager.urlHandler(inputUrl);

                    // Mode 4 resolves the URL inside the local hybrid module folder before opening
                    // a new container; mode 5 builds the same prefix in its own variable.
                    if (4 == targetMode) {
                        url = H5URL.getHybridModleFolderPath() + url;
                    }


                    // The title is passed to the new H5 container as its title tag in modes 2 and
                    // 4.
                    String tag = argumentsDict.optString("title", "");
                    switch (targetMode) {
                        case 0: // 当前webview
                            if (h5Fragment != null) {
                                h5Fragment.mWebView.loadUrlWithPackageCheck(url, null);
                            }
                            break;

                        case 1: // CRN页面
                            //转成正规的url，防止参数被转义
                            String actualUrl = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(url);

                            // If the URL converts to a CRN address, the CRN container is started
                            // and the scheme checks below are skipped.
                            if (!StringUtil.isEmpty(actualUrl) && CtripURLUtil.isCRNURL(actualUrl)) {
                                Bus.callData(h5Activity, "reactnative/START_CRN_CONTAINER", actualUrl);
                                break;
                            }
                            // A ctripxct URL containing "common" opens the system permission
                            // settings screen instead of being dispatched.
                            if (url.startsWith("ctripxct") && url.contains("common")) {
                                Intent settingSystemPermissionIntent;
                                settingSystemPermissionIntent = new Intent(h5Activity,
                                        SettingSystemPermissionActivity.class);
                                h5Activity.startActivity(settingSystemPermissionIntent);
                                break;
                            }
                            if (url.startsWith("ctrip")) {
                                // The bare home schema is dispatched through isJumpByUrl and the
                                // current page is closed unconditionally, not only when closePage
                                // is set.
                                if (url.equalsIgnoreCase(kHomeURLSchemaKey)) {//wireless首页处理
                                    LogUtil.e("HOME_CTRIP_WIRELESS");
                                    IntentHandlerUtil.isJumpByUrl(kHomeURLSchemaKey);
                                    if (h5Activity != null && !h5Activity.isFinishing()) {
                                        h5Activity.finish();
                                    }
                                    break;
                                } else {
                                    if (h5Activity != null) {
                                        // Other ctrip-scheme URLs go through IntentHandlerUtil as
                                        // a VIEW intent carrying show_loading; the page closes
                                        // only when asked to.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        intent.putExtra("show_loading", isShowLoadingPage);
                                        IntentHandlerUtil.handleUri(h5Activity, intent,
                                                false);
                                        if ((isDeleteH5Page || closePage) && h5Activity != null
                                                && !h5Activity.isFinishing()) {
                                            h5Activity.finish();
                                        }
                                    }
                                }
                            }
                            // Mode 1 URLs that start with none of the schemes above are dropped
                            // without any action.
                            break;

                        case 2:
                            // The suffix test is exact and case-sensitive, e.g. "a.pdf?v=1" or
                            // "A.PDF" fall through to the H5 container instead of an external
                            // viewer.
                            if (StringUtil.isNotEmpty(url) && url.endsWith(".pdf")) {
                                Uri pdfUri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, pdfUri);
                                intent.putExtra("show_loading", isShowLoadingPage);
                                // FLAG_ACTIVITY_NEW_TASK
                                intent.setFlags(intent.getFlags() | 0x10000000);
                                if (h5Activity != null) {
                                    h5Activity.startActivity(intent);
                                }
                            } else {
                                // Opens from mContext rather than the activity, so it works even
                                // when h5Activity is null; only the close step needs the activity.
                                CtripH5Manager.goToH5Container(mContext, url, tag, pageName, isHideNavBar, isShowLoadingPage, tipsMessage);
                                if ((isDeleteH5Page || closePage) && h5Activity != null && !h5Activity.isFinishing()) {
                                    h5Activity.finish();
                                }
                            }
                            break;

                        case 4:
                            CtripH5Manager.goToH5Container(mContext, url, tag, pageName, isHideNavBar, isShowLoadingPage, tipsMessage);
                            if ((isDeleteH5Page || closePage) && h5Activity != null && !h5Activity.isFinishing()) {
                                h5Activity.finish();
                            }
                            break;

                        case 5:
                            String packageUrl = H5URL.getHybridModleFolderPath() + url;
                            if (h5Fragment != null) {
                                h5Fragment.mWebView.loadUrlWithPackageCheck(packageUrl, null);
                            }
                            break;

                        // Handles targetMode 3 and any value not listed by firing a VIEW intent at
                        // the URL.
                        default: // 其他: 通过Intent打开
                        {
                            // URLs with the weixin prefix are ignored on purpose, as the existing
                            // comment marks.
                            if (url.startsWith("weixin")) {
                                // 微信链接不处理
                            } else if (url.startsWith("file://")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, FileUtil.getFileUri(new File(Uri.parse(url).getPath())));
                                intent.putExtra("show_loading", isShowLoadingPage);
                                if(h5Activity != null){
                                    h5Activity.startActivity(intent);
                                }
                            }else{
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.putExtra("show_loading", isShowLoadingPage);
                                if (h5Activity != null) {
                                    h5Activity.startActivity(intent);
                                }
                            }
                        }
                        break;

                    }
                } catch (Exception e) {
                    // Any exception inside the routing is printed and swallowed, so the callback
                    // below is still sent.
                    e.printStackTrace();
                }
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * 返回上一页
     *
     * @param param
     */
    @JavascriptInterface
    public void backToLast(final String param) {
        writeLog(param);
        final H5URLCommand cmd = new H5URLCommand(param);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                boolean isDeleteH5Page = false;
                JSONObject argumentsDict = cmd.getArgumentsDict();
                // The callback string is stored in the global H5Global field, not sent through
                // callBackToH5; this method sends no callback at all.
                if (argumentsDict != null) {
                    String callBackString = argumentsDict.optString("callbackString", "");
                    isDeleteH5Page = argumentsDict.optBoolean("isDeleteH5Page", false);
                    H5Global.h5WebViewCallbackString = callBackString;
                }

                if (h5Activity != null) {
                    h5Activity.finish();
                    // Calling overridePendingTransition(0, 0) right after finish suppresses the
                    // exit animation when the page is to vanish without a visible transition.
                    if (isDeleteH5Page) {
                        h5Activity.overridePendingTransition(0, 0);
                    }
                }
            }
        });
    }

	/* 
     *扫一扫功能
	 *
	 */

    @Override
    public void startScanQRCode(H5URLCommand command) {


    }


    @JavascriptInterface
    public void h5Log(final String log) {
        writeLog(log);
        // Outside the test environment the message is only written to the log and never parsed or
        // shown.
        if (!Env.isTestEnv()) {
            return;
        }

        final H5URLCommand urlCommand = new H5URLCommand(log);
        // Parsing happens on the calling thread; only the append to the console view is posted.
        final JSONObject jsonObject = urlCommand.getArgumentsDict();
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    String log = jsonObject.optString("log");
                    String result = jsonObject.optString("result");
                    if (!StringUtil.emptyOrNull(log)) {
                        // log and result are each appended on their own line, and empty values are
                        // skipped; any failure, including a missing console, is swallowed.
                        h5Fragment.consoleText.append(log + "\n");
                    }

                    if (!StringUtil.emptyOrNull(result)) {
                        h5Fragment.consoleText.append(result + "\n");
                    }
                } catch (Exception e) {

                }

            }
        });

    }

    @JavascriptInterface
    public void copyToClipboard(final String command) {
        writeLog(command);

        final H5URLCommand cmd = new H5URLCommand(command);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                JSONObject argumentsDict = cmd.getArgumentsDict();
                try {
                    String copyString = argumentsDict.optString("copyString");
                    // Uses the legacy android.text ClipboardManager, whose setText stores plain
                    // text.
                    ClipboardManager cmb = (ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmb != null) {
                        cmb.setText(copyString);
                    }
                    if (copyString != null) {
                        // The copied text is also broadcast locally so in-app receivers registered
                        // for TAG_COPY_STRING_BROADCAST can react to it.
                        Intent intent = new Intent(TAG_COPY_STRING_BROADCAST);
                        intent.putExtra("copyString", copyString);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * Action string of the local broadcast sent after each copy.
     */
    public static final String TAG_COPY_STRING_BROADCAST = "TAG_COPY_STRING_BROADCAST";

    @JavascriptInterface
    public void callPhone(String command) { // has permission check
        writeLog(command);
        // The command is kept in the inherited urlCommand field, so it can be handed on when the
        // permission step completes; the call itself happens in callPhoneAfterPermission.
        urlCommand = new H5URLCommand(command);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (h5Fragment != null) {
                    // Request code 6 goes along with the CALL_PHONE permission check; without a
                    // fragment, no check is made and no call follows.
                    h5Fragment.checkPermissions(
                            6,
                            new String[]{Manifest.permission.CALL_PHONE});
                }
            }
        });

    }

    @JavascriptInterface
    public void setValue(String callbackValue) {
        // Locks on the same monitor as asyncExcuteJS, so a listener cannot be looked up while
        // another thread is inserting into the map.
        synchronized (this) {
            try {
                // The injected script sends a JSON string of the form {va: result, seqId: number};
                // a parse failure is printed and the listener stays pending.
                final JSONObject jsonObj = new JSONObject(callbackValue);
                final String seqId = jsonObj.optString("seqId", "");
                final H5WebView.JavaScriptExecuteResultListener listener = asyncExecuteListenerMap.get(seqId);
                LogUtil.d("js check", "async js execute:" + callbackValue);
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // optString turns the evaluated value into text, so callers always get
                            // a string, empty when va is absent.
                            String result = jsonObj.optString("va", "");
                            writeLog("MLog async js execute:" + result);
                            if (listener != null) {
                                listener.onResult(result);
                            }
                        }
                    });
                    // The listener is removed right after its delivery is posted, so each one
                    // fires at most once and a repeated seqId is ignored.
                    asyncExecuteListenerMap.remove(seqId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void asyncExecuteJS(String js, H5WebView.JavaScriptExecuteResultListener result) {
        // Delegates to asyncExcuteJS, the method that registers the listener and injects the
        // script.
        asyncExcuteJS(js, result);
    }

    /**
     * Pending result listeners keyed by the decimal text of their sequence id; entries leave only
     * through setValue.
     */
    private HashMap<String, H5WebView.JavaScriptExecuteResultListener> asyncExecuteListenerMap = new HashMap<>();

    /**
     * Last id issued, kept so ids stay strictly increasing even within one millisecond.
     */
    private long lastSeqId = 0;

    public void asyncExcuteJS(final String js, final H5WebView.JavaScriptExecuteResultListener result) {
        String url = "";
        if (h5Fragment != null) {
            url = h5Fragment.getLoadURL();
        }
        // When the loaded URL contains this marker the script is not run and the listener is never
        // registered or called.
        if (url != null && url.contains("x1e_o28")) {
            LogUtil.e("x1e_o28: return async execute js:" + js);
            return;
        }
        synchronized (this) {
            // The id is the current time unless that would not exceed the last id, e.g. two calls
            // at time 1000 get 1000 and 1001, so concurrent requests never share a key.
            long seq = Math.max(System.currentTimeMillis(), lastSeqId + 1);
            lastSeqId = seq;
            final String seqId = seq + "";
            // With a null listener the script still runs, but setValue finds nothing for its seqId
            // and drops the result.
            if (result != null) {
                asyncExecuteListenerMap.put(seqId, result);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment's web view is preferred over mWebView; with neither, nothing
                    // runs and a registered listener stays in the map.
                    if (null != h5Fragment && null != h5Fragment.mWebView) {
                        // JSONObject.quote turns js into a JavaScript string literal for eval; the
                        // seqId is written as a number, which setValue's optString reads back as
                        // the same decimal text.
                        String command =
                                "javascript:window." + TAG + ".setValue((function(){try {ret={};" + " ret.va=eval("
                                        + JSONObject.quote(js) + ");ret.seqId=" + seqId + "; return JSON.stringify(ret);" + "}catch" +
                                        "(exception" + ") { return {}}})())";
                        h5Fragment.mWebView.executeJS(command);
                    } else if (null != mWebView) {
                        String command =
                                "javascript:window." + TAG + ".setValue((function(){try {ret={};" + " ret.va=eval("
                                        + JSONObject.quote(js) + ");ret.seqId=" + seqId + "; return JSON.stringify(ret);" + "}catch" +
                                        "(exception" + ") { return {}}})())";
                        mWebView.executeJS(command);
                    }
                }
            });

        }
    }

    // 有权限执行的代码
    @Override
    public void callPhoneAfterPermission(final H5URLCommand command) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Missing arguments leave phone, pageId and businessCode empty rather than
                // aborting the call request.
                JSONObject argumentsDict = command.getArgumentsDict();
                String phoneNumber = "";
                String pageId = "";
                String businessCode = "";
                if (argumentsDict != null) {
                    phoneNumber = argumentsDict.optString("phone", "");
                    pageId = argumentsDict.optString("pageId", "");
                    businessCode = argumentsDict.optString("businessCode", "");

                }
                if (h5Activity != null) {
                    // Dialing is delegated over the Bus to "call/goCall" with the activity,
                    // number, business code and page id in that order.
                    Bus.callData(h5Activity, "call/goCall", h5Activity, phoneNumber, businessCode, pageId);
                }
                // The callback is sent even when there was no activity to place the call from.
                callBackToH5(command.getCallbackTagName(), null);
            }
        });
    }

    @Override
    public void crossPackageJumpUrl(final String callback) {
        writeLog(callback);

        final H5URLCommand cmd = new H5URLCommand(callback);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentsDict = cmd.getArgumentsDict();
                try {
                    String h5PackageName = argumentsDict.optString("path");
                    String param = argumentsDict.optString("param");
                    // The param text is appended directly to the module's base URL, so it must
                    // already carry any separator such as "?" or "/".
                    String url = H5URL.getHybridModuleURL(h5PackageName) + param;
                    h5Fragment.mWebView.loadUrlWithPackageCheck(url, null);
                } catch (Exception e) {
                    // Failures, for example with no fragment web view, are printed and the
                    // callback is still sent.
                    e.printStackTrace();
                }
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * 活体检查入口，此处为空实现
     *
     * @param command
     * @param stepR
     */
    @Override
    public void startLiveNessFromCallback(H5URLCommand command,boolean stepR) {
        // Do nothing
    }
}
