/*
 * A title bar view: a centre title or image, one left button and three right buttons, each of
 * which shows either an image or an icon-font glyph, plus two badge text views. Construction
 * inflates the layout and wires every button to one shared listener. It then reads the XML
 * attributes, picks a glyph or drawable for each slot, applies a theme (blue when none is given)
 * and logs a trace event. setNavBarStyle records the theme, recolours the views and adjusts the
 * status bar when the Context is an Activity. Clicks log an action and call the registered
 * callback; the left button falls back to a back-key press when no callback is set.
 */
package ctrip.android.basebusiness.ui.text;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.ui.NativeTitleBarEnum;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class CtripTitleViewV2 extends RelativeLayout {

    private ImageView mCenterImgView;
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private ImageView mLeftImgView;
    private ImageView mRight1ImgView;
    private ImageView mRight2ImgView;
    private ImageView mRight3ImgView;
    private IconFontView mLeftIconfontView;
    private IconFontView mRight1IconfontView;
    private IconFontView mRight2IconfontView;
    private IconFontView mRight3IconfontView;
    // 增加角标
    private TextView mRight1ibadge, mRight2ibadge;

    /**
     * Drawables from the attributes; a slot uses its drawable only when that slot's icon-font code
     * is empty.
     */
    private Drawable mImgLeftDrawable;
    private Drawable mImgRight1Drawable;
    private Drawable mImgRight2Drawable;
    private Drawable mImgRight3Drawable;

    /**
     * Theme name from the titlev2_theme attribute, set to "blue" when absent or empty. Every log
     * map sends it as "style". setNavBarStyle does not update it, so a later style change keeps
     * logging the constructor theme.
     */
    private String titleViewTheme;
    private String mTitleText;
    /**
     * Read from the attributes, but only titleViewInvokeLog uses it, to choose the "main" log
     * value.
     */
    private String mSubTitleText;
    private String leftIconfontCode;
    private String right1IconfontCode;
    private String right2IconfontCode;
    private String right3IconfontCode;
    /**
     * Read by showRoundShape, which only initFromAttributes calls, so the flag matters during
     * construction.
     */
    private boolean showBgRoundShape = false;

    /**
     * Round backgrounds exist only for the left, right2 and right3 slots; right1 has none.
     */
    private View mLeftBgRoundView;
    private View mRight2BgRoundView;
    private View mRight3BgRoundView;

    /**
     * Set by every branch of setNavBarStyle, so it is non-null once construction finishes.
     */
    private NativeTitleBarEnum currentNativeTitleBarEnum;

    /**
     * The callbacks start as null, and the setters ignore null, so once a callback is set it
     * cannot be cleared.
     */
    private OnTitleViewClickListener mCenterClick;
    private OnTitleViewClickListener mLeftClick;
    private OnTitleViewClickListener mRight1Click;
    private OnTitleViewClickListener mRight2Click;
    private OnTitleViewClickListener mRight3Click;
    private RelativeLayout rootView;

    /**
     * Stays GONE unless the transparent theme is applied with an Activity Context. It then takes
     * the status-bar height, so the bar content sits below the status bar.
     */
    private View transparentPaddingView;
    /**
     * The image and icon-font views of one slot share this listener. Each if tests different ids,
     * so a click runs at most one branch. The log numbers run in reverse of the field names:
     * right3 logs "1", right2 logs "2" and right1 logs "3".
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            if (R.id.common_titleview_btn_left == v.getId() ||
                    R.id.common_titleview_btn_left_iconfont == v.getId()) {
                // The back action is logged before either the callback or the fallback runs.
                UBTLogUtil.logAction("c_back", null);
                if (mLeftClick != null) {
                    mLeftClick.onClick();
                } else {
                    // With no left callback, a back key press is sent to the window, so the left
                    // button acts as back by default.
                    sendKeyBackEvent();
                }
            }
            if (R.id.common_titleview_text == v.getId() ||
                    R.id.common_titleview_imageView == v.getId()) {
                // The centre text and the centre image both log as "maintitle".
                centerViewInvokeLog("maintitle");
                if (mCenterClick != null) {
                    mCenterClick.onClick();
                }
            }
            if (R.id.common_titleview_btn_right3 == v.getId() ||
                    R.id.common_titleview_btn_right3_iconfont == v.getId()) {
                rightViewInvokeLog("1");
                if (mRight3Click != null) {
                    mRight3Click.onClick();
                }
            }
            if (R.id.common_titleview_btn_right2 == v.getId() ||
                    R.id.common_titleview_btn_right2_iconfont == v.getId()) {
                rightViewInvokeLog("2");
                if (mRight2Click != null) {
                    mRight2Click.onClick();
                }
            }
            if (R.id.common_titleview_btn_right1 == v.getId() ||
                    R.id.common_titleview_btn_right1_iconfont == v.getId()) {
                rightViewInvokeLog("3");
                if (mRight1Click != null) {
                    mRight1Click.onClick();
                }
            }
        }
    };

    //click callback for the title bar buttons
    public interface OnTitleViewClickListener {
        void onClick();
    }

    /**
     * A null AttributeSet skips all attribute parsing and gives the blue theme.
     */
    public CtripTitleViewV2(Context context) {
        this(context, null);
    }

    public CtripTitleViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setupChildViews must run first, because initFromAttributes and setNavBarStyle
        // dereference the child view fields it assigns.
        this.setupChildViews();
        this.initFromAttributes(context, attrs);
    }

    private void setupChildViews() {
        // attachToRoot is true, so the returned view is this layout, and the lookups below search
        // the inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_ctrip_title_view_v2, this, true);
        rootView = (RelativeLayout) view.findViewById(R.id.common_ctrip_titleviewv2_content);
        transparentPaddingView = view.findViewById(R.id.common_ctrip_titleviewv2_transparent_padding_view);
        transparentPaddingView.setVisibility(GONE);

        //center view default show title view
        mTitleTextView = (TextView) view.findViewById(R.id.common_titleview_text);
        mCenterImgView = (ImageView) view.findViewById(R.id.common_titleview_imageView);

        mTitleTextView.setOnClickListener(clickListener);
        // The title text view is made visible here; the centre image keeps the visibility set in
        // the layout.
        mTitleTextView.setVisibility(VISIBLE);

        mCenterImgView.setOnClickListener(clickListener);
        //left view
        mLeftImgView = (ImageView) view.findViewById(R.id.common_titleview_btn_left);
        mLeftBgRoundView = view.findViewById(R.id.left_roundel_for_transparent);
        mLeftIconfontView = (IconFontView) view.findViewById(R.id.common_titleview_btn_left_iconfont);
        mLeftImgView.setOnClickListener(clickListener);
        mLeftIconfontView.setOnClickListener(clickListener);

        //right3 view
        mRight3ImgView = (ImageView) view.findViewById(R.id.common_titleview_btn_right3);
        mRight3BgRoundView = view.findViewById(R.id.right3_roundel_for_transparent);
        mRight3IconfontView = (IconFontView) view.findViewById(R.id.common_titleview_btn_right3_iconfont);
        mRight3ImgView.setOnClickListener(clickListener);
        mRight3IconfontView.setOnClickListener(clickListener);
        //right2 view
        mRight2ImgView = (ImageView) view.findViewById(R.id.common_titleview_btn_right2);
        mRight2BgRoundView = view.findViewById(R.id.right2_roundel_for_transparent);
        mRight2IconfontView = (IconFontView) view.findViewById(R.id.common_titleview_btn_right2_iconfont);
        mRight2ImgView.setOnClickListener(clickListener);
        mRight2IconfontView.setOnClickListener(clickListener);
        //right1 view
        mRight1ImgView = (ImageView) view.findViewById(R.id.common_titleview_btn_right1);
        mRight1IconfontView = (IconFontView) view.findViewById(R.id.common_titleview_btn_right1_iconfont);
        mRight1ImgView.setOnClickListener(clickListener);
        mRight1IconfontView.setOnClickListener(clickListener);

        // ibadge
        mRight2ibadge = (TextView) view.findViewById(R.id.ibadge_img_right2);
        mRight1ibadge = (TextView) view.findViewById(R.id.ibadge_img_right1);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Every attribute below is optional: missing strings come back null and missing
            // drawables come back null.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CtripTitleViewV2);
            titleViewTheme = a.getString(R.styleable.CtripTitleViewV2_titlev2_theme);
            mTitleText = a.getString(R.styleable.CtripTitleViewV2_titlev2_text);
            mSubTitleText = a.getString(R.styleable.CtripTitleViewV2_subtitlev2_text);
            showBgRoundShape = a.getBoolean(R.styleable.CtripTitleViewV2_titlev2_show_bg_round_shape, false);

            mImgLeftDrawable = a.getDrawable(R.styleable.CtripTitleViewV2_titlev2_btn_left_drawable);
            mImgRight1Drawable = a.getDrawable(R.styleable.CtripTitleViewV2_titlev2_btn_right1_drawable);
            mImgRight2Drawable = a.getDrawable(R.styleable.CtripTitleViewV2_titlev2_btn_right2_drawable);
            mImgRight3Drawable = a.getDrawable(R.styleable.CtripTitleViewV2_titlev2_btn_right3_drawable);

            leftIconfontCode = a.getString(R.styleable.CtripTitleViewV2_titlev2_btn_left_iconfontcode);
            right1IconfontCode = a.getString(R.styleable.CtripTitleViewV2_titlev2_btn_right1_iconfontcode);
            right2IconfontCode = a.getString(R.styleable.CtripTitleViewV2_titlev2_btn_right2_iconfontcode);
            right3IconfontCode = a.getString(R.styleable.CtripTitleViewV2_titlev2_btn_right3_iconfontcode);

            // Recycled after the last read, since the TypedArray is not used again.
            a.recycle();
            if (TextUtils.isEmpty(titleViewTheme))
                titleViewTheme = "blue";

            // For the left slot, a glyph code only sets the text and keeps the layout's
            // visibility. A drawable switches from the icon-font view to the image view. With
            // neither, the layout default stays.
            if (TextUtils.isEmpty(leftIconfontCode)) {
                if (mImgLeftDrawable != null) {
                    mLeftIconfontView.setVisibility(GONE);
                    mLeftImgView.setVisibility(VISIBLE);
                    mLeftImgView.setImageDrawable(mImgLeftDrawable);
                }
            } else {
                mLeftIconfontView.setText(leftIconfontCode);
            }
            // Unlike the right slots, the left round background is shown whether or not a glyph or
            // drawable was given.
            showRoundShape(mLeftBgRoundView);

            // For right3, a non-empty glyph code wins over a drawable. Its round background
            // appears only when one of the two is present and the flag is set.
            if (TextUtils.isEmpty(right3IconfontCode)) {
                if (mImgRight3Drawable != null) {
                    mRight3ImgView.setVisibility(VISIBLE);
                    mRight3ImgView.setImageDrawable(mImgRight3Drawable);

                    showRoundShape(mRight3BgRoundView);
                }
            } else {
                mRight3IconfontView.setText(right3IconfontCode);
                mRight3IconfontView.setVisibility(VISIBLE);
                showRoundShape(mRight3BgRoundView);
            }

            // Same rule as right3: glyph first, then drawable, and the round background only with
            // content.
            if (TextUtils.isEmpty(right2IconfontCode)) {
                if (mImgRight2Drawable != null) {
                    mRight2ImgView.setVisibility(VISIBLE);
                    mRight2ImgView.setImageDrawable(mImgRight2Drawable);

                    showRoundShape(mRight2BgRoundView);
                }
            } else {
                mRight2IconfontView.setText(right2IconfontCode);
                mRight2IconfontView.setVisibility(VISIBLE);
                showRoundShape(mRight2BgRoundView);
            }

            // Right1 follows the same glyph-then-drawable rule but has no round background to
            // show.
            if (TextUtils.isEmpty(right1IconfontCode)) {
                if (mImgRight1Drawable != null) {
                    mRight1ImgView.setVisibility(VISIBLE);
                    mRight1ImgView.setImageDrawable(mImgRight1Drawable);
                }
            } else {
                mRight1IconfontView.setText(right1IconfontCode);
                mRight1IconfontView.setVisibility(VISIBLE);
            }

            //view
            if (!TextUtils.isEmpty(mTitleText)) {
                mTitleTextView.setText(mTitleText);
            }
        } else {
            // Without attributes the title text, buttons and round backgrounds keep their layout
            // defaults.
            titleViewTheme = "blue";
        }

        // Runs for both branches, so the theme colours and the status-bar handling are applied
        // before the trace log.
        setNavBarStyle(titleViewTheme, context);
        titleViewInvokeLog();
    }

    /**
     * 设置导航栏样式
     *
     * @param type
     */
    public void setNavBarStyle(String type, Context context) {
        // Names are compared ignoring case. Any type matching none of them, including null or an
        // unknown string such as "red", falls through to the blue branch.
        if (StringUtil.equalsIgnoreCase(NativeTitleBarEnum.WHITE_TITLE_BAR.getName(), type)) {
            currentNativeTitleBarEnum = NativeTitleBarEnum.WHITE_TITLE_BAR;
            setThemeStyleColor(currentNativeTitleBarEnum);
            if (context instanceof Activity) {
                CtripStatusBarUtil.setStatusBarForWhiteTitleBar((Activity) context);
            }

        } else if (StringUtil.equalsIgnoreCase(NativeTitleBarEnum.GRAY_TITLE_BAR.getName(), type)) {
            currentNativeTitleBarEnum = NativeTitleBarEnum.GRAY_TITLE_BAR;
            setThemeStyleColor(currentNativeTitleBarEnum);
            if (context instanceof Activity) {
                CtripStatusBarUtil.setStatusBarForH5GrayThemeTitleBar((Activity) context);
            }

        } else if (StringUtil.equalsIgnoreCase(NativeTitleBarEnum.TRANSPARENT_TITLE_BAR.getName(), type)) {
            // With a non-Activity Context, only the colours change; the padding view stays hidden
            // and the window is left as is.
            currentNativeTitleBarEnum = NativeTitleBarEnum.TRANSPARENT_TITLE_BAR;
            setThemeStyleColor(currentNativeTitleBarEnum);
            if (context instanceof Activity) {
                ViewGroup.LayoutParams layoutParams = transparentPaddingView.getLayoutParams();
                Activity activity = (Activity) context;
                // Sizing the padding to the status bar keeps the buttons from being drawn under it
                // once the window becomes transparent.
                layoutParams.height = CtripStatusBarUtil.getStatusBarHeight(activity);
                transparentPaddingView.setLayoutParams(layoutParams);
                transparentPaddingView.setBackgroundColor(Color.TRANSPARENT);
                transparentPaddingView.setVisibility(VISIBLE);
                CtripStatusBarUtil.setTransparentForWindow(activity);
            }

        } else {//default
            currentNativeTitleBarEnum = NativeTitleBarEnum.BLUE_TITLE_BAR;
            setThemeStyleColor(currentNativeTitleBarEnum);
            if (context instanceof Activity) {
                CtripStatusBarUtil.setStatusBarForBlueTitleBar((Activity) context);
            }
        }
    }

    /**
     * Applies the enum's colours. The glyphs get the icon colour, but image drawables are not
     * tinted.
     */
    private void setThemeStyleColor(NativeTitleBarEnum currentNativeTitleBarEnum) {
        rootView.setBackgroundColor(currentNativeTitleBarEnum.getBackgroundColor());
        mLeftIconfontView.setTextColor(currentNativeTitleBarEnum.getIconColor());
        mRight1IconfontView.setTextColor(currentNativeTitleBarEnum.getIconColor());
        mRight2IconfontView.setTextColor(currentNativeTitleBarEnum.getIconColor());
        mRight3IconfontView.setTextColor(currentNativeTitleBarEnum.getIconColor());
        mTitleTextView.setTextColor(currentNativeTitleBarEnum.getTitleColor());
    }

    /**
     * set title text
     *
     * @param title
     */
    public void setTitleText(String title) {
        // Null or empty input is ignored, so this method cannot blank out a title that is already
        // set.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        mTitleText = title;
        mTitleTextView.setText(mTitleText);
    }

    /**
     * 设置左侧图标字体颜色
     *
     * @param color
     */
    public void setLeftIconfontTextColor(int color) {
        if (null != mLeftIconfontView) {
            mLeftIconfontView.setTextColor(color);
        }
    }

    /**
     * Hides the round backgrounds of the left, right3 and right2 slots; right1 has none.
     */
    public void setAllTransparentBgRoundShapeInvisible() {
        if (mLeftBgRoundView != null && mLeftBgRoundView.getVisibility() == VISIBLE) {
            mLeftBgRoundView.setVisibility(GONE);
        }
        if (mRight3BgRoundView != null && mRight3BgRoundView.getVisibility() == VISIBLE) {
            mRight3BgRoundView.setVisibility(GONE);
        }
        if (mRight2BgRoundView != null && mRight2BgRoundView.getVisibility() == VISIBLE) {
            mRight2BgRoundView.setVisibility(GONE);
        }
    }

    /**
     * 设置左侧返回键的无障碍文本信息
     */
    public void setLeftIconfontDescription(CharSequence description) {
        // Sets the accessibility text on the left icon-font view only; the left image view is not
        // changed.
        mLeftIconfontView.setContentDescription(description);
    }

    private void titleViewInvokeLog() {
        Map<String, Object> map = new HashMap<>();
        map.put("plantform", "Native");
        map.put("style", titleViewTheme);
        String main;
        // The theme is matched against the literal "transparent", ignoring case. For example,
        // theme "blue" with subtitle "Paris" gives main = "main_sub_title", while theme
        // "Transparent" gives "transparent" whatever the subtitle.
        if ("transparent".equalsIgnoreCase(titleViewTheme)) {
            main = "transparent";
        } else {
            if (TextUtils.isEmpty(mSubTitleText)) {
                main = "maintitle";
            } else {
                main = "main_sub_title";
            }
        }
        map.put("main", main);
        UBTLogUtil.logTrace("o_titlebar_call", map);
    }

    /**
     * Called from the click listener with the element type, currently only "maintitle".
     */
    private void centerViewInvokeLog(String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("plantform", "Native");
        map.put("style", titleViewTheme);
        map.put("type", type);
        UBTLogUtil.logAction("c_titlebar_main", map);
    }

    /**
     * The action is the slot number as a string, reversed against the field names as noted at the
     * listener.
     */
    private void rightViewInvokeLog(String action) {
        Map<String, Object> map = new HashMap<>();
        map.put("plantform", "Native");
        map.put("style", titleViewTheme);
        map.put("action", action);
        UBTLogUtil.logAction("c_finish", map);
    }

    /**
     * 向窗口派发返回键按下事件
     */
    private void sendKeyBackEvent() {
        // A key-down and a key-up event are built and dispatched, and nothing happens when the
        // view's Context is not an Activity.
        Context context = getContext();
        // Down is dispatched before up. An Activity treats that pair as one back press, and a lone
        // down would not complete it.
        if (context instanceof Activity) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            ((Activity) context).getWindow().getDecorView().dispatchKeyEvent(event);
            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            ((Activity) context).getWindow().getDecorView().dispatchKeyEvent(upEvent);
        }
    }

    /**
     * Only ever shows a view, never hides one. A false flag or a null view leaves the view as it
     * is.
     */
    private void showRoundShape(View view) {
        if (showBgRoundShape && view != null) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * A null listener is ignored, so this setter keeps any earlier callback.
     */
    public void setCenterTitleClickListener(OnTitleViewClickListener mCenterClick) {
        if (mCenterClick != null) {
            this.mCenterClick = mCenterClick;
        }
    }

    /**
     * Once set, this callback replaces the default back-key fallback for the left button.
     */
    public void setLeftImgClickListener(OnTitleViewClickListener mLeftClick) {
        if (mLeftClick != null) {
            this.mLeftClick = mLeftClick;
        }
    }

    public void setRight1ImgClickListener(OnTitleViewClickListener mRight1Click) {
        if (mRight1Click != null) {
            this.mRight1Click = mRight1Click;
        }
    }

    public void setRight2ImgClickListener(OnTitleViewClickListener mRightClick) {
        if (mRightClick != null) {
            this.mRight2Click = mRightClick;
        }
    }

    public void setRight3ImgClickListener(OnTitleViewClickListener mRightClick) {
        if (mRightClick != null) {
            this.mRight3Click = mRightClick;
        }
    }

    /**
     * 是否显示透明主题下按钮的圆形背景
     *
     * @param showBgRoundShape
     */
    public void setShowTransparentBgRoundShape(boolean showBgRoundShape) {
        // Only affects attribute processing, because showRoundShape runs from initFromAttributes.
        this.showBgRoundShape = showBgRoundShape;
    }
}
