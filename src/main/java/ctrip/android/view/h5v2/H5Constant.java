/*
 * String keys, tags and request codes shared by the H5 web container for loading options,
 * navigation-bar flags, dialogs, broadcasts and data passed to pages. Callers match these by exact
 * string value, so renaming a constant is harmless but changing its text breaks any code or stored
 * data that uses the old value. Several values contain spaces, which works for string-keyed maps
 * but must be copied exactly.
 */
package ctrip.android.view.h5v2;

/**
 * Description  hy实验室  框架中的String 常量
 */
public class H5Constant {


    /**
     * 是否显示loading
     */
    public static final String SHOW_LOADING = "show_loading";



    /**
     * Its value equals its name, unlike the space-separated keys such as UPDATEWEBVIEW and
     * URL_LOAD.
     */
    public static final String APP_LOW_MEMORY_WARNING = "APP_LOW_MEMORY_WARNING" ;
    /**
     * 更新webview
     */
    public static final String UPDATEWEBVIEW = "update web view";
    public static final String URL_LOAD = "load url";
    /**
     * 正则化h5 URL标识。
     */
    private static final String kHomeURLSchemaKey = "travelapp://wireless/";

    /**
     * The two codes differ so a returned result can be matched to the plain or the HY contact
     * pick; both stay below 65536, within the lower 16 bits that fragment-started requests allow.
     */
    public static final int REQUEST_CODE_obtain_contacts = 65281;
    public static final int REQUEST_CODE_HY_obtain_contacts=65282;
    public static final String EXT_PARAMS_BUNDLE = "ext_params_bundle";
    //更新的弹窗
    public static final String TAG_UPDATE_VERSION_DIALOG = "update_version_dialog";
    //去 微信 的弹窗
    public static final String TAG_GO_WEIXIN_DIALOG = "H5UtilPlugin_go_weixin";
    //MD5校验失败的弹窗
    public static final String TAG_MD5CHECK_FAIL = "md5_check_fail";
    //去系统浏览器额弹窗
    public static final String TAG_GO_SYSTEM_BROWSE_DIALOG = "PDF_error_go_systembrowse";
    //复制到剪切板的广播
    public static final String TAG_COPY_STRING_BROADCAST = "TAG_COPY_STRING_BROADCAST";
    // 通知H5版本为0的tag
    public static final String TAG_NEW_VERSION_ZERO = "NEW_VERSION_ZERO_TAG";
    //未连接到网络的弹窗
    public static final String KEY_NET_UNCONNECT_DIALOG = "H5UtilPlugin_NetWork_Unconnect";
    //更新native页面的tag
    public static final String TAG_UPDATE_NATIVE_PAGE = "TAG_UPDATE_NATIVE_PAGE";
    public static final String TAG_DOWNLOAD_FOR_ABOUT = "TAG_DOWNLOAD_FOR_ABOUT";

    /**
     * 强制更新标识
     */
    public static final String FORCE_UPDATE_TAG= "FORCE_UPDATE_TAG";

    /**
     * 要加载的HTML数据
     */
    public static final String HTML_DATA_TO_LOAD = "HTML_DATA_TO_LOAD";

    /**
     * 传递一个String到h5页面
     */
    public static final String STRING_DATA_TO_LOAD = "STRING_DATA_TO_LOAD";

    /**
     * Page name, title and backup URL keys are plain text, spaces included, and must match the
     * reader's key exactly.
     */
    public static final String PAGE_NAME = "page name";
    public static final String URL_TITLE = "url title";
    public static final String BAK_URL = "bakurl";
    // 需要隐藏actionBar的配置
    public static final String HIDE_NAVBAR_FLAG = "hide nav bar flag";

    //导航栏样式
    public static final String NAV_BAR_STYLE = "navbar_style";
    //loading提示文案
    public static final String LOADING_TIPS = "LOADING_TIPS";
    // hide navBar for webview
    public static final String HIDE_NAVBAR_AND_BACK_ALWAYS = "hide_navbar_and_back_always";
    /**
     * Its value differs from its name, so search by the string value when tracing where it is
     * read.
     */
    public static final String ALLOW_NAV_BAR_CONTENT_CHANGE = "change_navbar_content";

    // Mobile Channel 是否需要将状态栏Title色值初始化为白色，true表示需要，否则不需要。
    public static final String WHITE_STATUSBAR_TEXT_COLOR_STATUS = "whiteStatusbarTextColorStatus";

}
