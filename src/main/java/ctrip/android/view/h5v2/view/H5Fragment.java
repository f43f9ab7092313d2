/*
 * Hosts a hybrid web page in a fragment. It inflates a title bar, a loading and error layer and a
 * container that holds a WebView taken from PreloadWebView, then reads launch arguments to settle
 * the URL, bar style, loading behaviour and PDF or external-browser handling. The lifecycle sets
 * the order: onCreateView builds views and attaches the WebView, onActivityCreated parses the
 * Bundle and styles the bar, and an onResume while isVisible is still true calls loadWebview to
 * set up clients and receivers and start loading. loadURL is shared state rewritten several times
 * along that path, while originalLoadURL keeps the value from before the proxy flag is stripped.
 * Back presses, broadcasts, bus events, permission results and activity results are routed through
 * the WebView and its JS bridge.
 */
package ctrip.android.view.h5v2.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.UIWatchIgnore;
import com.ctrip.apm.uiwatch.Watch;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.ctrip.apm.uiwatch.WebviewWatchExecutor;

import ctrip.android.basebusiness.OnFullScreenSetListener;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.bus.Bus;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.view.h5.R;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.PreloadWebView;
import ctrip.android.view.h5v2.config.H5FixConfig;
import ctrip.android.view.h5v2.config.H5MobileConfig;
import ctrip.android.view.h5v2.debug.H5ConsoleUtils;
import ctrip.android.view.h5v2.interfaces.H5FragmentWebChromeClientListener;
import ctrip.android.view.h5v2.interfaces.H5WebViewClientListener;
import ctrip.android.view.h5v2.interfaces.IH5OperInterface;
import ctrip.android.view.h5v2.invoke.H5JsInvoke;
import ctrip.android.view.h5v2.invoke.H5JsManager;
import ctrip.android.view.h5v2.performance.H5MemMonitorState;
import ctrip.android.view.h5v2.performance.H5MemoryMonitor;
import ctrip.android.view.h5v2.performance.H5PerforManager;
import ctrip.android.view.h5v2.plugin.H5PageManager;
import ctrip.android.view.h5v2.plugin.interfaces.JavaScriptExecuteResultListener;
import ctrip.android.view.h5v2.util.CheckDoubleClick;
import ctrip.android.view.h5v2.util.H5DialogUtil;
import ctrip.android.view.h5v2.util.H5PdfUtil;
import ctrip.android.view.h5v2.util.H5Tools;
import ctrip.android.view.h5v2.util.H5Util;
import ctrip.android.view.h5v2.util.H5V2UrlUtil;
import ctrip.android.view.h5v2.view.impl.ImplH5ChromeClient;
import ctrip.android.view.h5v2.view.impl.ImplH5WebViewEventListener;
import ctrip.android.view.h5v2.view.impl.ImplPermissionListener;
import ctrip.android.view.h5v2.view.impl.ImplToggledFullscreenCallback;
import ctrip.android.view.h5v2.view.interfaces.ILoadingViewInterface;
import ctrip.android.view.loading.CtripLoadingLayout;
import ctrip.business.messagecenter.UnreadMsgEvent;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.business.systemshare.CTSystemShare;
import ctrip.business.systemshare.CTSystemShareParams;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5Fragment extends H5BaseFragment implements ILoadingViewInterface, IH5OperInterface {
    public static final String TAG = "ctrip.android.view.h5v2.view.H5Fragment";
    /**
     * Container whose background colour setNavBarLineAndShadow changes, and only while the gray
     * bar style is active.
     */
    public ViewGroup mLayoutShadowBg;
    public IconFontView mBackArrowBtn;
    public IconFontView mLeftIconfont;
    /**
     * Right-hand icon that setNavBarStyle turns into a share button when sharing applies to
     * loadURL.
     */
    public IconFontView mRighT1Iconfont;

    public IconFontView mLeftCloseIconfont;
    private View mH5TitleLine;
    private View mH5TitleShadow;
    public ImageView mLeftBtn;
    public ViewGroup mTransparentTitleView;
    public ViewGroup mTitleView;
    /**
     * Back arrow shown over the page when the title bar is hidden, so the user can still leave
     * while loading; hideLoadingView hides it again.
     */
    public IconFontView mLeftBtnForLoading;
    private ViewGroup mainLayout;
    private ViewGroup videoLayout;
    //本类需要的公共控件的声明
    public TextView mCenterTitle;
    protected LinearLayout mWebViewContainer;
    protected RelativeLayout mWebViewRootContainer;
    protected CtripLoadingLayout mLoadingLayout;
    private TextView mRightTextBtn1;
    private TextView mRightTextBtn2;
    private View transparentTitleFakeView;
    private View mLeftRoundelForTransparent;
    public ImageView mTransparentLeftBtn;
    public IconFontView mTransparentLeftIconfont;
    /**
     * Set by destroyWebView so that onResume knows to attach a fresh WebView and reload instead of
     * touching a null mWebView.
     */
    private boolean isWebViewDestroyed = false;
    /**
     * Style chosen by the last setNavBarStyle call; the transparent status bar branch leaves it
     * unset, and getH5TitleBarEnum then falls back to blue.
     */
    private H5TitleBarEnum mH5TitleBarEnum;
    private CTSystemShare mCTSystemShare;
    /**
     * Holds this fragment so that checkPermissions can pass it to PermissionsDispatcher.
     */
    private Fragment mFragment;

    /**
     * Decided in onActivityCreated from the Bundle, URL flags, config and the third-party tip
     * logic; when true, showLoadingView runs before the page loads.
     */
    protected boolean showLoading = false;
    /**
     * Plain-text content; when non-empty, loadWebview shows it instead of the HTML data or the
     * URL.
     */
    private String stringDataToloadURL = "";
    private String htmlStringData = "";
    /**
     * Copy of loadURL taken in onSubClassModifyUrl, before the proxy flag is stripped, so
     * initWebView can still see enableproxystrategy=1.
     */
    private String originalLoadURL = "";
    private String loadTitle = "";
    protected String pageName = "";
    /**
     * The URL as it was before loadPDFUrl replaced loadURL with the PDF viewer request;
     * doAutoScalePdfIfNeed reads its autoScale flag.
     */
    private String realPDFUrl;
    /**
     * Guards the PDF auto-scale so that it runs once, even though onPageFinishedForSubClass can
     * fire many times.
     */
    private boolean hasAutoScalePdf;
    private boolean originalUrlisCtripUrl = false;
    private boolean isHideNavBar;
    private boolean setNavBarStyle = true;
    private Bundle extParamsBundle = new Bundle();
    /**
     * Parsed from the extUserInfo JSON in the extras bundle; initWebView passes it to the WebView
     * only when it is non-empty.
     */
    private Map<String, String> extMap = new HashMap<>();
    private OnFullScreenSetListener onFullScreenSetListener;
    /**
     * False between onPause and the next onResume. onResume uses it to choose between a full load
     * and a synthetic touch, and the low-memory broadcast only frees the WebView while it is
     * false.
     */
    protected boolean isVisible = true;
    private boolean isJumpToQrScanFragment = false;
    public String loadingTipDescriptMessage = "";
    public String loadingTipMessage = "";
    /**
     * When false, the next hideLoadingView call is swallowed and only turns it back on; the
     * third-party tip flow clears it to keep the loading screen up for a minimum delay.
     */
    public boolean enableHideLoading = true;
    private boolean showRoundelForTransparent = false;
    /**
     * Passed as changeStatusBar to setNavBarStyle, so the caller can keep the status bar colour
     * unchanged when the bar style is applied.
     */
    private boolean mAllowChangeNavbarContent = true;
    /**
     * When true, the page-appear events are sent from onResume instead of onStart; only the Bundle
     * constructor reads it from H5MobileConfig, so the no-arg constructor leaves it false.
     */
    private boolean userNewLifecycle = false;

    /*
    * 如果为true，则表示当前 H5Fragment 不展示标题栏和后退按钮
    * */
    public boolean isHideNavbarAndBackAlways;

    public H5Fragment() {

    }

    /**
     * Arguments are only attached when the bundle is non-null; onActivityCreated then reads them
     * back through getArguments.
     */
    public H5Fragment(Bundle bundle) {
        userNewLifecycle = H5MobileConfig.userNewLifecycle();
        if (bundle != null) {
            setArguments(bundle);
        }
    }

    /**
     * Finds the fragment for a context: an H5Container hands back its own field, while another
     * FragmentActivity returns the first H5Fragment in its support fragment list. Any other
     * context, an empty list or no match gives null.
     */
    public static H5Fragment getH5Fragment(Context context) {
        if (context instanceof H5Container) {
            return ((H5Container) context).h5Fragment;
        } else if (context instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            if (fragmentActivity.getSupportFragmentManager() == null) {
                return null;
            }
            List<Fragment> fragments = fragmentActivity.getSupportFragmentManager().getFragments();
            if (fragments == null || fragments.isEmpty()) {
                return null;
            }
            for (Fragment fragment : fragments) {
                if (fragment instanceof H5Fragment) {
                    return (H5Fragment) fragment;
                }
            }
        }
        return null;
    }

    public String getLoadURL() {
        return loadURL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config default is read first; onActivityCreated later ORs it with the Bundle flag
        // and the ishidenavbar URL flag.
        isHideNavBar = HybridConfigV2.getHybridBusinessConfig().defaultHideNavBar();
        // Kept in currentActivity so that the receiver and the memory check can still reach the
        // activity later, including from destroyWebView.
        currentActivity = getActivity();
        mFragment = H5Fragment.this;
        // The memory monitor is started when its state is NEED or STOPED; onDestroy stops it again
        // once the page list empties.
        if (H5MemMonitorState.getState() == H5MemMonitorState.NEED || H5MemMonitorState.getState() == H5MemMonitorState.STOPED) {
            ctrip.foundation.util.LogUtil.d("ZZ", " startMemoryProcess ");
            H5MemoryMonitor.startMemoryProcess();
        }
        HybridConfigV2.getHybridBusinessConfig().checkToSetCookie();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initLayoutView fills contentV, so it must run before the view is returned.
        initLayoutView(inflater);
        return contentV;
    }


    /**
     * Wires up the title bar views. Back buttons and the close icon share clickListener, which
     * tells them apart by identity. The transparent bar holds its own copies of the left button
     * and icon, so they are looked up inside mTransparentTitleView. The two right text buttons
     * start INVISIBLE so they still take space until openUrlWithDefaultBrowser or other code shows
     * them.
     */
    private void initTitleViews(LayoutInflater inflater) {

        mLeftBtn = (ImageView) contentV.findViewById(R.id.common_titleview_btn_left);
        mLeftBtn.setOnClickListener(clickListener);
        mLeftCloseIconfont = contentV.findViewById(R.id.common_titleview_btn_close_iconfont);
        mLeftCloseIconfont.setOnClickListener(clickListener);
        mLeftIconfont = contentV.findViewById(R.id.common_titleview_btn_left_iconfont);
        mLeftIconfont.setOnClickListener(clickListener);
        mRighT1Iconfont = contentV.findViewById(R.id.common_titleview_btn_right2_iconfont);
        mBackArrowBtn = contentV.findViewById(R.id.left_btn_back_arrow);
        mCenterTitle = (TextView) contentV.findViewById(R.id.common_titleview_text);
        mH5TitleLine = contentV.findViewById(R.id.view_comm_h5_title_bottom_line);
        mH5TitleShadow = contentV.findViewById(R.id.view_comm_h5_title_bottom_shadow);
        mRightTextBtn2 = (TextView) contentV.findViewById(R.id.common_right_navbar_textview2);
        if (mRightTextBtn2 != null) {
            mRightTextBtn2.setVisibility(View.INVISIBLE);
        }
        mRightTextBtn1 = (TextView) contentV.findViewById(R.id.common_right_navbar_textview1);
        if (mRightTextBtn1 != null) {
            mRightTextBtn1.setVisibility(View.INVISIBLE);
        }

        // Padding view that the transparent style resizes to the status bar height; it stays GONE
        // for every other style.
        transparentTitleFakeView = contentV.findViewById(R.id.h5container_transparent_titleview_paddingview);
        transparentTitleFakeView.setVisibility(View.GONE);
        mTransparentTitleView = (ViewGroup) contentV.findViewById(R.id.h5container_transparent_titleview);

        mTransparentLeftBtn = (ImageView) mTransparentTitleView.findViewById(R.id.common_titleview_btn_left);
        mTransparentLeftBtn.setOnClickListener(clickListener);

        mTransparentLeftIconfont = mTransparentTitleView.findViewById(R.id.common_titleview_btn_left_iconfont);
        mTransparentLeftIconfont.setOnClickListener(clickListener);

        mLeftRoundelForTransparent = mTransparentTitleView.findViewById(R.id.left_roundel_for_transparent);

        mLayoutShadowBg = (ViewGroup) contentV.findViewById(R.id.layout_shadow_bg);

        mLeftBtnForLoading = (IconFontView) contentV.findViewById(R.id.left_btn_back_arrow_2);
        mLeftBtnForLoading.setOnClickListener(clickListener);
    }

    private void initLayoutView(LayoutInflater inflater) {
        // The layout is inflated without a parent, so the fragment's container does not set its
        // layout params here.
        contentV = inflater.inflate(R.layout.common_acitvity_h5container_layout_v2, null);
        mWebViewContainer = (LinearLayout) contentV.findViewById(R.id.h5_webview_container);
        mWebViewRootContainer = (RelativeLayout) contentV.findViewById(R.id.common_activity_h5container_root_view);
        videoLayout = (ViewGroup) contentV.findViewById(R.id.h5_video_layout);
        mainLayout = (ViewGroup) contentV.findViewById(R.id.h5_main_content);
        initTitleViews(inflater);
        // Must follow the mWebViewContainer lookup, because addWebView only adds the WebView to a
        // non-null container, and it must come before the background calls below, which use
        // mWebView.
        this.addWebView();
        View view = contentV.findViewById(R.id.common_titleview_btn_right1);
        if (null != view) {
            view.setVisibility(View.INVISIBLE);
        }
        view = contentV.findViewById(R.id.common_titleview_btn_right2);
        if (null != view) {
            view.setVisibility(View.INVISIBLE);
        }
        mLoadingLayout = (CtripLoadingLayout) contentV.findViewById(R.id.promotion_loading_content);
        // The error view's refresh button reloads through refreshOnClickListener.
        mLoadingLayout.setRefreashClickListener(refreshOnClickListener);
        mLoadingLayout.setShowEmptyStateView(true);
        mTitleView = (ViewGroup) contentV.findViewById(R.id.h5container_titleview);

        addDebugTool();

        //解决web 背景的白色问题
        mWebView.setBackgroundColor(0);
        // Colour zero, a transparent drawable and alpha zero together keep the WebView from
        // painting its own background over the layout.
        mWebView.setBackground(ContextCompat.getDrawable(getContext(), R.color.transparent));
        mWebView.getBackground().setAlpha(0);

        // Long-pressing an image whose URL starts with http or data:image offers a save dialog. In
        // privacy-restricted mode the dialog waits for a positive answer to the privacy prompt; a
        // negative answer does nothing. The handler always returns false, so the WebView's own
        // long-press handling still runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                try {
                    WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                    if (null == result) {
                        return false;
                    }
                    int type = result.getType();
                    if (type == WebView.HitTestResult.IMAGE_TYPE) {
                        String imageUrl = result.getExtra();
                        LogUtil.d("kymjs-h5-click", "====" + imageUrl);

                        if ((!TextUtils.isEmpty(imageUrl)) && (imageUrl.startsWith("http") || imageUrl.startsWith("data:image"))) {
                            if (FoundationLibConfig.getBaseInfoProvider() != null && FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()) {
                                // Captured in a local so the anonymous callback can use the URL
                                // later.
                                String finalImageUrl1 = imageUrl;
                                FoundationLibConfig.getBaseInfoProvider().showPrivacyDialog(new FoundationLibConfig.PrivacyDialogCallback() {
                                    @Override
                                    public void onPositiveClick() {
                                        H5DialogUtil.showSaveImageDialog(finalImageUrl1, getChildFragmentManager(), getActivity());
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                });
                            } else {
                                H5DialogUtil.showSaveImageDialog(imageUrl, getChildFragmentManager(), getActivity());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Shrinks the title bar and the floating back arrow to zero size instead of hiding them, so
     * later visibility changes, such as the error path setting the title VISIBLE, still leave them
     * invisible.
     */
    private void hideNavbarAlways() {
        if (isHideNavbarAndBackAlways) {
            ViewGroup.LayoutParams lp = mTitleView.getLayoutParams();
            lp.height = 0;
            lp.width = 0;
            mTitleView.setLayoutParams(lp);
            ViewGroup.LayoutParams btnParams = mLeftBtnForLoading.getLayoutParams();
            btnParams.height = 0;
            btnParams.width = 0;
            mLeftBtnForLoading.setLayoutParams(btnParams);
        }
    }

    /**
     * Applied only in aging-accessible mode: a single-line title at 30dp text, with its width
     * capped at 600 pixels, since setMaxWidth takes pixels.
     */
    private void adapterAgingAccessible() {
        if (!FoundationLibConfig.getBaseInfoProvider().getAgingAccessibleMode()) {
            return;
        }
        this.mCenterTitle.setMaxWidth(600);
        this.mCenterTitle.setMaxLines(1);
        this.mCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.f);
    }

    /**
     * Reads the launch Bundle in a fixed order: URL, script-scheme guard, content data, loading
     * flags, third-party tips, URL rewrites, page name, title and bar flags, extras, and a metric.
     * It then applies bar visibility, the title, loading, the close icon, the bar style, PDF
     * handling, forced hiding and accessibility sizing. With no Bundle, loadURL stays as the base
     * class set it, and an empty loadURL stops the method before the styling steps.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadURL = bundle.getString("load url");
            // Recorded before onSubClassModifyUrl and the PDF rewrite change loadURL, so it
            // reflects the URL as launched.
            originalUrlisCtripUrl = StringUtil.isCtripURL(loadURL);
            H5Global.setGlobalVisiableHybridViewURL(loadURL);
            //xss 注入，阻止了
            if (loadURL != null && (loadURL.toLowerCase().startsWith("javascript"))) {
                // A URL whose scheme starts with javascript, in any case, is logged as a metric
                // and the activity is finished before anything is loaded.
                Map xssMonitorMetrics = new HashMap();
                xssMonitorMetrics.put("loadURL", loadURL);

                UBTLogUtil.logMetric("o_h5_xss_hack", 1, xssMonitorMetrics);
                getActivity().finish();
                return;
            }
            stringDataToloadURL = bundle.getString("STRING_DATA_TO_LOAD");
            htmlStringData = bundle.getString("HTML_DATA_TO_LOAD");
            // Loading flag order: the Bundle value is the base; showloading=1 in the URL or a
            // config match forces true; otherwise a shouldNotLoading config match forces false.
            // showLoadingTipsForThirdParty may force it true again.
            showLoading = bundle.getBoolean("show_loading", showLoading);
            if (loadURL != null) {
                if (loadURL.toLowerCase().contains("showloading=1") || H5MobileConfig.shouldShowLoading(loadURL)) {
                    showLoading = true;
                } else {
                    if (H5MobileConfig.shouldNotLoading(loadURL)) {
                        showLoading = false;
                    }
                }
                if (H5FixConfig.fixCleanCallback(loadURL)) {
                    H5Global.setH5WebViewCallbackString("");
                }
            }
            showLoadingTipsForThirdParty();
            loadingTipDescriptMessage = bundle.getString("LOADING_TIPS");
            LogUtil.d("load url =" + loadURL);
            // Must run before the proxy flag below is stripped, because the base implementation
            // copies loadURL into originalLoadURL, which initWebView later checks for the flag.
            this.onSubClassModifyUrl();

            // Only the first matching form is removed. For example, page?x=1&enableProxyStrategy=1
            // becomes page?x=1, page?enableProxyStrategy=1&x=1 becomes page?x=1, and
            // page?enableProxyStrategy=1 becomes page.
            if (loadURL.contains("&enableProxyStrategy=1")) {
                loadURL = loadURL.replace("&enableProxyStrategy=1", "");
            } else if (loadURL.contains("enableProxyStrategy=1&")) {
                loadURL = loadURL.replace("enableProxyStrategy=1&", "");
            } else if (loadURL.contains("?enableProxyStrategy=1")) {
                loadURL = loadURL.replace("?enableProxyStrategy=1", "");
            }

            String pageName = bundle.getString("page name");
            this.setPageName(!TextUtils.isEmpty(pageName) ? pageName : "");
            loadTitle = bundle.getString("url title");
            // The bar is hidden if any source asks for it: the Bundle flag, which defaults to the
            // config value from onCreate, the current field, or ishidenavbar=yes in the URL.
            isHideNavBar = bundle.getBoolean("hide nav bar flag", isHideNavBar) || isNeedHideNaviBar(loadURL);
            isHideNavbarAndBackAlways = bundle.getBoolean("hide_navbar_and_back_always", false);
            setNavBarStyle = bundle.getBoolean("navbar_style", true);
            // May be null when the Bundle lacks it; every later reader of extParamsBundle checks
            // for null first.
            extParamsBundle = bundle.getBundle("ext_params_bundle");
            if (null != extParamsBundle && extParamsBundle.containsKey("extUserInfo")) {
                try {
                    String extUserInfo = extParamsBundle.getString("extUserInfo");
                    if (StringUtil.isNotEmpty(extUserInfo)) {
                        // A malformed JSON value is ignored, leaving extMap as the empty map from
                        // its initialiser.
                        extMap = JsonUtils.toSimpleMap(extUserInfo);
                    }
                } catch (Exception e) {

                }
            }
            mAllowChangeNavbarContent = bundle.getBoolean("change_navbar_content", true);
            HashMap<String, String> logMap = new HashMap<>();
            logMap.put("loadURL", loadURL);
            if (HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(loadURL)) {
                logMap.put("useProxyMode", "true");
            }
            PackageLogUtil.logH5MetricsForURL(loadURL, "o_hy_create_view", 1, logMap);
        }
        // Either URL flag, or the UIWatchIgnore annotation on the activity class, turns off render
        // watching for this activity.
        if (disableAutoCheckRender() || disableCheckRender()) {
            CTUIWatch.getInstance().enableWatch(getActivity(), false);
        }
        if (isHideNavBar) {
            this.mTitleView.setVisibility(View.GONE);
            // With the bar hidden, the floating back arrow replaces it unless the URL carries
            // ishideback=yes.
            if (isNeedHideBack(loadURL)) {
                mLeftBtnForLoading.setVisibility(View.GONE);
            } else {
                mLeftBtnForLoading.setVisibility(View.VISIBLE);
            }
        } else {
            this.mTitleView.setVisibility(View.VISIBLE);
            mLeftBtnForLoading.setVisibility(View.GONE);
        }
        if (!StringUtil.emptyOrNull(loadTitle)) {
            this.mCenterTitle.setText(loadTitle);
        }
        if (showLoading) {
            showLoadingView();
        }

        if (TextUtils.isEmpty(loadURL)) {
            return;
        }

        // The close icon appears for http(s) pages that fail StringUtil's host check, the same
        // test used for originalUrlisCtripUrl.
        if (loadURL.startsWith("http") && !StringUtil.isCtripURL(loadURL)) {
            this.mLeftCloseIconfont.setVisibility(View.VISIBLE);
        }

        // The argument is ignored; the call styles the bar once from the URL flags and marks the
        // style as set.
        setPreRendering(true);
        // May replace loadURL with a PDF viewer request or strip the browser flag from it, so it
        // must run after the style flags have been read.
        loadPDFUrl(loadURL);
        hideNavbarAlways();
        adapterAgingAccessible();
    }

    /**
     * Keeps the loading screen up for a configured delay before third-party pages, meaning http
     * URLs that failed the host check at creation. It returns early unless the business config
     * wants the tips, the page is third-party, H5MobileConfig lists the URL, and the delay is
     * positive. It sets enableHideLoading to false, so a page finishing early cannot remove the
     * screen until the delayed task runs.
     */
    protected void showLoadingTipsForThirdParty() {
        if (!HybridConfigV2.getHybridBusinessConfig().isNeedThirdPartyLoadingTips()) {
            return;
        }
        boolean isThirdPartyWeb = false;
        if (!originalUrlisCtripUrl && loadURL != null && loadURL.startsWith("http")) {
            isThirdPartyWeb = true;
        }
        if (!isThirdPartyWeb) {
            return;
        }
        if (!H5MobileConfig.isThirdPartyShowLoading(loadURL)) {
            return;
        }
        double delayTime = H5MobileConfig.getThirdPartydelayTime();
        if (delayTime <= 0) {
            return;
        }
        showLoading = true;
        enableHideLoading = false;
        // The whole-second form is used when the rounded value equals the delay: 2.0 gives "2",
        // while 2.5 rounds to 3, does not match, and gives "2.5". Delays under one second get a
        // generic message without a number.
        if (delayTime >= 1) {
            int intV = (int) Math.round(delayTime);
            String secStr = (intV == delayTime) ? String.valueOf(intV) : String.valueOf(delayTime);
            loadingTipMessage = "即将跳转至第三方链接, " + secStr + "s后自动跳转";
        } else {
            loadingTipMessage = "即将跳转至第三方链接,请耐心等待";
        }

        long delayMillis = 3000;
        try {
            // Seconds become milliseconds, so 2.5 becomes 2500; the 3000 default stays only if the
            // conversion throws.
            Double l = new Double(delayTime * 1000);
            delayMillis = l.longValue();
        } catch (Exception e) {

        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If a hide was requested during the delay, hideLoadingView has already set the
                // flag back to true, so the screen is hidden now. Otherwise the tip changes and
                // the flag is re-enabled, so the page's own next hide call takes effect.
                if (enableHideLoading) {
                    hideLoadingView();
                } else {
                    loadingTipMessage = "精彩即将呈现";
                    mLoadingLayout.setTips(loadingTipMessage);
                    enableHideLoading = true;
                }
            }
        }, delayMillis);
    }

    public synchronized void setPreRendering(boolean prerender) {
        updateStyleBar();
        isPreStyleSet = true;
    }

    /**
     * Runs once, guarded by isPreStyleSet. Flags are checked case-insensitively in the order blue,
     * gray, transparent, transparent status bar, and the first match wins, so a URL with both
     * navbarstyle=blue and navbarstyle=gray gets blue; with no flag the style is white. The
     * roundel flag only counts for the transparent style.
     */
    synchronized protected void updateStyleBar() {
        if (isPreStyleSet) {
            return;
        }
        String barStyleName = "white";
        if (loadURL.toLowerCase().contains("navbarstyle=blue")) {
            barStyleName = "blue";
        } else if (loadURL.toLowerCase().contains("navbarstyle=gray")) {
            barStyleName = "gray";
        } else if (loadURL.toLowerCase().contains("navbarstyle=transparent")) {
            barStyleName = "transparent";
            if (loadURL.toLowerCase().contains("showroundelfortransparent=true")) {
                showRoundelForTransparent = true;
            }
        } else if (loadURL.toLowerCase().contains("statusbarstyle=transparent")) {
            barStyleName = "transparent_status_bar";
        }

        // The navbar_style Bundle flag can turn off URL-driven styling; the style is still marked
        // as set, so it will not be retried.
        if (setNavBarStyle) {
            setNavBarStyle(barStyleName, false, mAllowChangeNavbarContent);
        }
        isPreStyleSet = true;
    }

    /**
     * True when disableresetbackpos=true appears, in any case; the transparent status bar style
     * then leaves the floating back arrow's top margin alone.
     */
    private boolean isDisableResetBackWhenTransparentStatusBar() {
        if (loadURL.toLowerCase().contains("disableresetbackpos=true")) {
            return true;
        }
        return false;
    }

    private boolean isNeedShare() {
        if (loadURL.toLowerCase().contains("sharelink=1")) {
            return true;
        }
        return false;
    }

    private boolean enableFitsSystemWindows() {
        if (loadURL.toLowerCase().contains("fitswindows=true")) {
            return true;
        }
        return false;
    }

    /**
     * Includes the current isHideNavBar value, so once it is true, the URL check cannot turn it
     * false.
     */
    private boolean isNeedHideNaviBar(String url) {
        return isHideNavBar || (!TextUtils.isEmpty(url) && url.toLowerCase().contains("ishidenavbar=yes"));
    }

    private boolean isNeedHideBack(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().contains("ishideback=yes");
    }

    /**
     * Applies one of five looks by comparing barStyleName, ignoring case, with each H5TitleBarEnum
     * constant's getName(); a name that matches none falls through to the blue branch. The two
     * transparent branches always make the status bar transparent, ignoring changeStatusBar, and
     * leave the other title views untouched. Afterwards the right icon becomes a share button when
     * the URL has sharelink=1 or CTSystemShare supports the URL's MIME type.
     */
    public void setNavBarStyle(String barStyleName, boolean enableTransparent, boolean changeStatusBar) {
        if (StringUtil.equalsIgnoreCase(H5TitleBarEnum.WHITE_TITLE_BAR.getName(), barStyleName)) {
            mH5TitleBarEnum = H5TitleBarEnum.WHITE_TITLE_BAR;
            mTitleView.setBackgroundColor(mH5TitleBarEnum.getBackgroundColor());
            mBackArrowBtn.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftIconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftCloseIconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftBtn.setImageResource(R.drawable.common_btn_black_back);
            mCenterTitle.setTextColor(mH5TitleBarEnum.getTitleColor());
            mH5TitleLine.setBackgroundColor(mH5TitleBarEnum.getLineColor());
            mH5TitleLine.setVisibility(View.VISIBLE);
            mH5TitleShadow.setVisibility(View.GONE);

            // 设置状态栏颜色
            if (changeStatusBar) {
                CtripStatusBarUtil.setStatusBarForWhiteTitleBar(getActivity());
            }
        } else if (StringUtil.equalsIgnoreCase(H5TitleBarEnum.GRAY_TITLE_BAR.getName(), barStyleName)) {
            mH5TitleBarEnum = H5TitleBarEnum.GRAY_TITLE_BAR;
            mTitleView.setBackgroundColor(mH5TitleBarEnum.getBackgroundColor());
            mBackArrowBtn.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftIconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftCloseIconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftBtn.setImageResource(R.drawable.common_btn_black_back);
            mCenterTitle.setTextColor(mH5TitleBarEnum.getTitleColor());
            mH5TitleLine.setVisibility(View.VISIBLE);
            mH5TitleLine.setBackgroundColor(mH5TitleBarEnum.getLineColor());
            mH5TitleShadow.setVisibility(View.VISIBLE);

            // 设置状态栏颜色
            if (changeStatusBar) {
                CtripStatusBarUtil.setStatusBarForH5GrayThemeTitleBar(getActivity());
            }
        } else if (StringUtil.equalsIgnoreCase(H5TitleBarEnum.TRANSPARENT_TITLE_BAR.getName(), barStyleName)) {
            // The normal bar is hidden and the overlay bar shown; the fake padding view below
            // pushes the overlay content under the status bar.
            mTitleView.setVisibility(View.GONE);
            mTransparentTitleView.setVisibility(View.VISIBLE);
            mH5TitleBarEnum = H5TitleBarEnum.TRANSPARENT_TITLE_BAR;
            mTransparentTitleView.setBackgroundColor(mH5TitleBarEnum.getBackgroundColor());
            mTransparentLeftIconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            if (showRoundelForTransparent && mLeftRoundelForTransparent != null) {
                mLeftRoundelForTransparent.setVisibility(View.VISIBLE);
            }

            // 设置状态栏的高度
            if (transparentTitleFakeView != null) {
                ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) transparentTitleFakeView.getLayoutParams();
                lp.height = CtripStatusBarUtil.getStatusBarHeight(getActivity());
                transparentTitleFakeView.setLayoutParams(lp);
                transparentTitleFakeView.setVisibility(View.VISIBLE);
            }

            // 设置状态栏颜色
            CtripStatusBarUtil.setTransparentForWindow(getActivity());
        } else if (StringUtil.equalsIgnoreCase(H5TitleBarEnum.TRANSPARENT_STATUS_BAR.getName(), barStyleName)) {
            mTitleView.setVisibility(View.GONE);

            // Unless the URL opts out, the floating back arrow gets a top margin equal to the
            // status bar height so it is not drawn under the status bar.
            if (!isDisableResetBackWhenTransparentStatusBar()) {
                //1、获取当前手机状态栏的高度。
                int statusBarHeight = CtripStatusBarUtil.getStatusBarHeight(getActivity());
                //2、重新设置mLeftBtnForLoading的marginTop值，使其置于状态栏的下方。
                ViewGroup.MarginLayoutParams leftBtnParams = (ViewGroup.MarginLayoutParams) mLeftBtnForLoading.getLayoutParams();
                leftBtnParams.topMargin = statusBarHeight;
                mLeftBtnForLoading.setLayoutParams(leftBtnParams);
            }

            // 设置状态栏颜色
            CtripStatusBarUtil.setTransparentForWindow(getActivity());
        } else {
            // Also reached by any unknown style name, which is why blue is the default look.
            mH5TitleBarEnum = H5TitleBarEnum.BLUE_TITLE_BAR;
            mTitleView.setBackgroundColor(mH5TitleBarEnum.getBackgroundColor());
            mBackArrowBtn.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftIconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftCloseIconfont.setTextColor(mH5TitleBarEnum.getIconColor());
            mLeftBtn.setImageResource(R.drawable.common_btn_white_back);
            mCenterTitle.setTextColor(mH5TitleBarEnum.getTitleColor());
            mH5TitleLine.setVisibility(View.GONE);
            mH5TitleShadow.setVisibility(View.GONE);

            // 设置状态栏颜色
            if (changeStatusBar) {
                CtripStatusBarUtil.setStatusBarForBlueTitleBar(getActivity());
            }
        }

        boolean showSystemShare;
        // Built from loadURL at styling time; a later change to loadURL does not update the share
        // decision.
        CTSystemShareParams systemShareParams = new CTSystemShareParams(loadURL, null);
        showSystemShare = CTSystemShare.isSupportMimeType(systemShareParams);
        if (isNeedShare() || showSystemShare) {
            mRighT1Iconfont.setCode("\ue020");
            mRighT1Iconfont.setTextColor(getH5TitleBarEnum().getIconColor());
            mRighT1Iconfont.setVisibility(View.VISIBLE);
            // The listener is replaced on each call. Explicit sharelink=1 wins over system share,
            // and the business share uses the title text shown at click time.
            mRighT1Iconfont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNeedShare()) {
                        HybridConfigV2.getHybridBusinessConfig().commonShare(
                                getActivity(), mCenterTitle.getText().toString(), "",
                                getLoadURL(), ""
                        );
                    } else if (showSystemShare) {
                        onClickShareToSystem(systemShareParams);
                    }
                }
            });
        }
    }

    /**
     * Double taps are filtered, and a single CTSystemShare is created on first use and reused;
     * onDestroy releases it.
     */
    private void onClickShareToSystem(CTSystemShareParams shareParams) {
        if (!CheckDoubleClick.isFastDoubleClick()) {
            if (mCTSystemShare == null) {
                mCTSystemShare = new CTSystemShare(getActivity());
            }
            mCTSystemShare.doShare(shareParams, null);
        }
    }

    /**
     * Passes a file-chooser result to the chrome client; before initWebView has run there is no
     * client and the result is dropped.
     */
    public void handleFileChooser(int requestCode, int resultCode, Intent data) {
        if (webViewClient != null) {
            webViewClient.handleFileChooser(requestCode, resultCode, data);
        }
    }

    /**
     * The line follows showLine only for the white and gray styles; the shadow and background
     * colour only change for gray. Other styles ignore the call.
     */
    public void setNavBarLineAndShadow(boolean showLine, boolean showShadow, int color) {
        if (mH5TitleBarEnum == H5TitleBarEnum.WHITE_TITLE_BAR) {
            mH5TitleLine.setVisibility(showLine ? View.VISIBLE : View.GONE);
        }

        if (mH5TitleBarEnum == H5TitleBarEnum.GRAY_TITLE_BAR) {
            mH5TitleLine.setVisibility(showLine ? View.VISIBLE : View.GONE);
            mH5TitleShadow.setVisibility(showShadow ? View.VISIBLE : View.GONE);
            mLayoutShadowBg.setBackgroundColor(color);
        }
    }

    public H5TitleBarEnum getH5TitleBarEnum() {
        if (mH5TitleBarEnum == null) {
            //默认都是蓝色
            mH5TitleBarEnum = H5TitleBarEnum.BLUE_TITLE_BAR;
        }
        return mH5TitleBarEnum;
    }

    /**
     * sub class  should override this method if they want to
     * modify the url before loading .
     */
    protected void onSubClassModifyUrl() {
        // Saves the URL before the from-flag is added, so originalLoadURL differs from loadURL
        // only by what addFromFlagForURL and later rewrites change.
        originalLoadURL = loadURL;
        loadURL = CtripURLUtil.addFromFlagForURL(loadURL);
    }

    /**
     * Empty URLs, or a call with no WebView, are ignored; otherwise the URL is loaded with no
     * extra headers.
     */
    public void loadURLWithCustomHeaderIfCan(String url) {
        if (StringUtil.emptyOrNull(url) || mWebView == null) {
            return;
        }
        mWebView.loadUrlWithPackageCheck(url, null);
    }

    /**
     * An empty message falls back to the plain loading view, which uses the stored tip fields;
     * otherwise only the given description is shown.
     */
    public void showLoadingView(String msg) {
        if (TextUtils.isEmpty(msg)) {
            showLoadingView();
            return;
        }
        if (mLoadingLayout != null) {
            mLoadingLayout.hideError();
            mLoadingLayout.setTipsDescript(msg);
            mLoadingLayout.showLoading();
        }
    }

    /**
     * Clears any error first so the loading view is not hidden behind it. The stored description
     * is shown once and then cleared, so a later call falls back to the debug URL line, and only
     * when xlog is enabled. loadingTipMessage is not cleared and is shown again each time.
     */
    @Override
    public void showLoadingView() {
        LogUtil.e("show loading view invoked........");
        Map<String, String> pageParameter = new HashMap<>();
        pageParameter.put("pageCode", "");
        UBTLogUtil.logDevTrace("dev_loadingview_show", pageParameter);
        if (mLoadingLayout != null) {
            mLoadingLayout.hideError();
            mLoadingLayout.showLoading();
            if (StringUtil.emptyOrNull(loadingTipDescriptMessage)) {
                if (LogUtil.xlgEnabled()) {
                    mLoadingLayout.setTipsDescript("测试【不是Bug】,URL:" + loadURL);
                }
            } else {
                mLoadingLayout.setTipsDescript(loadingTipDescriptMessage);
                loadingTipDescriptMessage = "";
            }

            if (StringUtil.isNotEmpty(loadingTipMessage)) {
                mLoadingLayout.setTips(loadingTipMessage);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations get the same cap of half the current screen width, which is re-read
        // after the rotation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCenterTitle.setMaxWidth((DeviceUtil.getScreenWidth() / 2));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCenterTitle.setMaxWidth((DeviceUtil.getScreenWidth() / 2));
        }
    }

    /**
     * A call while enableHideLoading is false is swallowed and only re-enables hiding, which gives
     * the third-party delay in showLoadingTipsForThirdParty its effect. When the URL has an
     * orientation parameter, the requested orientation is set at this point, sensor for landscape
     * pages and portrait otherwise.
     */
    public void hideLoadingView() {
        if (!enableHideLoading) {
            enableHideLoading = true;
            return;
        }
        if (null != getActivity()) {
            if (!getActivity().isFinishing() && loadURL != null && loadURL.contains("orientation=")) {
                if (H5V2UrlUtil.needScreenLandscape(loadURL)) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
        LogUtil.e("hide loading view invoked........");
        if (mLoadingLayout != null) {
            mLoadingLayout.hideLoading();
        }
        mLeftBtnForLoading.setVisibility(View.GONE);
    }

    /**
     * Listens for the page reload, native-page update, connectivity and low-memory actions.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("update web view");
        filter.addAction("TAG_UPDATE_NATIVE_PAGE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("APP_LOW_MEMORY_WARNING");
        // Unregistering first keeps a repeated call from registering the receiver twice; the
        // exception when it was not registered is ignored.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            ctrip.foundation.util.LogUtil.d("ZZ", "unregisterReceiver broadcastReceiver ");

        } catch (Exception e1) {

        }
        try {
            // On API 34 and up, with targetSdk 34 or more, a context-registered receiver must
            // declare whether it is exported, so it is registered as not exported.
            if (Build.VERSION.SDK_INT >= 34 && getActivity().getApplicationInfo().targetSdkVersion >= 34) {
                getActivity().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(broadcastReceiver, filter);
            }
            ctrip.foundation.util.LogUtil.d("ZZ", "registerReceiver broadcastReceiver ");

        } catch (Exception ex) {

        }
    }

    /**
     * Retries after an error. A timed-out load is restarted from loadURL with the timeout state
     * cleared, because a reload would repeat the failed navigation; otherwise the current page is
     * reloaded. The title is cleared and loading shown first, and the floating back arrow is
     * restored when the bar is hidden.
     */
    private View.OnClickListener refreshOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CheckDoubleClick.isFastDoubleClick()) return;
            if (mLoadingLayout != null) {
                mLoadingLayout.hideError();
            }
            mWebView.isWebPageLoadFinished = false;
            mCenterTitle.setText("");

            showLoadingView();

            if (mWebView != null) {
                if (isHideNavBar) {
                    mTitleView.setVisibility(View.GONE);
                    if (isNeedHideBack(loadURL)) {
                        mLeftBtnForLoading.setVisibility(View.GONE);
                    } else {
                        mLeftBtnForLoading.setVisibility(View.VISIBLE);
                    }
                }
                if (mWebView.isWebPageLoadTimeout) {
                    mWebView.h5Timeout = null;
                    mWebView.isWebPageLoadTimeout = false;
                    mWebView.loadUrl(loadURL);
                } else {
                    mWebView.reload();
                }
            }
            LogUtil.e("PKG", "Refresh");
        }
    };

    /**
     * All five back controls act like the hardware back key by sending a synthetic back key-down
     * to a CtripBaseActivity host; with another kind of host they do nothing beyond the log.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mLeftBtn || view == mLeftBtnForLoading || view == mLeftIconfont || view == mTransparentLeftBtn || view == mTransparentLeftIconfont) {
                UBTLogUtil.logAction("c_back", null);
                if (getActivity() instanceof CtripBaseActivity) {
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                    ((CtripBaseActivity) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
                }
            } else if (view == mLeftCloseIconfont) {
                // 叉号适用于嵌入第三方页面的场景，相当于第三方页面的独立activity，所以点击叉号直接关闭activity即可。
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Dispatches by action. A native-page update reloads only when the page name matches, ignoring
     * case. A web view update either stores the returned user info for the page to read or reloads
     * when none is sent. Connectivity changes are passed to the page only when the bridge is
     * supported. Low memory frees the WebView only while the page is hidden and its activity is on
     * top.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("TAG_UPDATE_NATIVE_PAGE".equalsIgnoreCase(action)) {
                //更新本地页面
                String reloadPageName = intent.getStringExtra("pageName");
                if (!StringUtil.emptyOrNull(pageName) && pageName.equalsIgnoreCase(reloadPageName) && mWebView != null) {
                    mWebView.reload();
                }

            } else if ("update web view".equalsIgnoreCase(action)) {
                //直接更新返回字符串
                String userInfo = intent.getStringExtra("userInfo");
                if (!StringUtil.emptyOrNull(userInfo)) {
                    H5Global.h5WebViewCallbackString = userInfo;
                } else {
                    if (mWebView != null) {
                        mWebView.reload();
                    }
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                if (mWebView != null && mWebView.isBridgeSupport) {
                    mWebView.getLoadJsHolder().eventCallBackToH5("network_did_changed", null, H5Util.getNetworkInfo());
                }

            } else if (action.equals("APP_LOW_MEMORY_WARNING")) {
                if (!isVisible) {
                    // 不可见时在内存不足的情况下释放 WebView
                    if (H5Util.isTopActivity(currentActivity)) {
                        // Frees the WebView and marks it destroyed; onResume then builds a new one
                        // and reloads loadURL.
                        destroyWebView();
                    }
                    ctrip.foundation.util.LogUtil.d("ZZ", "Fragment onReceived to process !");
                }
            }
        }
    };

    /**
     * Set by updateStyleBar and setPreRendering so the URL-driven bar style is applied only once.
     */
    protected boolean isPreStyleSet = false;//是否已经设置过导航条的样式

    /**
     * Starts the actual load. The WebView is set up unless setDisableInitWebview turned that off,
     * then receivers and the event bus are registered. Content is chosen in priority order: plain
     * text at a 32 default font size, then HTML data, then loadURL through the package check.
     */
    protected void loadWebview() {
        if (!disableInitWebview) {
            initWebView();
        }
        registerActionReceiver();
        registerEventBus();
        H5Tools.setThirdH5PageSkipDialog(loadURL, mWebView);
        if (mWebView != null) {
            if (!StringUtil.emptyOrNull(stringDataToloadURL)) {
                mWebView.getSettings().setDefaultFontSize(32);
                mWebView.loadData(stringDataToloadURL, "text/plain; charset=UTF-8", null);
            } else if (!StringUtil.emptyOrNull(htmlStringData)) {
                mWebView.loadData(htmlStringData, "text/html; charset=UTF-8", null);
            } else {
                mWebView.loadUrlWithPackageCheck(loadURL, null);
            }
        }
    }

    /**
     * In the default lifecycle, the page-appear events go out on each start; with
     * userNewLifecycle, onResume sends them.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!userNewLifecycle) {
            dispatchPageStart();
        }
        CtripEventBus.register(this);
        LogUtil.e("-------fragment onStart");
    }

    /**
     * Sends the did-appear and receive-data events, and only when the WebView exists and supports
     * the bridge.
     */
    protected void dispatchPageStart() {
        if (mWebView != null && mWebView.isBridgeSupport) {
            H5JsInvoke.eventWebviewDidAppear(mWebView, pageName);
            H5JsInvoke.eventWebViewOnReceiveData(mWebView, pageName);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The chrome client only exists after initWebView, hence the null check.
        if (webViewClient != null) {
            webViewClient.onStop();
        }
        CtripEventBus.unregister(this);
    }

    /**
     * Chrome client made in initWebView; it also handles back presses, file choosers and
     * fullscreen video, using mainLayout and videoLayout.
     */
    ImplH5ChromeClient webViewClient;
    /**
     * Only created when no external H5WebViewClientListener was set; onPageFinishedForSubClass
     * reads the network error code from it, and uses 0 when it is null.
     */
    ImplH5WebViewEventListener implH5WebViewEventListener = null;

    /**
     * Uses an external H5WebViewClientListener if one was set, otherwise the default event
     * listener. It checks originalLoadURL for the proxy flag because loadURL had it stripped in
     * onActivityCreated. It also creates the dialog handler and the permission listener, so
     * checkPermissions needs this to have run first.
     */
    protected void initWebView() {
        if (h5WebViewClientListener != null) {
            mWebView.init(this, loadURL, h5WebViewClientListener);
        } else {
            implH5WebViewEventListener = new ImplH5WebViewEventListener(getActivity(), this, mWebView);
            mWebView.init(this, loadURL, implH5WebViewEventListener);
        }
        if (extMap != null && extMap.size() > 0) {
            this.mWebView.setExtMap(extMap);
        }
        if (originalLoadURL.toLowerCase().contains("enableproxystrategy=1")) {
            this.mWebView.setHasProxyStrategy(true);
        }
        WebviewWatchExecutor.instance().addUIWatchJS(getActivity(), mWebView);
        webViewClient = new ImplH5ChromeClient(mainLayout, videoLayout, null, mWebView, getActivity(), this);
        webViewClient.setOnToggledFullscreen(new ImplToggledFullscreenCallback(getActivity()));
        mWebView.setWebChromeClient(webViewClient);
        mWebView.requestFocusFromTouch();
        if (isEnableWebviewZoom(loadURL)) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
        }
        // Setting a null user agent string makes WebSettings use the system default, dropping the
        // app's own agent for URLs that do not allow it.
        if (!isEnableCtripUA(loadURL)) {
            mWebView.getSettings().setUserAgentString(null);
        }
        if (mWebView.hasProxyStrategy()) {
            // In proxy mode the agent is cut at the first _safeAreaTop marker: an agent
            // X_safeAreaTop_Y becomes X, and an agent without the marker is kept whole. It runs
            // after the null reset above, so proxy mode uses the app agent prefix.
            String[] strings = AppInfoConfig.getAppUserAgent().split("_safeAreaTop");
            mWebView.getSettings().setUserAgentString(strings[0]);
        }
        mDialogFragmentEventHandler = mWebView.getDialogFragmentEventHandler();
        permissionListener = new ImplPermissionListener(this, mWebView);
    }

    /**
     * Restarts render watching for a single-page navigation: the current entry is tagged
     * leavePassive, the page is left, a new watch starts, and the check runs with isFirstCheck
     * false. It is skipped when either render-check opt-out applies.
     */
    public void refreshUIWatchCheck(String requestUrl) {
        if (disableAutoCheckRender() || disableCheckRender()) {
            return;
        }
        H5ConsoleUtils.sendConsoleLog(4, "单页面重新触发TTI检测:" + requestUrl);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            WatchEntry currentEntry = Watch.getInstance().getCurrentEntry(activity.hashCode());
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("leavePassive", "true");
            currentEntry.setExtParams(extParams);
        }
        Watch.getInstance().onLeavePage(getActivity());
        CTUIWatch.getInstance().startWatch(currentActivity, false, 0, 0.0f, 0.0f, null, null);
        doRealUIWatchCheck(requestUrl, false);
    }

    public void doUIWatchCheck() {
        doUIWatchCheck(loadURL);
    }

    /**
     * The first check for a page, which needs watching to be open and neither opt-out active.
     */
    public void doUIWatchCheck(String requestUrl) {
        if (!CTUIWatch.getInstance().isWatchOpen() || disableAutoCheckRender() || disableCheckRender()) {
            return;
        }
        H5ConsoleUtils.sendConsoleLog(4, "开始TTI检测" + requestUrl);
        doRealUIWatchCheck(requestUrl, true);
    }

    /**
     * Builds the options from the watch settings plus the word blacklist and the display refresh
     * rate, and injects the watch script wrapped in a function that logs start and end. A JSON
     * error only drops the extra keys. The current watch entry then records whether the web core
     * is used, whether this is the first check, and the URL checked.
     */
    private void doRealUIWatchCheck(String requestUrl, boolean fisrtTime) {
        JSONObject options = CTUIWatch.getInstance().getH5Options(getActivity());
        if (options == null) {
            options = new JSONObject();
        }
        try {
            options.put("textBlackList", new JSONArray(CTUIWatch.getInstance().getTextWordBlackList().toArray()));
            options.put("refreshRate", currentActivity.getWindowManager().getDefaultDisplay().getRefreshRate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebView.evaluateJavascript("javascript:(function() {console.log(\"start\");" +
                WebviewWatchExecutor.instance().getUiwatchJS(options.toString()) + "console.log(\"end\");})()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogUtil.e("hybrid cqpoint 223:" + value);
            }
        });
        HashMap<String, String> logMap = new HashMap<>();
        logMap.put("requestUrl", requestUrl);
        PackageLogUtil.logH5MetricsForURL(requestUrl, "o_hy_start_H5_tti_check", 1, mWebView.wrapTraceInfo(logMap));
        FragmentActivity activity = getActivity();
        if (activity != null) {
            WatchEntry currentEntry = Watch.getInstance().getCurrentEntry(activity.hashCode());
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("isWebCore", WebviewWatchExecutor.instance().isWebCore + "");
            extParams.put("isFirstCheck", fisrtTime + "");
            extParams.put("checkUrl", requestUrl);
            currentEntry.setExtParams(extParams);
        }
    }

    /**
     * Case-insensitive enablezoom=1 turns on pinch zoom while the on-screen zoom buttons stay
     * hidden.
     */
    private boolean isEnableWebviewZoom(String loadURL) {
        if (TextUtils.isEmpty(loadURL)) {
            return false;
        }
        return loadURL.toLowerCase().contains("enablezoom=1");
    }

    /**
     * The URL parameter is matched case-sensitively, unlike most flags here, so
     * disableautocheckrender=1 does not count.
     */
    public boolean disableAutoCheckRender() {
        FragmentActivity activity = getActivity();
        if (activity != null && getActivity().getClass().isAnnotationPresent(UIWatchIgnore.class)) {
            return true;
        }
        if (loadURL == null) {
            return false;
        }
        return loadURL.contains("disableAutoCheckRender=1");
    }

    /**
     * Same rule as disableAutoCheckRender with its own parameter, which is also case-sensitive.
     */
    public boolean disableCheckRender() {
        FragmentActivity activity = getActivity();
        if (activity != null && getActivity().getClass().isAnnotationPresent(UIWatchIgnore.class)) {
            return true;
        }
        if (loadURL == null) {
            return false;
        }
        return loadURL.contains("disableRenderCheck=1");
    }

    /**
     * After a failed load, the error view is shown with the listener's network code, 0 without
     * one, and the WebView and its container are hidden while the title bar is forced visible. A
     * successful load shows them again and may scale a PDF once.
     */
    public void onPageFinishedForSubClass(WebView view, String url) {
        if (mWebView.isWebPageLoadFailed) {
            int failedCode = implH5WebViewEventListener != null ? implH5WebViewEventListener.getNetErrorCode() : 0;
            showLoadFailViewWithCode(failedCode);
            view.setVisibility(View.GONE);
            this.mWebViewContainer.setVisibility(View.GONE);
            this.mCenterTitle.setText("加载失败");
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            this.mWebViewContainer.setVisibility(View.VISIBLE);
            doAutoScalePdfIfNeed();
        }
    }

    /**
     * Runs once per fragment, only for PDFs whose original URL carried autoScale=1.
     */
    private void doAutoScalePdfIfNeed() {
        if (!TextUtils.isEmpty(realPDFUrl) && realPDFUrl.contains("autoScale=1") && !hasAutoScalePdf) {
            hasAutoScalePdf = true;
            H5PdfUtil.autoScalePdf(mWebView);
        }
    }

    /**
     * The performance script runs before the WebView is paused, and isVisible turns false before
     * the disappear event, so the next onResume takes the return path.
     */
    @Override
    public void onPause() {
        invokePerforManceTrace();
        if (mWebView != null) {
            mWebView.onPause();
        }
        isVisible = false;
        notifyWebviewDidDisappear();
        super.onPause();
    }

    protected void notifyWebviewDidDisappear() {
        H5JsInvoke.eventWebviewDidDisappear(mWebView, pageName);
    }

    /**
     * Set once the performance result contains onload, so the script is not sent again on later
     * pauses, resumes or back presses.
     */
    boolean hasSendPerforTrace = false;

    /**
     * Runs the JS_PERF script. A non-empty result mentioning onload is passed to H5PerforManager
     * once; any other result leaves the flag clear so the next call tries again.
     */
    void invokePerforManceTrace() {
        if (hasSendPerforTrace) {
            return;
        }
        if (mWebView != null) {
            mWebView.evaluateJavascript(H5JsInvoke.JS_PERF, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (!(TextUtils.isEmpty(value))) {
                        if (value.contains("onload")) {
                            ctrip.foundation.util.LogUtil.e("hybrid cqpoint:" + value);
                            hasSendPerforTrace = true;
                            H5PerforManager.instance().addEndMap(value);
                        }
                    }
                }
            });
        }
    }

    /**
     * Three paths. On the first resume, with isVisible still true from its initialiser,
     * loadWebview sets up and loads the page. When returning from a pause it may send a synthetic
     * touch instead. When low memory destroyed the WebView, a new one is attached and the page
     * reloaded from scratch.
     */
    @Override
    public void onResume() {
        if (userNewLifecycle) {
            dispatchPageStart();
        }
        if (mWebView != null) {
            invokePerforManceTrace();
            if (isVisible) {
                loadWebview();
            } else {
                simulateTouchWhenBack();
            }
            mWebView.onResume();
        } else if (isWebViewDestroyed) {
            addWebView();
            showLoadingView();
            loadWebview();
            isWebViewDestroyed = false;
        }

        isVisible = true;
        super.onResume();
    }

    /**
     * When config allows it for the WebView's current URL, a single ACTION_DOWN at 0,0 is sent to
     * the WebView and the event is recycled afterwards.
     */
    private void simulateTouchWhenBack() {
        if (H5MobileConfig.simulateTouchWhenBack(mWebView.loadURL)) {
            long downTime = System.currentTimeMillis();
            long eventTime = downTime;
            MotionEvent event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
            mWebView.onTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Takes a WebView from the preload pool and fills the container with it. The fullscreen
     * listener is created once and registered on each call; its callbacks re-layout the content
     * 200 ms after fullscreen turns on or off.
     */
    protected void addWebView() {
        mWebView = PreloadWebView.getInstance().acquireWebViewInternal(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        if (mWebViewContainer != null) {
            mWebViewContainer.addView(mWebView, layoutParams);
        }
        if (onFullScreenSetListener == null) {
            onFullScreenSetListener = new OnFullScreenSetListener() {
                @Override
                public void onFullScreenSet() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (contentV != null) {
                                contentV.postInvalidate();
                                contentV.requestLayout();
                            }
                        }
                    }, 200);
                }

                @Override
                public void onFullScreenExit() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (contentV != null) {
                                contentV.postInvalidate();
                                contentV.requestLayout();
                            }
                        }
                    }, 200);
                }
            };
        }
        CtripStatusBarUtil.addOnFullScreenSetListener(onFullScreenSetListener);
    }

    /**
     * Unregisters the listener made in addWebView; onDestroy does the same on its own.
     */
    public void removeFullScreenSetListener() {
        CtripStatusBarUtil.removeOnFullScreenSetListener(onFullScreenSetListener);
    }

    /**
     * Detaches the views without clearing or nulling mWebView, unlike destroyWebView.
     */
    public void removeWebView() {
        if (mWebViewContainer != null) {
            mWebViewContainer.removeAllViews();
        }
    }

    /**
     * Releases the calendar listener, the fullscreen listener, the page list entry and the share
     * helper, and stops the memory monitor once no H5 page is left, before the WebView is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null && mWebView.getCalendarEventListener() != null) {
            mWebView.getCalendarEventListener().onActivityDestroyed();
        }
        if (onFullScreenSetListener != null) {
            CtripStatusBarUtil.removeOnFullScreenSetListener(onFullScreenSetListener);
        }
        H5PageManager.popH5PageFromList(this);
        if (H5PageManager.getPageListSize() == 0) {
            H5MemoryMonitor.stopMemoryProcess();
        }
        if (mCTSystemShare != null) {
            mCTSystemShare.onDestroy();
        }
        destroyWebView();
    }

    /**
     * Unregisters the receiver and event bus, clears the WebView, detaches it and nulls the field;
     * isWebViewDestroyed is set even when no WebView was present. The receiver may not be
     * registered, so failures are caught.
     */
    private void destroyWebView() {
        try {
            currentActivity.unregisterReceiver(broadcastReceiver);
            unRegisterEventBus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mWebView != null) {
            mWebView.clear();
            mWebViewContainer.removeAllViews();
            mWebView = null;
        }
        isWebViewDestroyed = true;
        ctrip.foundation.util.LogUtil.d("ZZ", "Fragment destroyWebView ");
    }

    /**
     * The two request codes send the returned data URI to the business listener or the tool
     * listener. A cancelled result or missing data calls back with null, so the page is always
     * answered while a listener exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65281) {
            if (mWebView != null && mWebView.getBusinessEventListener() != null) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    mWebView.getBusinessEventListener().callbackAddressToHybrid(data.getData());
                } else {
                    mWebView.getBusinessEventListener().callbackAddressToHybrid(null);
                }
            }
        } else if (requestCode == 65282) {
            if (mWebView != null && mWebView.getHyToolEventListener() != null) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    mWebView.getHyToolEventListener().callbackAddressToHybrid(data.getData());
                } else {
                    mWebView.getHyToolEventListener().callbackAddressToHybrid(null);
                }
            }
        }
    }

    /**
     * Back-key order: record performance, send the back event, let the chrome client consume it,
     * as with leaving fullscreen, then optionally reopen the scanner. A dialog fragment or back
     * stack entry returns false so the activity handles back. Otherwise the page's back handler
     * runs through the bridge; unless it answers true, the WebView goes back in history or the
     * activity finishes. The method returns true in this case, before the async answer arrives.
     */
    public boolean onKeyBack() {
        invokePerforManceTrace();
        H5JsInvoke.sendBackEvent(mWebView);
        boolean dealed = webViewClient.onBackPressed();
        if (dealed) {
            return dealed;
        }
        if (isJumpToQrScanFragment) {
            Bus.callData(getActivity(), "qrcode/scanQRCode");
            isJumpToQrScanFragment = false;
        }
        if (getActivity() instanceof CtripBaseActivity) {
            if (((CtripBaseActivity) getActivity()).getDialogFragmentTags().size() > 0 || getFragmentManager().getBackStackEntryCount() != 0) {
                H5Util.wakeupHomeIfNeed(getContext());
                return false;
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.put("tagname", "back");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String js = H5JsManager.getBridgeCallbackJSString(object, "event");
        if (mWebView != null) {
            mWebView.getLoadJsHolder().asyncExcuteJS(js, new JavaScriptExecuteResultListener() {
                @Override
                public void onResult(String s) {
                    // Any answer other than the text true, including null, means the page did not
                    // handle back.
                    boolean dealedback = Boolean.parseBoolean(s);
                    if (!dealedback) {
                        if (mWebView != null && mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            try {
                                H5Util.wakeupHomeIfNeed(getContext());
                                finishActivity();
                            } catch (Exception e) {
                                LogUtil.d("H5 nullpoint");
                            }
                        }
                    }
                }
            });
            H5JsManager.traceBridgeCallback(originalLoadURL, "onKeyBack", "event", mWebView.bridgeInjectSuccess);
        }

        // With the error view up, the activity finishes at once without waiting for the bridge,
        // which cannot answer from an error page.
        if (mLoadingLayout.getErrorViewVisible()) {
            H5Util.wakeupHomeIfNeed(getContext());
            finishActivity();
        }
        return true;
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * A listener in the business config takes over error display completely. Otherwise the
     * configured failure text, or a default, gets the formatted network code appended in brackets
     * and is shown with a fixed error code; the title bar is forced visible so the user can leave.
     */
    @Override
    public void showLoadFailViewWithCode(int failedCode) {
        PackageLogUtil.logH5MetricsForURL(loadURL, "o_h5_show_error_view", failedCode, null);
        if (HybridConfigV2.getHybridBusinessConfig().getH5FragmentChromeClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5FragmentChromeClientListener().showLoadFailViewWithCode(failedCode);
            return;
        }
        ResponseModel responseModel = new ResponseModel();
        String errorTipsText;
        if (!TextUtils.isEmpty(HybridConfigV2.getHybridViewConfig().getLoadingFailedText())) {
            errorTipsText = HybridConfigV2.getHybridViewConfig().getLoadingFailedText();
        } else {
            errorTipsText = "加载失败，请稍后再试";
        }
        errorTipsText += ("(" + PackageLogUtil.formatNetworkErrorCode(failedCode) + ")");
        responseModel.setErrorInfo(errorTipsText);
        this.mCenterTitle.setText("加载失败");
        responseModel.setErrorCode(90002);
        if (mLoadingLayout != null) {
            mTitleView.setVisibility(View.VISIBLE);
            mLoadingLayout.showErrorInfo(responseModel, false);
        }
    }

    /**
     * Also adds the page to H5PageManager's static list; onDestroy removes it, and an empty list
     * stops the memory monitor.
     */
    public void setPageName(String pageNameStr) {
        pageName = pageNameStr;
        // update the static H5 page list.
        H5PageManager.pushH5PageToList(pageNameStr, this);
    }

    public String getLastLoadurl() {
        if (mWebView == null) {
            return "";
        }
        return mWebView.lastLoadUrl;
    }

    public String getLocationUrl() {
        if (mWebView == null) {
            return "";
        }
        return mWebView.locationURL;
    }

    /**
     * Reads the bakurl query parameter, ignoring name case, and decodes it as Base64 with NO_WRAP
     * into a string using the platform default charset; a missing parameter gives an empty string.
     */
    public String getBakUrl() {
        String bakurlParams = H5V2UrlUtil.getQueryIgnoreCase("bakurl", loadURL) ;
        if (TextUtils.isEmpty(bakurlParams)) {
            return "";
        }
        return new String(Base64.decode(bakurlParams, Base64.NO_WRAP));
    }

    /**
     * Only http(s) URLs are handled. A path not ending in .pdf only triggers the external browser
     * option. A PDF keeps its original URL in realPDFUrl, takes its title from loadTitle or the
     * last path segment, and loadURL is replaced with the viewer request: path /files/report.pdf
     * with no title shows report.pdf.
     */
    private void loadPDFUrl(String loadURL) {
        if (StringUtil.emptyOrNull(loadURL)) {
            return;
        }
        if (!loadURL.toLowerCase().startsWith("http")) {
            return;
        }
        Uri uri = Uri.parse(loadURL);
        if (StringUtil.emptyOrNull(uri.getPath()) || !uri.getPath().endsWith(".pdf")) {
            if (needUseDefaultBrowserOpenUrl(loadURL)) {
                openUrlWithDefaultBrowser(loadURL);
            }
            return;
        }
        Map<String, String> metric = new HashMap<>();
        metric.put("url", loadURL);
        UBTLogUtil.logMetric("hybrid_load_pdf", 1, metric);
        this.realPDFUrl = loadURL;
        String title = this.loadTitle;
        String path = uri.getPath();
        int index = path.lastIndexOf("/");
        if (StringUtil.emptyOrNull(this.loadTitle)) {
            String name = path;
            if (index >= 0) {
                name = path.substring(index + 1);
            }
            if (!StringUtil.emptyOrNull(name)) {
                title = name;
            }
        }
        this.mCenterTitle.setText(title);
        if (needUseDefaultBrowserOpenUrl(loadURL)) {
            openUrlWithDefaultBrowser(loadURL);
        }
        this.loadURL = H5PdfUtil.genPDFRequestUrl(loadURL);
    }

    /**
     * The extras value "1" turns the app agent off; otherwise H5Util decides from the URL.
     */
    private boolean isEnableCtripUA(String url) {
        if (null != extParamsBundle) {
            String disableStr = extParamsBundle.getString("disableCtripUA", "");
            if ("1".equals(disableStr)) {
                return false;
            }
        }
        return H5Util.isEnableCtripUA(url);
    }

    /**
     * True when the URL contains isDefaultBrowserOpen=1, matched case-sensitively, or the extras
     * bundle sets that key to "1".
     */
    private boolean needUseDefaultBrowserOpenUrl(String loadURL) {
        boolean isDefaultBrowserOpen = false;
        if (null != extParamsBundle) {
            String disableStr = extParamsBundle.getString("isDefaultBrowserOpen", "");
            if ("1".equals(disableStr)) {
                isDefaultBrowserOpen = true;
            }
        }
        return (!TextUtils.isEmpty(loadURL) && (loadURL.contains("isDefaultBrowserOpen=1"))) || isDefaultBrowserOpen;
    }

    /**
     * Removes the flag and one trailing separator. page?x=1&isDefaultBrowserOpen=1 ends with the
     * flag, leaving page?x=1& and then page?x=1. page?isDefaultBrowserOpen=1&y=2 has the flag
     * followed by an ampersand removed, giving page?y=2. If the flag came only from the extras,
     * nothing matches and only a trailing & or ? is trimmed.
     */
    private String deleteDefaultBrowserOpenInLoadUrl(String url) {
        if (!needUseDefaultBrowserOpenUrl(url)) {
            return url;
        }
        String rawUrl = url;
        try {
            String target = "isDefaultBrowserOpen=1";
            if (!url.endsWith(target)) {
                target += "&";
            }
            rawUrl = rawUrl.replace(target, "");
            if (rawUrl.endsWith("&") || rawUrl.endsWith("?")) {
                rawUrl = rawUrl.substring(0, rawUrl.length() - 1);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteDefaultBrowserOpenInLoadUrl exception", e);
        }
        return rawUrl;
    }

    /**
     * Shows a right text button that opens the stripped URL in an external app, in a new task with
     * double taps filtered, and makes the stripped URL the one the WebView loads.
     */
    private void openUrlWithDefaultBrowser(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String rawUrl = deleteDefaultBrowserOpenInLoadUrl(url);
        mRightTextBtn2.setVisibility(View.VISIBLE);
        mRightTextBtn2.setText("浏览器打开");
        mRightTextBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (CheckDoubleClick.isFastDoubleClick()) {
                        return;
                    }
                    Uri uri = Uri.parse(rawUrl);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.setFlags(it.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } catch (Exception e) {
                    LogUtil.e(TAG, "openUrlWithDefaultBrowser exception", e);
                }
            }
        });
        this.loadURL = rawUrl;
    }

    /**
     * 检查是否能够加载url
     */
    public int loadUrlWithResult(String url, HashMap<String, String> header) {
        // Returns 0 when the load was started, 1 when there is no WebView, and 2 when the WebView
        // is disabled.
        if (mWebView == null || !mWebView.isEnabled()) {
            if (mWebView == null) {
                return 1;
            } else if (!mWebView.isEnabled()) {
                return 2;
            } else {
                return 3;
            }
        }
        mWebView.loadUrlWithPackageCheck(url, header);
        return 0;
    }

    /**
     * Bus event posted to ask the WebView for focus; a false flag does nothing.
     */
    public static class FocusEvent {
        boolean requestFocus;

        public FocusEvent(boolean requestFocus) {
            this.requestFocus = requestFocus;
        }
    }

    /**
     * Delivered on the main thread, since requestFocus touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusEvent(FocusEvent event) {
        if (event != null && event.requestFocus && mWebView != null) {
            mWebView.requestFocus();
        }
    }

    private void registerEventBus() {
        CtripEventBus.register(this);
    }

    private void unRegisterEventBus() {
        CtripEventBus.unregister(this);
    }

    /**
     * Forwards unread-message changes to the page through H5JsInvoke.
     */
    @Subscribe
    public void onEvent(UnreadMsgEvent event) {
        ctrip.foundation.util.LogUtil.d(TAG, "UnreadMsgEvent");
        H5JsInvoke.messageBoxMsgChange(mWebView, event);
    }

    /**
     * Assigned in initWebView; until then, checkPermissions passes null to the dispatcher.
     */
    public PermissionListener permissionListener = null;

    public void checkPermissions(int requestCode, String[] permissions) {
        PermissionsDispatcher.checkPermissionsByFragment(mFragment, requestCode, permissionListener, permissions);
    }

    /**
     * The dispatcher gets the result first, then any extra listener set through
     * setPermissionResultListener.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
        if (permissionResultListener != null) {
            permissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private PermissionResultListener permissionResultListener = null;

    public void setPermissionResultListener(PermissionResultListener listener) {
        this.permissionResultListener = listener;
    }

    public interface PermissionResultListener {

        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults);
    }

    private H5FragmentWebChromeClientListener h5FragmentWebChromeClientListener;

    public H5FragmentWebChromeClientListener getH5FragmentWebChromeClientListener() {
        return h5FragmentWebChromeClientListener;
    }

    public String getRealPDFUrl() {
        return realPDFUrl;
    }

    public IconFontView getmLeftBtnForLoading() {
        return mLeftBtnForLoading;
    }

    public boolean isOriginalUrlisCtripUrl() {
        return originalUrlisCtripUrl;
    }

    /**
     * Must be set before loadWebview runs; when true, initWebView is skipped and the WebView loads
     * without the clients and settings made there.
     */
    public void setDisableInitWebview(boolean disableInitWebview) {
        this.disableInitWebview = disableInitWebview;
    }

    private boolean disableInitWebview = false;

    public void setH5FragmentWebChromeClientListener(H5FragmentWebChromeClientListener h5FragmentWebChromeClientListener) {
        this.h5FragmentWebChromeClientListener = h5FragmentWebChromeClientListener;
    }

    private H5WebViewClientListener h5WebViewClientListener = null;

    public void setH5WebViewClientListener(H5WebViewClientListener h5WebViewClientListener) {
        this.h5WebViewClientListener = h5WebViewClientListener;
    }

    /**
     * Only updates the field; callers must set it before onActivityCreated applies bar visibility,
     * or use it with the refresh path.
     */
    protected void setHideNavBar(boolean hideNavBar) {
        isHideNavBar = hideNavBar;
    }

    /**
     * When true, the next back press that the chrome client does not consume opens the scanner
     * once through Bus and clears the flag.
     */
    public void setIsJumpToQrScanFragment(boolean isJumpToQrScanFragment) {
        this.isJumpToQrScanFragment = isJumpToQrScanFragment;
    }

    protected void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }
}
