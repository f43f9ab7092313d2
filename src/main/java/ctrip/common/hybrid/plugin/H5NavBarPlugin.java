/*
 * Lets the web page in an H5 fragment or web view configure the native title bar: left, center and
 * right buttons, center tabs or segments, title and subtitle text, bar visibility and status bar
 * look. Each JavaScript entry point parses its argument with H5URLCommand and posts its view work
 * through mHandler; refresh turns the left, center, right and moreMenus arrays into NavBarItem
 * objects through getNavItemListFromJsonArray. checkNavbarItems must find the title bar views
 * before the refresh helpers use them. The item fields record which NavBarItem each view shows, so
 * clickListener can turn a click into a tag sent back to the page, a back key press or a
 * call/goCall bus request. paddingRecord is shared by every image path so that a small icon's
 * padding is widened once per view.
 */
package ctrip.common.hybrid.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.ui.button.CtripTitleGroupButton;
import ctrip.android.basebusiness.utils.CtripSpannableUtil;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.bus.Bus;
import ctrip.android.pkg.PackageFilePath;
import ctrip.android.view.h5.interfaces.H5NavEventListener;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.view.CtripH5GroupButton;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5v2.view.H5TitleBarEnum;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.business.imageloader.view.CtripImageInfo;
import ctrip.business.messagecenter.messageview.CtripMessageBox;
import ctrip.common.R;
import ctrip.common.pic.AsyncImageLoaderHelper;
import ctrip.common.pic.CtripImageLoadingListener;
import ctrip.common.util.DeviceInfoUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 NavBar 插件，由H5设置原生标题栏的按钮
 */
public class H5NavBarPlugin extends H5Plugin implements H5NavEventListener {

    public static String TAG = "NavBar_a";

    protected IconFontView mLeftBtnBackArrow; // IconFont左边返回arrow
    protected TextView mLeftTitle; //IconFont左边的title
    protected ImageView mCommonTitleviewBtnLeft; //图片类型的左边按钮
    /**
     * Right image buttons and text buttons form two slots. With two right items, slot 1 gets the
     * first item and slot 2 the second. With one item, only slot 2 (mRightButton2 or
     * mRightTxtBtn2) is filled.
     */
    public ImageView mRightButton1;
    public ImageView mRightButton2;
    public TextView mRightTxtBtn1;
    public TextView mRightTxtBtn2;
    public CtripH5GroupButton mCenterGroupTab; //选项卡切换
    public ImageView mCenterImageView; //中间图片按钮
    public CtripTitleGroupButton mCenterTitleGroupTab; //title 选项卡切换
    public CtripMessageBox mCtripMessageBox;

    /**
     * Tag names the page sends in its items. updateImagesByTagName maps them to drawables, refresh
     * and the menu filters compare against them, and clickListener treats back specially.
     */
    private final static String kCityLocation = "city_location" ;

    // ------ 按钮tagname标识
    private final static String kBackTagName = "back";
    protected static final String kMoreMessageCenterTagName = "more_message_center"; //消息中心
    protected static final String kMorePhoneTagName = "more_phone";

    protected static final String kMoreMyOrderTagName = "more_my_order";
    protected static final String kMoreMyFavoriteTagName = "more_my_favorite";
    protected static final String kMoreShareTagName = "more_share";
    //右侧
    private static final String kMoreTagName = "more";
    private static final String kMoreTextTagName = "more_text";
    private static final String kFavoritedTagName = "favorited";
    private static final String kFavoriteTagName = "favorite";
    private static final String kShareTagName = "share";
    private static final String kCustomServiceTagName = "customer_service";
    private static final String kMessageCenter = "message_center";
    private static final String kPhoneTagName = "phone";

    private static final String kShowHomeItem = "isShowHomeItem";
    private static final String kFavoritedTextTagName = "favorited_text";
    private static final String kFavoriteTextTagName = "favorite_text";
    private static final String kShareTextTagName = "share_text";
    private static final String kCustomServiceTextTagName = "customer_service_text";
    private static final String kPhoneTextTagName = "phone_text";

    // ------ 标题栏上按钮对象
    public NavBarItem rightTxtBtnItem1 = null;
    /**
     * Each field holds the item its view was last filled with. clickListener reads these to find
     * the tag name of the clicked view. refresh nulls the center and right ones before rebuilding,
     * so a view that is no longer filled does not keep reporting an old tag.
     */
    public NavBarItem rightTxtBtnItem2 = null;
    public NavBarItem rightImgBtn1Item = null;
    public NavBarItem rightImgBtn2Item = null;
    public NavBarItem centerBtnItem = null;
    private NavBarItem leftBtnItem = null;

    /**
     * Set by every refresh from the isHyPlugin argument. When true, clickListener sends every
     * click as c_global_onNavigatorClick with the tag in a JSON object. That includes back and
     * call, which then get no native handling.
     */
    private Boolean isHyplugin = false;

    public H5NavBarPlugin() {
        super();
    }

    public H5NavBarPlugin(H5Fragment h5Fragment) {
        super(h5Fragment);
    }

    public H5NavBarPlugin(H5WebView webView) {
        super(webView);
    }

    /**
     * Registers this plugin as the nav event listener of whichever host it is attached to,
     * fragment or web view.
     */
    @Override
    public void init(H5Fragment h5Fragment) {
        h5Fragment.setNavEventListener(this);
    }

    @Override
    public void init(H5WebView h5WebView) {
        h5WebView.setNavEventListener(this);
    }

    /**
     * 根据tagname设置本地图标资源
     */
    public static void updateImagesByTagName(NavBarItem item) {
        // Matching is case-insensitive. A tag with no entry here leaves imageResId as it was,
        // which is the value getNavItemListFromJsonArray derived from a_icon. Items without a tag
        // name are left untouched.
        String tagName = item.tagName;
        if (StringUtil.emptyOrNull(tagName)) return;

        String imgName = "";
        if (tagName.equalsIgnoreCase("call") || tagName.equalsIgnoreCase("phone")) {// 电话icon
            imgName = "common_icon_phone";
        } else if (tagName.equalsIgnoreCase("call_text")
                || tagName.equalsIgnoreCase("phone_text")) {
            imgName = "common_icon_phone_text";
        } else if (tagName.equalsIgnoreCase("home")) {
            imgName = "common_icon_home";
        } else if (tagName.equalsIgnoreCase("home_text")) {
            imgName = "common_icon_home_text";
        } else if (tagName.equalsIgnoreCase("favorited")) {
            imgName = "common_icon_hybrid_favorite"; // 已经收藏状态
        } else if (tagName.equalsIgnoreCase("favorited_text")) {
            imgName = "common_icon_hybrid_favorite_text"; // 已经收藏状态
        } else if (tagName.equalsIgnoreCase("favorite")) {
            imgName = "common_icon_hybrid_unfavorite"; // 尚未收藏状态
        } else if (tagName.equalsIgnoreCase("favorite_text")) {
            imgName = "common_icon_hybrid_unfavorite_text"; // 尚未收藏状态
        } else if (tagName.equalsIgnoreCase("share")) { // 分享
            imgName = "common_icon_hybrid_share";
        } else if (tagName.equalsIgnoreCase("share_text")) { // 分享
            imgName = "common_icon_hybrid_share_text";
        } else if (tagName.equalsIgnoreCase("customer_service")) {
            imgName = "common_icon_customer_service";
        } else if (tagName.equalsIgnoreCase("customer_service_text")) {
            imgName = "common_icon_customer_service_text";
        }
        else if (tagName.equalsIgnoreCase(kMoreMyOrderTagName)) {
            imgName = "common_ico_sidebar_order";
        } else if (tagName.equalsIgnoreCase(kMoreMessageCenterTagName)) {
            imgName = "common_ico_sidebar_message";
        } else if (tagName.equalsIgnoreCase("more_home")) {
            imgName = "common_ico_sidebar_home";
        } else if (tagName.equalsIgnoreCase(kMoreMyFavoriteTagName)) {
            imgName = "common_ico_sidebar_favourite";
        } else if (tagName.equalsIgnoreCase(kMoreTagName)) {
            imgName = "common_iconmorenormal";
        } else if (tagName.equalsIgnoreCase(kMoreTextTagName)) {
            imgName = "common_iconmorenormal_text";
        } else if (tagName.equalsIgnoreCase("search")) {
            imgName = "common_iconzoomnormal";
        } else if (tagName.equalsIgnoreCase("search_text")) {
            imgName = "common_iconzoomnormal_text";
        } else if (tagName.equalsIgnoreCase(kMoreShareTagName)) {
            imgName = "common_ico_sidebar_share";
        } else if (tagName.equalsIgnoreCase(kMorePhoneTagName)) {
            imgName = "common_ico_sidebar_contact";
        } else if(tagName.equalsIgnoreCase(kBackTagName)) {
            imgName = "common_btn_back_arrow";
        } else if(tagName.equalsIgnoreCase(kCityLocation)) {
            imgName = "change_salecity";
        }

        // A matched tag always overwrites imageResId. If the named drawable is missing from the
        // package, getIdentifier yields 0, so the item ends up with no local image even if a_icon
        // had supplied one.
        if (!StringUtil.emptyOrNull(imgName))
            item.imageResId = getResourceIdByName(imgName);

        String highlightImgName = "";
        if (!StringUtil.emptyOrNull(highlightImgName))
            item.pressedImageId = getResourceIdByName(highlightImgName);
    }

    /**
     * Builds logging parameters from the fragment's loaded URL. moduleName and pageInfo are added
     * only when PackageFilePath resolves a sandbox name for that URL; platform is always hybrid.
     */
    private Map<String, Object> getSidebarLogParams() {
        Map<String, Object> pageLogParamDict = new HashMap<String, Object>();

        // url
        String h5Url = h5Fragment != null ? h5Fragment.getLoadURL() : "";

        String webAppName = PackageFilePath.getSandboxNameByPageURL(h5Url);
        if (!StringUtil.emptyOrNull(webAppName)) {
            pageLogParamDict.put("moduleName", webAppName);
            String pageInfo = PackageFilePath.getRelativeFilePath(h5Url);
            pageLogParamDict.put("pageInfo", pageInfo);
        }
        pageLogParamDict.put("platform", "hybrid");
        return pageLogParamDict;
    }

    /**
     * INVISIBLE keeps the view's layout space, so sibling views laid out relative to it do not
     * move. goneView below removes the space instead.
     */
    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void goneView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /*
     * 文字宽度是否达到可用宽度
     */
    private boolean isOverTextView(String text, TextView textView, int width) {
        // Measures with the view's current paint and text size. A width equal to the limit already
        // counts as over.
        return ((int) textView.getPaint().measureText(text.toString())) >= width;
    }

    /**
     * Renders a two-line title (title, newline, subtitle) in the center title view, using colors
     * from the fragment's title bar enum. Starting sizes are 17 for the title and 14 for the
     * subtitle, and they shrink when the measured text is too wide. Nothing happens when the
     * fragment or its bar enum is null.
     */
    public void setTextTitleSize(String title, String subTitle) {
        H5TitleBarEnum h5TitleBarEnum = h5Fragment != null ? h5Fragment.getH5TitleBarEnum() : null;
        if(h5TitleBarEnum !=null){
            int titleColor = h5TitleBarEnum.getTitleColor();
            int subTitleColor = h5TitleBarEnum.getSubTitleColor();
            Map<String, Integer> map = new HashMap<>();
            map.put("titleColor", titleColor);
            map.put("subTitleColor", subTitleColor);
            map.put("titleSize", 17);
            map.put("subTitleSize", 14);

            SpannableStringBuilder spannableStringBuilder = getSpannableString(title + "\n", subTitle,
                    map);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // The usable width is the screen width minus twice the pixel value getPixelFromDip
            // gives for 70, leaving room for the left and right buttons. If that value is 210 on a
            // 1080-pixel-wide screen, the limit is 660.
            int width = dm.widthPixels - 2
                    * DeviceUtil.getPixelFromDip(dm, 70);
            TextView textView = h5Fragment != null ? h5Fragment.mCenterTitle : null;
            float widthT = textView.getPaint().measureText(spannableStringBuilder.toString());
            // Overflow is expressed as a ratio. For example, 1000 measured pixels against a 660
            // limit gives about 1.52, which picks subtitle size 12. Above 2, title 15 and subtitle
            // 11 are used. Above 1.5 gives subtitle 12, and above 1.3 gives subtitle 13. A ratio
            // from 1 to 1.3 only drops the view's base size to 14 and keeps the 17/14 spans.
            if (widthT > width) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(titleColor);
                double scaleNum = widthT / width;
                if (scaleNum - 2 > 0) {
                    map.put("titleSize", 15);
                    map.put("subTitleSize", 11);
                    spannableStringBuilder = getSpannableString(title + "\n", subTitle, map);
                } else if (scaleNum - 1.5 > 0) {
                    map.put("subTitleSize", 12);
                    spannableStringBuilder = getSpannableString(title + "\n", subTitle, map);
                } else if (scaleNum - 1.3 > 0) {
                    map.put("subTitleSize", 13);
                    spannableStringBuilder = getSpannableString(title + "\n", subTitle, map);
                }
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                textView.setTextColor(titleColor);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setText(spannableStringBuilder);
        }
    }

    /**
     * Same sizing scheme as setTextTitleSize, but the title is followed by two spaces and an image
     * span, and the newline moves to the front of the subtitle. The image is tinted with
     * ilconColor when that parses to a nonzero color, otherwise with the bar's title color.
     */
    public void setTextTitleSizeWithImage(String title, String subTitle, int imageResourseId,
                                          String ilconColor) {
        H5TitleBarEnum h5TitleBarEnum = h5Fragment != null ? h5Fragment.getH5TitleBarEnum() : null;
        if(h5TitleBarEnum !=null) {
            int titleColor = h5TitleBarEnum.getTitleColor();
            int subTitleColor = h5TitleBarEnum.getSubTitleColor();
            Map<String, Integer> map = new HashMap<>();
            map.put("titleColor", titleColor);
            map.put("subTitleColor", subTitleColor);
            map.put("titleSize", 17);
            map.put("subTitleSize", 14);
            map.put("resourceId", imageResourseId);
            // parseColor returns 0 for an empty or unparseable string, and 0 is read here as no
            // color given. That means a fully transparent black such as #00000000 also falls back
            // to the title color.
            int x = 0;
            if (!StringUtil.emptyOrNull(ilconColor)) {
                x = parseColor(ilconColor);
            }
            map.put("resourceIconColor",
                    x == 0 ? h5TitleBarEnum.getTitleColor() : x);
            // resourceId is always put into the map, even when the id is 0 or -1. So the map-based
            // getSpannableString always takes its image variant for this method.
            SpannableStringBuilder spannableStringBuilder = getSpannableString(title + "  ",
                    "\n" + subTitle, map);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int width = dm.widthPixels - 2 * DeviceInfoUtil.getPixelFromDip(dm, 70);
            TextView textView = h5Fragment != null ? h5Fragment.mCenterTitle : null;
            float widthT = textView.getPaint().measureText(spannableStringBuilder.toString());
            if (widthT > width) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(titleColor);
                double scaleNum = widthT / width;
                if (scaleNum - 2 > 0) {
                    map.put("titleSize", 15);
                    map.put("subTitleSize", 11);
                    spannableStringBuilder = getSpannableString(title + "  ", "\n" + subTitle, map);
                } else if (scaleNum - 1.5 > 0) {
                    map.put("subTitleSize", 12);
                    spannableStringBuilder = getSpannableString(title + "  ", "\n" + subTitle, map);
                } else if (scaleNum - 1.3 > 0) {
                    map.put("subTitleSize", 13);
                    spannableStringBuilder = getSpannableString(title + "  ", "\n" + subTitle, map);
                }
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                textView.setTextColor(titleColor);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setText(spannableStringBuilder);
        }
    }


    /**
     * Sets single-line title text: 14 dip if it reaches the usable width (screen width less twice
     * the converted 70), otherwise 18 dip. It then re-applies the bar's title color. A null title
     * leaves the current title as it is.
     */
    private void setTitleText(CharSequence titleText) {
        if (titleText == null)
            return;

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels - 2 * DeviceInfoUtil.getPixelFromDip(dm, 70);
        TextView textView = null;
        if (h5Fragment != null) {
            textView = h5Fragment.mCenterTitle;
        }
        if (textView != null) {
            if (isOverTextView(titleText.toString(), textView, width)) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setText(titleText);
            if (h5Fragment != null) {
                textView.setTextColor(h5Fragment.getH5TitleBarEnum().getTitleColor());
            }
        }
    }

    /**
     * Looks up a drawable by name in the application package through the static foundation
     * context, so it works from static callers. An empty name gives -1. getIdentifier returns 0
     * for a name it cannot find, so callers test for a value above 0.
     */
    public static int getResourceIdByName(String name) {
        if (StringUtil.emptyOrNull(name))
            return -1;
        Context ctx = FoundationContextHolder.context;
        return ctx.getResources().getIdentifier(
                name, "drawable", ctx.getPackageName());
    }


    /**
     * 生成title和subtitle的富文本
     */

    private SpannableStringBuilder getSpannableString(String shortString,
                                                      String longString, int type, int topMargin) {
        // Delegates to the spannable helper with a type and top margin. When no context is
        // available it yields an empty builder rather than null.
        if (mContext != null) {
            return new CtripSpannableUtil(mContext).getSpannableString(shortString, longString,
                    type, topMargin);
        }
        return new SpannableStringBuilder("");
    }


    /**
     * 按map中的颜色和字号生成title和subtitle的富文本，有resourceId时带图片
     */
    private SpannableStringBuilder getSpannableString(String shortString,
                                                      String longString, Map<String, Integer> map) {
        if (mContext != null) {
            CtripSpannableUtil ctripSpannableUtil = new CtripSpannableUtil(
                    mContext);
            // The image variant is chosen only by the presence of the resourceId key; its value is
            // passed on unchecked. Without a context the result is an empty builder.
            if (map != null && map.get("resourceId") != null) {
                return ctripSpannableUtil.getSpannableStringWithImage(
                        shortString, map.get("resourceId"), longString, map);
            }
            return ctripSpannableUtil.getSpannableString(shortString,
                    longString, map);
        }
        return new SpannableStringBuilder("");
    }


    /**
     * Finds the title bar views in the fragment's view once and keeps them in fields. It returns
     * early when the fragment or its view is missing, and then the fields stay null. refresh calls
     * this first inside its posted runnable, before any helper touches the views.
     */
    protected void checkNavbarItems() {
        if (h5Fragment == null || h5Fragment.getView() == null)
            return;

        // Views are only looked up while their field is null, so click listeners and initial
        // visibility are applied once per plugin instance. Later refresh calls reuse the same
        // views.
        if (mCtripMessageBox == null) {
            mCtripMessageBox = (CtripMessageBox) h5Fragment.getView().findViewById(R.id.ctrip_message_box);
            mCtripMessageBox.setVisibility(View.INVISIBLE);
            mCtripMessageBox.setOnClickListener(clickListener);
        }
        if (mRightButton1 == null) {
            mRightButton1 = (ImageView) h5Fragment.getView().findViewById(R.id.common_titleview_btn_right1);
            mRightButton1.setVisibility(View.INVISIBLE);
            mRightButton1.setOnClickListener(clickListener);
        }
        if (mRightButton2 == null) {
            mRightButton2 = (ImageView) h5Fragment.getView().findViewById(R.id.common_titleview_btn_right2);
            mRightButton2.setVisibility(View.INVISIBLE);
            mRightButton2.setOnClickListener(clickListener);
        }

        if (mCenterImageView == null) {
            mCenterImageView = (ImageView) h5Fragment.getView().findViewById(R.id.common_titleview_imageView);
            mCenterImageView.setOnClickListener(clickListener);
        }

        // The segment group and the title tab group get their selection listeners from
        // initRadioGroup and initTitleGroup right after lookup. Those listeners must be attached
        // before either group is shown.
        if (mCenterGroupTab == null) {
            mCenterGroupTab = (CtripH5GroupButton) h5Fragment.getView().findViewById(R.id.common_tab_group_button);
            initRadioGroup();
        }

        if (mCenterTitleGroupTab == null) {
            mCenterTitleGroupTab = (CtripTitleGroupButton) h5Fragment.getView().findViewById(R.id.common_tab_title_group);
            initTitleGroup();
        }

        if (mRightTxtBtn1 == null) {
            mRightTxtBtn1 = (TextView) h5Fragment.getView().findViewById(R.id.common_right_navbar_textview1);
            mRightTxtBtn1.setOnClickListener(clickListener);
        }

        if (mRightTxtBtn2 == null) {
            mRightTxtBtn2 = (TextView) h5Fragment.getView().findViewById(R.id.common_right_navbar_textview2);
            mRightTxtBtn2.setOnClickListener(clickListener);
        }

        if (mCommonTitleviewBtnLeft == null) {
            mCommonTitleviewBtnLeft = (ImageView) h5Fragment.getView().findViewById(R.id.common_titleview_btn_left);
        }

        // IconFont
        if (mLeftBtnBackArrow == null) {
            mLeftBtnBackArrow = (IconFontView) h5Fragment.getView().findViewById(R.id.left_btn_back_arrow);
        }

        if (mLeftTitle == null) {
            mLeftTitle = (TextView) h5Fragment.getView().findViewById(R.id.left_title);
        }

        //消息提示小球
        if (mbadgeNums == null) {
            // Index 0 is the badge beside right slot 1 and index 1 the badge beside right slot 2.
            // refreshRightNavbarItem addresses them by these indices.
            mbadgeNums = new TextView[2];
            mbadgeNums[0] = (TextView) h5Fragment.getView().findViewById(R.id.ibadge_img_right1);
            mbadgeNums[1] = (TextView) h5Fragment.getView().findViewById(R.id.ibadge_img_right2);
        }
    }

    /**
     * Two badge views, created lazily by checkNavbarItems. refreshRightNavbarItem indexes into
     * them directly, so it depends on checkNavbarItems having run first.
     */
    protected TextView[] mbadgeNums;

    /**
     * 有图片（本地、沙盒或网络）时显示图片按钮并返回true，否则返回false
     */
    private boolean showImageButtonWithItem(NavBarItem item, final ImageView imgBtn) {
        // Picks an image source in priority order: local resource id above 0, then a sandbox file
        // from imagePath, then httpImageUrl. The result is true when a source was used, even if
        // the network image is still loading. It is false when the item or view is null, or when
        // no source exists.
        BitmapDrawable drawNormal = null;
        BitmapDrawable drawActive = null;
        boolean isShow = false;
        if (item != null && imgBtn != null) {
            // Builds a StateListDrawable with the pressed image first and the normal image as the
            // empty-state default. A StateListDrawable uses the first state set that matches, so
            // adding the default first would hide the pressed state.
            if (item.imageResId > 0) {// 如果有本地图片
                imgBtn.setVisibility(View.VISIBLE);

                StateListDrawable stateListDrawable = new StateListDrawable();
                if (item.imageResId > 0) {
                    drawNormal = (BitmapDrawable)
                            mContext.getResources().getDrawable(item.imageResId);
                    if (imgBtn.getId() == R.id.common_titleview_btn_right1
                            || imgBtn.getId() == R.id.common_titleview_btn_right2) {
                        // The padding check passes when paddingRecord has no true entry for this
                        // view's id (missing or false). Only the two right image buttons are
                        // padded.
                        if((paddingRecord.size() == 0 ||
                                (paddingRecord.size()>0  && (paddingRecord.get(imgBtn.getId())!=null && !paddingRecord.get(imgBtn.getId())
                                        || paddingRecord.get(imgBtn.getId())==null) ))){
                            Bitmap bitmap = drawNormal.getBitmap();
                            int height = Math.max(bitmap.getHeight(), bitmap.getWidth());
                            LogUtil.d("WW", "hybrid Drawable " + item.imagePath + " height = " + height);
                            LogUtil.d("WW", "native imgView height = " + imgBtn.getHeight()
                                    +" native imgView.getPaddingLeft() = " + imgBtn.getPaddingLeft() );
                            // An icon whose larger side is 44 pixels or less gets its padding
                            // doubled on all sides. For example, a 40x36 bitmap with left padding
                            // 8 becomes padded 16 all round, and the view id is then recorded so a
                            // later refresh does not double it again to 32.
                            if(height <= 44){
                                int padding = imgBtn.getPaddingLeft()*2;
                                imgBtn.setPadding(padding,padding,padding,padding);
                                paddingRecord.put(imgBtn.getId(),true);}
                        }
                    }
                }
                if (item.pressedImageId > 0) {
                    drawActive = (BitmapDrawable) mContext.getResources().getDrawable(
                            item.pressedImageId);
                }

                if (drawActive != null) {
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                            drawActive);
                }

                if (drawNormal != null) {
                    stateListDrawable.addState(new int[]{}, drawNormal);
                }
                showDrawableWithTintColorIfNeed(item, stateListDrawable, imgBtn);

            } else if (!StringUtil.emptyOrNull(item.imagePath)) { // 沙盒图片
                // Sandbox images are read from the hybrid web app directory, resolved through
                // NavBarItem.imageAbsolutePath. The pressed image is loaded only if the normal one
                // decoded.
                imgBtn.setVisibility(View.VISIBLE);

                StateListDrawable stateListDrawable = new StateListDrawable();
                if (!StringUtil.emptyOrNull(item.imagePath)) {// 正常状态
                   drawNormal = (BitmapDrawable)
                            Drawable.createFromPath(item.imageAbsolutePath(item.imagePath));
                    if(drawNormal !=null && (imgBtn.getId() == R.id.common_titleview_btn_right1
                            || imgBtn.getId() == R.id.common_titleview_btn_right2)
                            && (paddingRecord.size() == 0 ||
                            (paddingRecord.size()>0  && (paddingRecord.get(imgBtn.getId())!=null && !paddingRecord.get(imgBtn.getId())
                                    || paddingRecord.get(imgBtn.getId())==null) ))){
                        Bitmap bitmap = drawNormal.getBitmap();
                        int height = Math.max(bitmap.getHeight(), bitmap.getWidth());
                        LogUtil.d("WW", "hybrid Drawable " + item.imagePath + " height = " + height
                                +"  imageView.getPaddingLeft() = " +imgBtn.getPaddingLeft()) ;
                        if(height <= 44){
                            // Uses the left padding doubled, unless that is 0, in which case it
                            // uses the right padding doubled. This differs from the local resource
                            // branch, which doubles the left padding only.
                            int padding = imgBtn.getPaddingLeft()*2 ==0?imgBtn.getPaddingRight()*2:imgBtn.getPaddingLeft()*2;
                            imgBtn.setPadding(padding, padding, padding, padding);
                            paddingRecord.put(imgBtn.getId(), true);
                        }
                    }
                }

                if (drawNormal != null) {

                    if (!StringUtil.emptyOrNull(item.pressedImagePath))
                        drawActive = (BitmapDrawable) Drawable.createFromPath(item.imageAbsolutePath(item.pressedImagePath));

                    if (drawActive != null) {
                        stateListDrawable.addState(
                                new int[]{android.R.attr.state_pressed},
                                drawActive);
                    }
                    if (drawNormal != null) {
                        stateListDrawable.addState(new int[]{}, drawNormal);
                    }

                    showDrawableWithTintColorIfNeed(item, stateListDrawable, imgBtn);

                } else {
                    // When the sandbox file cannot be decoded, the item's network URL is tried
                    // instead. With no URL the method returns false at this point.
                    if (StringUtil.emptyOrNull(item.httpImageUrl))
                        return isShow;
                    CtripImageLoader.getInstance().loadBitmap(item.httpImageUrl, new ImageLoadListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, ImageView view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, ImageView view, Throwable error) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, ImageView view, final Bitmap bitmap) {

                            imgBtn.setVisibility(View.VISIBLE);
                            ctripImageLoadingListenerForHybrid.onLoadingComplete(imageUri, view, new BitmapDrawable(bitmap));
                        }
                    });
                }
            } else if (!StringUtil.emptyOrNull(item.httpImageUrl)) {
                // Starts two loads for the same URL: displayImage puts the image into the button,
                // and loadBitmap separately makes the button visible. Both end in
                // ctripImageLoadingListenerForHybrid, which applies the small-icon padding.
                CtripImageLoader.getInstance().displayImage(item.httpImageUrl, imgBtn,
                        AsyncImageLoaderHelper.getCtripDispalyImageOption(),
                        ctripImageLoadingListenerForHybrid);

                CtripImageLoader.getInstance().loadBitmap(item.httpImageUrl, new ImageLoadListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, ImageView view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, ImageView view, Throwable error) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, ImageView view, final Bitmap bitmap) {

                        imgBtn.setVisibility(View.VISIBLE);
                        ctripImageLoadingListenerForHybrid.onLoadingComplete(imageUri, view, new BitmapDrawable(bitmap));
                    }
                });
            } else { //无图片时不显示图片按钮

                return isShow;
            }
            // Reached for the local, sandbox and network branches alike, so true means an image
            // source was found, not that an image is already on screen.
            isShow = true;
        }
        return isShow;
    }

    /**
     * Tints by multiplying the drawable with the item's color when it parses to nonzero, otherwise
     * with the bar enum's icon color. No filter is set when there is no fragment, but the drawable
     * is still shown with FIT_CENTER scaling.
     */
    private void showDrawableWithTintColorIfNeed(NavBarItem item, Drawable stateListDrawable, ImageView imgBtn) {
        int x = 0;
        if (item != null && !StringUtil.isEmpty(item.color)) {
            x = parseColor(item.color);
        }
        if (h5Fragment != null) {
            stateListDrawable.setColorFilter(
                    new PorterDuffColorFilter(x == 0 ? h5Fragment.getH5TitleBarEnum().getIconColor() : x, PorterDuff.Mode.MULTIPLY));
        }
        imgBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgBtn.setImageDrawable(stateListDrawable);
    }

    /**
     * Wraps Color.parseColor and returns 0 for an empty string or any parse failure instead of
     * throwing. Callers use 0 to mean no color.
     */
    private static int parseColor(String colorStr) {
        int color = 0;
        if (!StringUtil.isEmpty(colorStr)) {
            try {
                color = Color.parseColor(colorStr);
            } catch (Exception e) {
            }
        }
        return color;
    }

    /**
     * Maps a view id to true once that view's padding has been doubled for a small icon. Every
     * image path checks it first, so repeated refreshes do not keep growing the padding.
     */
    Map<Integer , Boolean> paddingRecord = new HashMap<>();
    /**
     * 自定义右侧导航栏条目
     */

    private void refreshRightNavbarItem(ArrayList<NavBarItem> navbarItemList) {

        // A null or empty list hides every right button, the message box and both badges. Hidden
        // buttons keep their layout space; the badges do not.
        if (navbarItemList == null || navbarItemList.size() == 0) {
            hideView(mRightTxtBtn1);
            hideView(mRightTxtBtn2);
            hideView(mRightButton1);
            hideView(mRightButton2);
            hideView(mCtripMessageBox);
            goneView(mbadgeNums[0]);
            goneView(mbadgeNums[1]);
        } else {

            int size = navbarItemList.size();
            boolean isShowImg = false;
            // With one item only slot 2 is used. An image wins over text, and text is shown only
            // when the title is non-empty; the item is stored in the matching field for click
            // lookup. An item with neither shows nothing, since refresh hid the views beforehand.
            if (size == 1) {
                NavBarItem item = navbarItemList.get(0);
                goneView(mbadgeNums[0]);
                isShowImg = showImageButtonWithItem(item, mRightButton2);
                if (isShowImg) { // 图片button
                    rightImgBtn2Item = item;
                } else if (!StringUtil.emptyOrNull(item.title)) {
                    mRightTxtBtn2.setVisibility(View.VISIBLE);
                    mRightTxtBtn2.setText(item.title);
                    if (h5Fragment != null) {
                        mRightTxtBtn2.setTextColor(h5Fragment.getH5TitleBarEnum().getTextButtonColor());
                    }
                    if (!StringUtil.isEmpty(item.color)) {
                        mRightTxtBtn2.setTextColor(parseColor(item.color));
                    }
                    rightTxtBtnItem2 = item;
                }
                // Badge numbers of 100 or more show as an ellipsis. For example, 7 shows "7" and
                // 120 shows "...". A count of 0 or less hides the badge.
                if (item.badgeNum > 0) {
                    mbadgeNums[1].setVisibility(View.VISIBLE);
                    if (item.badgeNum >= 100) {
                        mbadgeNums[1].setText("...");
                    } else {
                        mbadgeNums[1].setText(String.valueOf(item.badgeNum));
                    }
                } else {
                    mbadgeNums[1].setVisibility(View.GONE);
                }
            } else if (size == 2) {
                // Each item is tried as an image first and falls back to text in its own slot. The
                // slots are filled in list order, first slot 1 and then slot 2.
                NavBarItem item1 = navbarItemList.get(0);
                NavBarItem item2 = navbarItemList.get(1);

                boolean isShowImg1 = showImageButtonWithItem(item1, mRightButton1);
                if (isShowImg1) { // 图片button
                    rightImgBtn1Item = item1;
                } else if (!StringUtil.emptyOrNull(item1.title)) {
                    mRightTxtBtn1.setVisibility(View.VISIBLE);
                    mRightTxtBtn1.setText(item1.title);
                    if (h5Fragment != null) {
                        mRightTxtBtn1.setTextColor(h5Fragment.getH5TitleBarEnum().getTextButtonColor());
                        mRightTxtBtn2.setTextColor(h5Fragment.getH5TitleBarEnum().getTextButtonColor());
                    }
                    // Item 1's color is applied to both text buttons. Item 2's branch runs
                    // afterwards and overrides slot 2's color when item 2 is text, so this only
                    // decides slot 2's color when item 2 is an image or has no title.
                    if (!StringUtil.isEmpty(item1.color)) {
                        mRightTxtBtn1.setTextColor(parseColor(item1.color));
                        mRightTxtBtn2.setTextColor(parseColor(item1.color));
                    }
                    rightTxtBtnItem1 = item1;
                }

                boolean isShowImg2 = showImageButtonWithItem(item2, mRightButton2);
                if (isShowImg2) {
                    rightImgBtn2Item = item2;

                } else if (!StringUtil.emptyOrNull(item2.title)) {
                    mRightTxtBtn2.setVisibility(View.VISIBLE);
                    mRightTxtBtn2.setText(item2.title);
                    if (h5Fragment != null) {
                        mRightTxtBtn2.setTextColor(h5Fragment.getH5TitleBarEnum().getTextButtonColor());
                    }

                    if (!StringUtil.isEmpty(item2.color)) {
                        mRightTxtBtn2.setTextColor(parseColor(item2.color));
                    }
                    rightTxtBtnItem2 = item2;
                }


                //一个文字 一个图片
                if (isShowImg2 && !isShowImg1) {
                    // When slot 2 is an image and slot 1 is not, new layout params place text
                    // button 1 to the left of image button 2, vertically centered. These params
                    // replace whatever the text button had before.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.common_titleview_btn_right2);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    mRightTxtBtn1.setLayoutParams(layoutParams);
                }
                // Badges are matched by list position here: the first item uses badge 0 and the
                // second uses badge 1.
                for (int i = 0; i < size; i++) {
                    NavBarItem item = navbarItemList.get(i);
                    if (item.badgeNum > 0) {
                        mbadgeNums[i].setVisibility(View.VISIBLE);
                        if (item.badgeNum >= 100) {
                            mbadgeNums[i].setText("...");
                        } else {
                            mbadgeNums[i].setText(String.valueOf(item.badgeNum));
                        }
                    } else {
                        mbadgeNums[i].setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 自定义左侧导航栏条目
     */
    private void refreshLeftNavbarItem(ArrayList<NavBarItem> navbarItemList) {
        // Only the first left item is used, and it is stored for click lookup. A null or empty
        // list changes nothing, which happens when the page sends an empty left array.
        if (navbarItemList == null || navbarItemList.size() == 0) {
            return;
        } else {
            NavBarItem item = navbarItemList.get(0);
            leftBtnItem = item;
            // A back tag shows the themed back arrow image and clears the left text title.
            if (kBackTagName.equalsIgnoreCase(item.tagName)) {
                refreshBackBtn(item);
                mLeftTitle.setText("");
            } else {
                // The left image button gets the click listener only for non-back items. If the
                // item has an image, the icon-font arrow and the text title are hidden.
                mCommonTitleviewBtnLeft.setOnClickListener(clickListener);
                boolean isShowImg = showImageButtonWithItem(item, mCommonTitleviewBtnLeft);

                if (isShowImg) {
                    // 隐藏字符标题
                    mLeftBtnBackArrow.setVisibility(View.GONE);
                    mLeftTitle.setText("");
                } else {
                    // Text fallback: the title is shown in the bar's text button color, the arrow
                    // is hidden, and the image button is reset to the plain left background
                    // selector. An item with neither image nor title leaves the left side as it
                    // was.
                    if (!TextUtils.isEmpty(item.title)) {
                        mLeftTitle.setText(item.title);
                        if (h5Fragment != null) mLeftTitle.setTextColor(h5Fragment.getH5TitleBarEnum().getTextButtonColor());
                        mLeftBtnBackArrow.setVisibility(View.GONE);
                        mCommonTitleviewBtnLeft
                                .setImageResource(R.drawable.common_btn_title_left_bg_selector);

                    }
                }
            }
        }
    }

    /**
     * Chooses the back image from the bar enum. On white and gray bars, an item color equal to the
     * literal #099dfe picks common_btn_blue_back instead of the black one; a blue bar uses the
     * white back image. Nothing changes when there is no fragment.
     */
    private void refreshBackBtn(NavBarItem item) {
        if (h5Fragment != null) {
            boolean h5Map = item != null && StringUtil.equals("#099dfe", item.color);
            if (h5Fragment.getH5TitleBarEnum() == H5TitleBarEnum.WHITE_TITLE_BAR) {

                mCommonTitleviewBtnLeft.setImageResource(h5Map ?
                        R.drawable.common_btn_blue_back : R.drawable.common_btn_black_back);
            } else if (h5Fragment.getH5TitleBarEnum() == H5TitleBarEnum.GRAY_TITLE_BAR) {
                mCommonTitleviewBtnLeft.setImageResource(h5Map ?
                        R.drawable.common_btn_blue_back : R.drawable.common_btn_black_back);
            } else if (h5Fragment.getH5TitleBarEnum() == H5TitleBarEnum.BLUE_TITLE_BAR) {
                mCommonTitleviewBtnLeft.setImageResource(R.drawable.common_btn_white_back);
            }
            // If the item color matches the bar background, the plain selector replaces the themed
            // back image. checkButtonColor only keeps a page color unchanged in that same case.
            if (item != null && h5Fragment.getH5TitleBarEnum().getBackgroundColor() == parseColor(item.color)) { //处理过特殊背景色
                mCommonTitleviewBtnLeft.setImageResource(R.drawable.common_btn_title_left_bg_selector);
            }
            mCommonTitleviewBtnLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示正常title上直接带图片的情况
     */
    private void refreshCenterButton(NavBarItem centerBtnItem) {
        // Without a subtitle, the title is set as plain text and the item's image, if any, goes
        // into the center image view, which becomes clickable only when shown. With a subtitle,
        // both lines plus the item's local image id are drawn as spans in the title view.
        if (centerBtnItem == null)
            return;

        if (StringUtil.emptyOrNull(centerBtnItem.subtitle)) {
            setTitleText(centerBtnItem.title);
            showImageButtonWithItem(centerBtnItem, mCenterImageView);
            if (mCenterImageView.getVisibility() == View.VISIBLE) {
                mCenterImageView.setOnClickListener(clickListener);
            }
        } else {
            setTextTitleSizeWithImage(centerBtnItem.title, centerBtnItem.subtitle,
                    centerBtnItem.imageResId, centerBtnItem.color);
        }

        // The item is stored so clickListener can report its tag for clicks on either the center
        // image or the title. The segment group is hidden, and the title is made visible and
        // clickable.
        this.centerBtnItem = centerBtnItem;
        mCenterGroupTab.setVisibility(View.INVISIBLE);
        if (h5Fragment != null) {
            h5Fragment.mCenterTitle.setVisibility(View.VISIBLE);
            h5Fragment.mCenterTitle.setOnClickListener(clickListener);
        }
    }

    @Override
    @JavascriptInterface
    public void refresh(String urlPath) {
        writeLog(urlPath);

        // A finishing activity returns immediately, so the page gets no callback for this call.
        if (h5Activity != null && h5Activity.isFinishing()) return;

        final H5URLCommand h5Url = new H5URLCommand(urlPath);
        final JSONObject object = h5Url.getArgumentsDict();
        // Only the string value "true" enables this mode; any other value or a missing argument
        // disables it.
        if (object != null && object.optString("isHyPlugin").equals("true")) {
            isHyplugin = true;
        } else {
            isHyplugin = false;
        }
        // 使用H5处理返回
        if (h5Fragment != null)
            h5Fragment.isUseH5Back = true;
        // The callback to the page after this post is sent right away, before the runnable runs,
        // so the page can receive it while the bar still shows the previous state.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any exception in the body below, including from a null arguments object or a
                // view that checkNavbarItems could not find, is caught and printed. The web view
                // still gets focus afterwards.
                checkNavbarItems();
                try {
                    // ------ 初始化对象
                    centerBtnItem = null;
                    // Clears the item fields and hides the views filled by the previous refresh,
                    // so nothing from an earlier configuration stays visible or clickable.
                    rightTxtBtnItem1 = null;
                    rightTxtBtnItem2 = null;
                    rightImgBtn1Item = null;
                    rightImgBtn2Item = null;

                    // ------ 隐藏原来显示的View
                    hideView(mRightButton1);
                    hideView(mRightButton2);
                    hideView(mRightTxtBtn1);
                    hideView(mRightTxtBtn2);
                    // The center image is removed from layout rather than hidden. Its click
                    // listener and the title's listener are cleared, so only refreshCenterButton
                    // makes them clickable again.
                    goneView(mCenterImageView);
                    hideView(mCenterGroupTab);
                    hideView(mCenterTitleGroupTab);
                    hideView(mCtripMessageBox);
                    mCenterImageView.setOnClickListener(null);
                    if (h5Fragment != null)
                        h5Fragment.mCenterTitle.setOnClickListener(null);

                    // The style is applied before any item array is parsed. Parsing reads the
                    // fragment's current title bar enum to filter button colors through
                    // checkButtonColor.
                    String navBarStyle = object.optString("navBarStyle");
                    if (!StringUtil.isEmpty(navBarStyle) && h5Fragment != null) {
                        h5Fragment.setNavBarStyle(navBarStyle, true, true);
                    }

                    // 底部线条和阴影，默认都显示
                    boolean isShowLine = object.optBoolean("showLine", true);
                    boolean isShowShadow = object.optBoolean("showShadow", true);
                    // An empty or invalid shadowBackground arrives as color 0.
                    int backgroundColor = parseColor(object.optString("shadowBackground"));
                    if (h5Fragment != null)
                        h5Fragment.setNavBarLineAndShadow(isShowLine, isShowShadow, backgroundColor);

                    // ------------------ 左侧菜单
                    JSONArray leftArray = object.optJSONArray("left");
                    // A missing left array is treated as a single back item. A present but empty
                    // array parses to null, and the left side is then left unchanged.
                    ArrayList<NavBarItem> leftItemList = null;
                    if (leftArray == null) {
                        leftItemList = new ArrayList<>();
                        NavBarItem item = new NavBarItem();
                        item.tagName = "back";
                        leftItemList.add(item);
                    } else {
                        leftItemList = getNavItemListFromJsonArray(leftArray);
                    }

                    // --------------------- 中间按钮
                    JSONArray centerButtonArray = object.optJSONArray("centerButtons");
                    // Center modes are exclusive, in this precedence: centerButtons (first item
                    // only), then centerTabButtons with at least two items, then centerSegments
                    // with at least two items, then plain center labels.
                    ArrayList<NavBarItem> centerButtonItemList = getNavItemListFromJsonArray(centerButtonArray);
                    if (centerButtonItemList != null && centerButtonItemList.size() > 0) { //中间按钮
                        refreshCenterButton(centerButtonItemList.get(0));

                    } else {
                        // 中间labels
                        JSONArray centerArray = object.optJSONArray("center");
                        JSONArray centerSegmentArray = object.optJSONArray("centerSegments");
                        JSONArray centerTabArray = object.optJSONArray("centerTabButtons");
                        ArrayList<NavBarItem> centerSegmentItemList = getNavItemListFromJsonArray(centerSegmentArray);
                        ArrayList<NavBarItem> centerTabItemList = getNavItemListFromJsonArray(centerTabArray);
                        // Tab titles and tag names are collected in the same order, so a selected
                        // index corresponds to the right tag. The plain title is hidden while tabs
                        // are shown.
                        if (centerTabItemList != null && centerTabItemList.size() >= 2) {
                            ArrayList<String> itemArray2 = new ArrayList<>();
                            ArrayList<String> tagArray2 = new ArrayList<String>();
                            for (int i = 0; i < centerTabItemList.size(); i++) {
                                NavBarItem item = centerTabItemList.get(i);
                                itemArray2.add(item.title);
                                tagArray2.add(item.tagName);
                            }
                            if (h5Fragment != null)
                                h5Fragment.mCenterTitle.setVisibility(View.INVISIBLE);


                            // The tab group theme follows the bar enum: gray and white map to
                            // their own themes, and any other value, including a null enum, keeps
                            // the blue theme.
                            CtripTitleGroupButton.TitleGroupColorEnum titleGroupColorEnum = CtripTitleGroupButton.TitleGroupColorEnum.BLUE_TITLE_BAR;
                            H5TitleBarEnum h5TitleBarEnum = getSettingH5TitleBarEnum();
                            if (H5TitleBarEnum.GRAY_TITLE_BAR == h5TitleBarEnum) {
                                titleGroupColorEnum = CtripTitleGroupButton.TitleGroupColorEnum.GRAY_TITLE_BAR;
                            } else if (H5TitleBarEnum.WHITE_TITLE_BAR == h5TitleBarEnum) {
                                titleGroupColorEnum = CtripTitleGroupButton.TitleGroupColorEnum.WHITE_TITLE_BAR;
                            }

                            mCenterTitleGroupTab.setTheme(titleGroupColorEnum);
                            mCenterTitleGroupTab.setTabItemArrayText(itemArray2);
                            mCenterTitleGroupTab.setTagNameList(tagArray2);
                            mCenterTitleGroupTab.setVisibility(View.VISIBLE);
                        } else if (centerSegmentItemList != null && centerSegmentItemList.size() >= 2) {
                            // 设置tabItem本title
                            ArrayList<String> itemArray = new ArrayList<String>();
                            ArrayList<String> tagArray = new ArrayList<String>();
                            for (int i = 0; i < centerSegmentItemList.size(); i++) {
                                NavBarItem item = centerSegmentItemList.get(i);
                                itemArray.add(item.title);
                                tagArray.add(item.tagName);
                            }
                            if (h5Fragment != null)
                                h5Fragment.mCenterTitle.setVisibility(View.INVISIBLE);

                            mCenterGroupTab.setTabItemArrayText(itemArray);
                            mCenterGroupTab.setTagNameList(tagArray);
                            mCenterGroupTab.setVisibility(View.VISIBLE);
                        } else if (centerArray != null) {
                            // Plain labels: one element sets the title. With more elements, a
                            // subtitle is shown only when the second element's tagname is
                            // subtitle; otherwise nothing is set and the title view stays as it
                            // was.
                            int size = centerArray.length();
                            JSONObject jsonValue = centerArray.optJSONObject(0);
                            if (jsonValue != null) {
                                String value = jsonValue.optString("value", "");
                                if (size == 1) {
                                    setTitleText(value);
                                    if (h5Fragment != null)
                                        h5Fragment.mCenterTitle.setVisibility(View.VISIBLE);
                                } else if (size > 1) {
                                    JSONObject jsonSubtitle = centerArray
                                            .optJSONObject(1);
                                    String tagname = jsonSubtitle != null ? jsonSubtitle.optString("tagname", "") : "";
                                    if ("subtitle".equalsIgnoreCase(tagname)) {
                                        String subValue = jsonSubtitle.optString(
                                                "value", "");
                                        setTextTitleSize(value, subValue);
                                        if (h5Fragment != null)
                                            h5Fragment.mCenterTitle.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }


                    // Re-applies the bar's title color after whichever center mode ran, so the
                    // view's base text color matches the bar style set above.
                    if (h5Fragment != null)
                        h5Fragment.mCenterTitle.setTextColor(h5Fragment.getH5TitleBarEnum().getTitleColor());

                    // 右侧
                    JSONArray rightArray = object.optJSONArray("right");
                    //右侧菜单最多两个
                    ArrayList<NavBarItem> rightItemList = getNavItemListFromJsonArray(rightArray);
                    // At most two right items are kept, because refreshRightNavbarItem has only
                    // two slots. For example, an array of three keeps the first two.
                    if(rightItemList != null && rightItemList.size() >2){
                        rightItemList = new ArrayList<>(rightItemList.subList(0,2));
                    }
                    // Looks for a right item tagged more among the kept items. If one is present,
                    // the moreMenus array is also read.
                    NavBarItem moreItem = null;
                    boolean isHasMoreShow = false;
                    if (rightItemList != null) {
                        for (int j = 0; j < rightItemList.size(); j++) {
                            NavBarItem item = rightItemList.get(j);
                            if (item != null && !StringUtil.emptyOrNull(item.tagName) && item.tagName.equalsIgnoreCase("more")) {
                                isHasMoreShow = true;
                                moreItem = item;
                                break;
                            }
                        }
                    }
                    refreshRightNavbarItem(rightItemList);
                    if (isHasMoreShow) {
                        JSONArray moreArray = object.optJSONArray("moreMenus");
                        ArrayList<NavBarItem> moreItemList = getNavItemListFromJsonArray(moreArray);
                        // The home entry is shown by default and hidden only when a more_home item
                        // is marked isDisable. This mirrors checkShowHomeNavItem.
                        boolean isShowHomeItem = true;// 是否显示首页菜单
                        if (moreItemList != null) {
                            for (int j = 0; j < moreItemList.size(); j++) {
                                NavBarItem item = moreItemList.get(j);
                                if (item != null && "more_home".equalsIgnoreCase(item.tagName)) {
                                    isShowHomeItem = !item.isDisable;
                                    break;
                                }
                            }
                        }
                        refreshLeftMoreNavbarItem(moreItemList, isShowHomeItem, moreItem);
                    }

                    // The left side is refreshed last. The back item uses mCommonTitleviewBtnLeft,
                    // which refreshBackBtn and refreshLeftNavbarItem set after the right and
                    // center parts.
                    refreshLeftNavbarItem(leftItemList);
                } catch (Exception e){
                    e.printStackTrace();
                }

                // Runs after the try block, so the web view gets focus back even when the refresh
                // failed.
                if (h5Fragment != null)
                    h5Fragment.mWebView.requestFocus();
            }
        });
        // 返回参数
        callBackToH5(h5Url.getCallbackTagName(), null);
    }

    /**
     * Returns a new list, empty for null input, without the home and message center entries or any
     * disabled item. Unlike checkShowHomeNavItem, the tag match here is case-sensitive.
     */
    public static ArrayList<NavBarItem> filterHomeAndMessageCenterMenu(ArrayList<NavBarItem> moreNavItems) {
        ArrayList<NavBarItem> submenuItemList = new ArrayList<>();
        if (moreNavItems != null) {
            for (NavBarItem item : moreNavItems) {
                // 过滤首页和消息中心
                if ("more_home".equals(item.tagName)
                        || "more_message_center".equals(item.tagName)) continue;
                if (item.isDisable) continue;
                submenuItemList.add(item);
            }
        }
        return submenuItemList;
    }

    /**
     * True unless a more_home item (any case) is marked disabled. Only the first such item is
     * considered.
     */
    public static boolean checkShowHomeNavItem(ArrayList<NavBarItem> moreNavItems) {
        boolean isShowHomeItem = true;
        if (moreNavItems != null) { //检查 home_item 是否可用
            for (int j = 0; j < moreNavItems.size(); j++) {
                NavBarItem item = moreNavItems.get(j);
                if (item != null && "more_home".equalsIgnoreCase(item.tagName)) {
                    isShowHomeItem = !item.isDisable;
                    break;
                }
            }
        }
        return isShowHomeItem;
    }

    @Override
    public void setLeftBtnToClose() {
    }


    /**
     * Returns null when no fragment is attached. getNavItemListFromJsonArray then passes null to
     * checkButtonColor, which turns every item color into an empty string.
     */
    public H5TitleBarEnum getSettingH5TitleBarEnum() {
        H5TitleBarEnum h5TitleBarEnum = null;
        if (h5Fragment != null) {
            h5TitleBarEnum = h5Fragment.getH5TitleBarEnum();
        }
        return h5TitleBarEnum;
    }

    public ArrayList<NavBarItem> getNavItemListFromJsonArray(JSONArray array) {
        H5TitleBarEnum h5TitleBarEnum = getSettingH5TitleBarEnum();
        return getNavItemListFromJsonArray(array, h5TitleBarEnum);
    }

    /**
     * Returns null for a null or empty array, never an empty list, so callers test for null and
     * size. Each element becomes a NavBarItem with its color filtered against the given bar enum
     * and its local image id resolved.
     */
    public static ArrayList<NavBarItem> getNavItemListFromJsonArray(JSONArray array, H5TitleBarEnum barEnum) {
        if (array == null || array.length() == 0)
            return null;

        ArrayList<NavBarItem> list = new ArrayList<NavBarItem>();
        try {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws for an element that is not an object. The catch below then
                // ends the loop, and the items parsed before it are still returned.
                JSONObject obj = array.getJSONObject(i);

                NavBarItem navBarItem = new NavBarItem();
                navBarItem.isDisable = obj.optBoolean("isDisable", false);
                navBarItem.imagePath = obj.optString("imagePath", "");
                navBarItem.pressedImagePath = obj.optString("pressedImagePath","");
                navBarItem.tagName = obj.optString("tagname", "");
                navBarItem.title = obj.optString("value", "");
                navBarItem.badgeNum = obj.optInt("badgeNumber"); //数字提示小球
                navBarItem.pageId = obj.optString("pageId", "");
                navBarItem.businessCode = obj.optString("businessCode", "");
                navBarItem.httpImageUrl = obj.optString("httpImageUrl", "");
                // The page's color is not used as given but filtered for the bar style; an empty
                // result means no override.
                navBarItem.color = checkButtonColor(barEnum, obj.optString("color", ""));
                navBarItem.highlightColor = obj.optString("highlightColor", "");
                String a_icon = obj.optString("a_icon", "");
                JSONObject subtitleObj = obj.optJSONObject("subtitle");
                if (subtitleObj != null) {
                    navBarItem.subtitle = subtitleObj.optString("value", "");
                }

                // Two short icon names are mapped to their drawable names before lookup. Any other
                // a_icon value is looked up as it is, and an empty one gives -1.
                if ("icon_arrowx".equalsIgnoreCase(a_icon)) {
                    a_icon = "common_icon_arrowx";
                } else if ("icon_arrowx2".equalsIgnoreCase(a_icon)) {
                    a_icon = "common_icon_arrowx2";
                }

                // The a_icon id is set first and updateImagesByTagName may replace it, so a
                // recognised tag name wins over a_icon.
                navBarItem.imageResId = getResourceIdByName(a_icon);
                updateImagesByTagName(navBarItem);

                list.add(navBarItem);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * An empty color or a null bar enum gives an empty string. A color equal to the bar background
     * is kept as given. Otherwise a blue bar forces #ffffff, and white or gray bars keep #099dfe
     * but force everything else to #333333. Any other enum gives an empty string. For example,
     * #ff0000 on a white bar becomes #333333.
     */
    private static String checkButtonColor(H5TitleBarEnum titleBarEnum, String color) {
        String resultColor = "";
        if (!StringUtil.isEmpty(color)) {
            if (titleBarEnum != null) {
                if (titleBarEnum.getBackgroundColor() == parseColor(color)) { //处理过特殊背景色
                    resultColor = color;
                } else {
                    if (titleBarEnum == H5TitleBarEnum.BLUE_TITLE_BAR) {
                        resultColor = "#ffffff";
                    } else if (titleBarEnum == H5TitleBarEnum.GRAY_TITLE_BAR) {
                        resultColor = StringUtil.equals(color, "#099dfe")
                                ? color : "#333333";
                    } else if (titleBarEnum == H5TitleBarEnum.WHITE_TITLE_BAR) {
                        resultColor = StringUtil.equals(color, "#099dfe")
                                ? color : "#333333";
                    }
                }
            }
        }
        return resultColor;
    }


    /**
     * Removes, in place, the home and message center entries and the disabled items from the list
     * it is given. The caller's moreItemList therefore shrinks.
     */
    private void refreshLeftMoreNavbarItem(ArrayList<NavBarItem> subNavItems, boolean isShowHomeItem, NavBarItem moreItem) {

        if (subNavItems != null) {
            Iterator<NavBarItem> it = subNavItems.iterator();
            while (it.hasNext()) {
                NavBarItem item = it.next();
                if ("more_home".equals(item.tagName) ||
                        "more_message_center".equals(item.tagName) ||
                        item.isDisable) {
                    it.remove();
                }
            }
        }
    }


    /**
     * Shared by every title bar view. The clicked view is compared against the stored views to
     * find its item; a view with no stored item yields a null tag name.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            NavBarItem item = null;
            String tagName = null;

            if (view == mRightButton1) {
                item = rightImgBtn1Item;
                if (item != null) tagName = item.tagName;
            } else if (view == mRightButton2) {
                item = rightImgBtn2Item;
                if (item != null) tagName = item.tagName;
            } else if (view == mRightTxtBtn1) {
                item = rightTxtBtnItem1;
                if (item != null) tagName = item.tagName;
            } else if (view == mRightTxtBtn2) {
                item = rightTxtBtnItem2;
                if (item != null) tagName = item.tagName;
            } else if (view == mCenterImageView
                    || (h5Fragment != null && view == h5Fragment.mCenterTitle)) {
                item = centerBtnItem;
                if (item != null) tagName = item.tagName;
            } else if (view == mCommonTitleviewBtnLeft) {
                item = leftBtnItem;
                if (item != null) tagName = item.tagName;
            }

            // In normal mode, back is sent to the activity as a back key press, call and call_text
            // are handled natively, and any other tag is sent to the page as its own callback
            // name.
            if (!isHyplugin) {
                if (kBackTagName.equalsIgnoreCase(tagName)) {
                    if(h5Fragment!=null && h5Fragment.getActivity() instanceof CtripBaseActivity) {
                        // Only a KEYCODE_BACK ACTION_DOWN is delivered, straight to the activity's
                        // onKeyDown, so the activity's own back logic decides what happens.
                        // Nothing happens if the host is not a CtripBaseActivity.
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                        ((CtripBaseActivity) h5Fragment.getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, event);
                    }
                } else if (!"call".equalsIgnoreCase(tagName) && !"call_text".equalsIgnoreCase(tagName)) {
                    callBackToH5(tagName, null);
                } else {
                    // 电话按钮由原生拨打
                    String title = null;
                    String businessCode = null;
                    String pageId = null;
                    if (item != null) {
                        title = item.title;
                        businessCode = item.businessCode;
                        pageId = item.pageId;
                    }
                    // Passes the item's title, business code and page id on to the call/goCall bus
                    // handler. These are all null if no item was stored for the view.
                    if (h5Activity != null) {
                        Bus.callData(h5Activity, "call/goCall", h5Activity, title, businessCode, pageId);
                    }
                }
            } else {
                // In hybrid plugin mode every click, back included, becomes one global callback
                // carrying the tag name.
                JSONObject param = new JSONObject();
                try {
                    param.put("tagname", tagName);
                    param.put("param", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBackToH5("c_global_onNavigatorClick", param);
            }
        }
    };

    /**
     * Completion handler for network icons. On success it applies the same once-per-view
     * small-icon padding as the local paths. On failure it shows a tinted placeholder drawable.
     */
    public CtripImageLoadingListener ctripImageLoadingListenerForHybrid = new CtripImageLoadingListener() {

        @Override
        public void onLoadingComplete(String imageUri, ImageView imageView,
                                      Drawable resource, CtripImageInfo ctripImageInfo) {
            if (imageView == null) {
                return;
            }
            if (!StringUtil.emptyOrNull(imageUri)
                    && resource != null) { // 图片加载完成
                // 小图标只加一次padding
                if (resource != null && (paddingRecord.size() == 0 ||
                        (paddingRecord.size()>0  && (paddingRecord.get(imageView.getId())!=null && !paddingRecord.get(imageView.getId())
                                || paddingRecord.get(imageView.getId())==null) ))) {
                    // The size test here uses the loaded image's width as reported in
                    // ctripImageInfo, not the larger side as in the local and sandbox paths. The
                    // padding is doubled in the same way: left padding doubled, or right padding
                    // doubled if that is 0.
                    if (ctripImageInfo.getWidth() <= 44) {
                        LogUtil.d("WW" , "remote Drawable width = 44 imageView.getPaddingLeft() = "+ imageView.getPaddingLeft() );
                        int padding = imageView.getPaddingLeft()*2 ==0?imageView.getPaddingRight()*2:imageView.getPaddingLeft()*2;
                        imageView.setPadding(padding, padding, padding, padding);
                        paddingRecord.put(imageView.getId(),true);
                    }
                }
                imageView.setVisibility(View.VISIBLE);
                imageView.setScaleType(mScaleType);
            } else { //设置默认底图
                // Failure or an empty URI: the URL is dropped from the listener's cache, and the
                // listener's own loading drawable (or the default loading picture) is shown with
                // FIT_XY. It is tinted with the bar icon color, since no item is passed.
                this.cleanMemByUrl(imageUri);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                BitmapDrawable bitmapDrawable = (BitmapDrawable) H5NavBarPlugin.this.mContext.getResources()
                        .getDrawable(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
                if (bitmapDrawable != null) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if ((paddingRecord.size() == 0 ||
                            (paddingRecord.size()>0  && (paddingRecord.get(imageView.getId())!=null && !paddingRecord.get(imageView.getId())
                                    || paddingRecord.get(imageView.getId())==null) ))) {
                        if (bitmap != null && bitmap.getWidth() <= 44) {
                            LogUtil.d("WW" , "remote Drawable width = 44 imageView.getPaddingLeft() = "+ imageView.getPaddingLeft() );
                            int padding = imageView.getPaddingLeft() * 2 == 0 ? imageView.getPaddingRight() * 2 : imageView.getPaddingLeft() * 2;
                            imageView.setPadding(padding, padding, padding, padding);
                            paddingRecord.put(imageView.getId(), true);
                        }
                    }
                }
                showDrawableWithTintColorIfNeed(null, bitmapDrawable, imageView);
            }
        }
    };

    /***********
     * H5 public interface
     ******/

    @JavascriptInterface
    public void setToolBarHidden(String urlPath) {
        writeLog(urlPath);
    }

    /**
     * 隐藏或显示标题栏，隐藏时恢复默认状态栏颜色
     */
    @JavascriptInterface
    public void setNavBarHidden(String urlPath) {
        // Hides or shows the whole title view; isHidden defaults to true when absent. Hiding also
        // resets the status bar color. The callback is sent only when the arguments parsed to an
        // object, and before the posted change has run.
        writeLog(urlPath);
        final H5URLCommand h5Url = new H5URLCommand(urlPath);
        JSONObject object = h5Url.getArgumentsDict();
        if (object != null) {
            final boolean hidden = object.optBoolean("isHidden", true);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (hidden) {
                        if (h5Fragment != null)
                            h5Fragment.mTitleView.setVisibility(View.GONE);

                        CtripStatusBarUtil.setDefaultStatusBarColor(h5Activity);
                    } else {
                        if (h5Fragment != null)
                            h5Fragment.mTitleView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // 返回参数
            callBackToH5(h5Url.getCallbackTagName(), null);
        }
    }

    /**
     * 设置状态栏颜色
     */
    @JavascriptInterface
    public void setStatusBarColor(String urlPath) {

        // Sets the status bar color and alpha, defaulting to #000000 and 0. An invalid color
        // string throws inside the runnable and is ignored, leaving the status bar unchanged. No
        // callback is sent to the page.
        writeLog(urlPath);
        final H5URLCommand h5Url = new H5URLCommand(urlPath);
        JSONObject object = h5Url.getArgumentsDict();
        if (object != null) {
            final String color = object.optString("color", "#000000");
            final int alpha = object.optInt("alpha", 0);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        CtripStatusBarUtil.setStatusBarColor(h5Activity, Color.parseColor(color), alpha);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void setTransparentForWindow(String urlPath) {

        // Ignores its arguments and makes the window translucent with alpha 0 and no offset view.
        writeLog(urlPath);

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                CtripStatusBarUtil.setTranslucentForImageView(h5Activity, 0, null);
            }
        });
    }

    /**
     * 头部title状态深色白色模式
     */
    @JavascriptInterface
    public void setLightStatusBar(String urlPath){
        // Switches the status bar icon mode. isDark defaults to false when the argument is absent,
        // and nothing happens when there are no arguments.
        writeLog(urlPath);
        final H5URLCommand h5Url = new H5URLCommand(urlPath);
        JSONObject object = h5Url.getArgumentsDict();
        if (object != null) {
            final boolean isDark = object.optBoolean("isDark",false);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CtripStatusBarUtil.setStatusBarLightMode(h5Activity,isDark);
                }
            });
        }
    }



/*************  tab button ******************/

    public void initRadioGroup() {
        // Reacts only when the clicked segment differs from the current one. The tag is sent to
        // the page first, and the selection is then updated in a post on the group's queue, after
        // the current click has been handled.
        mCenterGroupTab.setOnTabItemSelectedListener(new CtripH5GroupButton.OnTabItemSelectedListener() {

            @Override
            public void onTabItemClicked(final int whichButton, String tagName) {
                if (mCenterGroupTab.getIndex() != whichButton) {
                    performTabButtonClick(tagName);
                    // 更新选中状态
                    mCenterGroupTab.post(new Runnable() {

                        @Override
                        public void run() {

                            mCenterGroupTab.setSelectedButton(whichButton);
                        }
                    });
                }
            }
        });
    }

    public void initTitleGroup() {
        // Same rule as the segment group: only a change of tab sends the tag name to the page. The
        // title group does not update its own selection here.
        mCenterTitleGroupTab.setOnTabItemSelectedListener(new CtripTitleGroupButton.OnTabItemSelectedListener() {
            @Override
            public void onTabItemClicked(int index, final String tagName) {
                if (mCenterTitleGroupTab.getIndex() != index) {
                    performTabButtonClick(tagName);
                }
            }
        });
    }

    /**
     * The tab's tag name is used directly as the callback name, with no parameters.
     */
    private void performTabButtonClick(String tagName) {
        callBackToH5(tagName, null);
    }

    /**
     * 按钮对象数据结构
     */
    public static class NavBarItem {
        /**
         * Parsed from one JSON element by getNavItemListFromJsonArray. Image fields are read by
         * showImageButtonWithItem in the order imageResId, imagePath and httpImageUrl. tagName is
         * what clickListener reports.
         */
        public String alignSideBox;
        public String businessCode;
        public String color; // 按钮的默认色值
        public String highlightColor; // 按钮的高亮色值
        public String httpImageUrl; // 网络图标URL地址
        public String pageId; // 当前pageID
        /**
         * Set only by updateImagesByTagName, through a highlight image name.
         */
        public int pressedImageId; // 按下状态的本地图片
        public int imageTintColor = Color.WHITE;
        public String pressedImagePath; // 按钮的高亮图标
        public String subtitle; // 副标题
        public String tagName; // 标识ID
        public String title; // 标题
        public int conversation;
        public String param;
        public String imagePath; // 图标
        public boolean isDisable;
        /**
         * Any value above 0 counts as a local image. -1 means no name was given and 0 means the
         * name was not found.
         */
        public int imageResId; // 本地图片
        public String iconfontCode;
        public String iconfontText;
        public int iconfontTextSize;
        public int badgeNum; // 消息提示小球



        /**
         * Prefixes a sandbox-relative image path with the hybrid web app root. Returns null for an
         * empty path, in which case Drawable.createFromPath gets null.
         */
        public String imageAbsolutePath(String relativePath){
            if (StringUtil.emptyOrNull(relativePath)) return null;
            return H5URL.getHybridWebappAbsolutePath() + relativePath;
        }
    }
}
