/*
 * Builds a clickable, full-width bottom bar for payment screens and lets callers swap its contents
 * between text, a spinner and a check-mark animation. Every constructor ends in initPayBottomView,
 * which sets background, height and clickability, then initView, which builds the children. A
 * non-zero SVG id gives an icon-and-text row. Otherwise viewType picks one of three layouts: 0 is
 * centred text, 1 is a row of spinner, text and hook icon, and 2 is the spinner and text stacked
 * at the same centre. The show and hide methods later toggle those children and read the stored
 * viewType to decide whether the text must give way to the spinner.
 */
package ctrip.android.pay.business.fragment.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.android.pay.business.R;
import ctrip.android.pay.foundation.util.CheckDoubleClick;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.view.PayInfoLoadingView;
import ctrip.common.view.dialog.CtripDialogHandleEvent;

/**
 * 包含SVG图片和TextView
 */
public class PayBottomView extends LinearLayout {

    /**
     * Reused as scratch space while building children, so it only holds the last LayoutParams
     * created in initView.
     */
    private LinearLayout.LayoutParams mParams = null;
    private SVGImageView mSvgImageView = null;
    private TextView mTextView = null;
    private TextView mSubTextView = null;
    private PayHookIcon mPayHookIcon;
    private PayInfoLoadingView mPayLoadingView;
    /**
     * Read by the show and hide methods. Only viewType 2 makes the spinner and the text replace
     * each other.
     */
    private int viewType;

    /**
     * With svgResId non-zero the icon row is built and viewType is only stored, so the loading and
     * hook views are never created.
     */
    public PayBottomView(Context context, int resId, int svgResId, String text, int heightResId, int textStyleId, int viewType) {
        super(context);
        initPayBottomView(resId, heightResId);
        initView(svgResId, text, textStyleId, viewType);
    }

    /**
     * The shorter constructors pass 0 for the missing ids, which selects the default 48dp height
     * and the default text style.
     */
    public PayBottomView(Context context, int resId, int svgResId, String text, int viewType) {
        this(context, resId, svgResId, text, 0, 0, viewType);
    }

    public PayBottomView(Context context, int resId, String text, int viewType) {
        this(context, resId, 0, text, viewType);
    }

    public PayBottomView(Context context, int resId, String text, int heightResId, int textStyleId, int viewType) {
        this(context, resId, 0, text, heightResId, textStyleId, viewType);
    }

    public PayBottomView(Context context, AttributeSet attrs, int viewType) {
        this(context, attrs, 0, viewType);
    }

    /**
     * Attributes missing from the XML come back as 0 or null and fall through to the same defaults
     * as the code constructors.
     */
    public PayBottomView(Context context, AttributeSet attrs, int defStyleAttr, int viewType) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PayBottomView);
            int resId = a.getResourceId(R.styleable.PayBottomView_bottomViewbgResId, 0);
            int svgResId = a.getResourceId(R.styleable.PayBottomView_bottomViewiconSvgResId, 0);
            int heightResId = a.getResourceId(R.styleable.PayBottomView_bottomHeightResId, 0);
            int textStyleId = a.getResourceId(R.styleable.PayBottomView_bottomTextStyleId, 0);
            String text = a.getString(R.styleable.PayBottomView_bottomViewContent);
            initPayBottomView(resId, heightResId);
            initView(svgResId, text, textStyleId, viewType);
            // The TypedArray is recycled only after every value has been read out of it.
            a.recycle();
        }
    }

    /**
     * A null AttributeSet skips the styled-attribute block, so this constructor sets no
     * background, height or children.
     */
    public PayBottomView(Context context, int viewType) {
        this(context, null, viewType);
    }

    private void initPayBottomView(int resId, int heightResId) {
        setBackgroundResource(resId);
        // For example, heightResId 0 gives the pixel size of R.dimen.DP_48. Any other id is
        // resolved as a dimension resource.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                heightResId == 0 ? getResources().getDimensionPixelOffset(R.dimen.DP_48) : getResources().getDimensionPixelOffset(heightResId));
        setLayoutParams(params);
        // Keeps the bar clickable even when it has no children that take clicks, so the listener
        // from setBottomClickListener fires.
        setClickable(true);
    }

    private void initView(int svgResId, String text, int textStyleId, int viewType) {
        this.viewType = viewType;
        if (0 != svgResId) {
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(linearLayout, mParams);
            mSvgImageView = new SVGImageView(getContext());
            mSvgImageView.setSvgPaintColor(getResources().getColor(R.color.color_fefefe));
            mSvgImageView.setSvgSrc(svgResId,getContext());
            // The icon is sized from the DP_18 by DP_20 dimension resources and has a DP_6 right
            // gap before the text.
            mParams = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.DP_18),
                    getResources().getDimensionPixelOffset(R.dimen.DP_20));
            mParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.DP_6);
            mParams.gravity = Gravity.CENTER_VERTICAL;
            linearLayout.addView(mSvgImageView, mParams);
            mTextView = initTextView(text, textStyleId);
            // initTextView returns null for empty text, in which case the row holds only the icon.
            if (null != mTextView) {
                linearLayout.addView(mTextView);
            }
        } else {
            //纯文字样式 index=0
            if (viewType == 0) {
                mTextView = initTextView(text, textStyleId);
                if (null != mTextView) {
                    mTextView.setGravity(Gravity.CENTER);
                    mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    addView(mTextView, mParams);
                }
            } else if (viewType == 1) {
                //提示样式，加载图标与对号在文字两侧 index=1
                setOrientation(VERTICAL);
                setGravity(Gravity.CENTER);
                // Children go in the order spinner, text, hook. Both icons start GONE, so at first
                // only the text shows.
                LinearLayout mLinearLayout = new LinearLayout(getContext());
                mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
                addView(mLinearLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                mPayLoadingView = initPayInfoLoadingView();
                if (null != mPayLoadingView) {
                    mLinearLayout.addView(mPayLoadingView);
                }
                mTextView = initTextView(text, textStyleId);
                if (null != mTextView) {
                    mLinearLayout.addView(mTextView);
                }
                mPayHookIcon = initPayHookView();
                if (null != mPayHookIcon) {
                    mLinearLayout.addView(mPayHookIcon);
                }
            } else if (viewType == 2) {
                //提示样式，加载图标与文字居中叠放 index = 2
                setOrientation(VERTICAL);
                setGravity(Gravity.CENTER_HORIZONTAL);
                // A FrameLayout draws later children on top, so the text added after the spinner
                // sits over it at the same centre.
                FrameLayout mFrameLayout = new FrameLayout(getContext());
                addView(mFrameLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                mPayLoadingView = initPayLoadingViewInCenter();
                if (null != mPayLoadingView) {
                    mFrameLayout.addView(mPayLoadingView);
                }
                mTextView = initTextView(text, textStyleId);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                if (null != mTextView) {
                    mFrameLayout.addView(mTextView, params);
                }
            }
        }
    }

    private TextView initTextView(String text, int textStyleId) {
        // Returns null for null or empty text, and every caller checks for that.
        if (!TextUtils.isEmpty(text)) {
            TextView mTextView = new TextView(getContext());
            mTextView.setText(text);
            // A textStyleId of 0 selects pay_text_20_ffffff.
            mTextView.setTextAppearance(getContext(), textStyleId == 0 ? R.style.pay_text_20_ffffff : textStyleId);
            return mTextView;
        }
        return null;
    }

    public void setSvgImageView(int svgResId) {
        // Does nothing unless the SVG branch built the icon and the new id is non-zero.
        if (null != mSvgImageView && 0 != svgResId) {
            mSvgImageView.setSvgSrc(svgResId, getContext());
        }
    }

    public void setTextView(String text) {
        // Empty text is ignored, so this cannot clear the label.
        if (null != mTextView && !TextUtils.isEmpty(text)) {
            mTextView.setText(text);
        }
    }

    /**
     * 生成副标题
     */
    public void setSubTextView() {
        // Builds the subtitle only once, so repeated calls do nothing. It is added as the last
        // child of this layout, so it lands below in the vertical types 1 and 2.
        if (mSubTextView == null) {
            mSubTextView = initTextView(getResources().getString(R.string.pay_take_spend_0_stage), R.style.pay_text_10_ffffff);
            if (mSubTextView != null) {
                mSubTextView.setGravity(Gravity.CENTER);
                LayoutParams mSubTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                addView(mSubTextView, mSubTextParams);
            }
        }
    }

    /**
     * 获取副标题
     */
    public TextView getSubTextView(){
        return mSubTextView;
    }

    public void setTextViewColor(int color){
        if(mTextView != null){
            mTextView.setTextColor(color);
        }
    }

    public TextView getTextView(){
        return mTextView;
    }

    /** The bottom button's click listener (a plain click listener under the button's name). */
    public interface OnBottomClickListener extends OnClickListener {
    }

    /**
     * Replaces any earlier click listener. Fast repeat clicks are dropped by CheckDoubleClick, and
     * a null listener still swallows clicks.
     */
    public void setBottomClickListener(final OnClickListener onClickListener) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                if (null != onClickListener) {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Sized 44dp square and hidden until showPayHookIconAndStartAnim.
     */
    private PayHookIcon initPayHookView() {
        mPayHookIcon = new PayHookIcon(getContext());
        LayoutParams params = new LayoutParams(ResoucesUtils.getPixelFromDip(44.0F),ResoucesUtils.getPixelFromDip(44.0F));
        mPayHookIcon.setLayoutParams(params);
        mPayHookIcon.setVisibility(GONE);
        return mPayHookIcon;
    }

    /**
     * Does nothing when no hook icon exists, which covers viewType 0 and the SVG layout.
     */
    public void setHookIconCallBack(CtripDialogHandleEvent mCallback){
        if(mPayHookIcon != null){
            mPayHookIcon.setPayFinishCallback(mCallback);
        }
    }

    public CtripDialogHandleEvent getHookIconCallBack(){
        if(mPayHookIcon != null){
            return mPayHookIcon.getPayFinishCallback();
        }
        return null;
    }

    /**
     * Sized 14dp with a 6dp right margin so it sits just left of the text in the viewType 1 row.
     */
    private PayInfoLoadingView initPayInfoLoadingView() {
        mPayLoadingView = new PayInfoLoadingView(getContext());
        mPayLoadingView.setResource(PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_e6ffffff),
                R.raw.pay_take_spend_stage_loading, PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_e6ffffff),
                R.raw.pay_take_spend_stage_loading);
        LinearLayout.LayoutParams mLoadingParams = new LinearLayout.LayoutParams(ResoucesUtils.getPixelFromDip(14.0F),
                ResoucesUtils.getPixelFromDip(14.0F));
        mLoadingParams.rightMargin = ResoucesUtils.getPixelFromDip(6.0F);
        mPayLoadingView.setLayoutParams(mLoadingParams);
        mPayLoadingView.setVisibility(GONE);

        return mPayLoadingView;
    }

    /**
     * Sized 22dp and centred in the frame so it overlaps the text in viewType 2.
     */
    private PayInfoLoadingView initPayLoadingViewInCenter(){
        mPayLoadingView = new PayInfoLoadingView(getContext());
        mPayLoadingView.setResource(PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_e6ffffff),
                R.raw.pay_take_spend_stage_loading, PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_e6ffffff),
                R.raw.pay_take_spend_stage_loading);
        FrameLayout.LayoutParams mLoadingParams = new FrameLayout.LayoutParams(ResoucesUtils.getPixelFromDip(22.0F),
                ResoucesUtils.getPixelFromDip(22.0F));
        mLoadingParams.gravity = Gravity.CENTER;
        mPayLoadingView.setLayoutParams(mLoadingParams);
        mPayLoadingView.setVisibility(GONE);

        return mPayLoadingView;
    }

    /**
     * Steps run in this order: hook shown, then spinner hidden and stopped, which in viewType 2
     * makes the text visible, and then text hidden. So the text ends GONE in every type before the
     * hook animation starts.
     */
    public void showPayHookIconAndStartAnim(){
        if(mPayHookIcon != null){
            mPayHookIcon.setVisibility(VISIBLE);
        }
        hidePayInfoLoadingViewAndStopAnim();
        if(mTextView != null){
            mTextView.setVisibility(GONE);
        }
        if(mPayHookIcon != null){
            mPayHookIcon.startAnim();
        }
    }

    /**
     * Only viewType 2 hides the text, because it shares the spinner's spot. The hook is hidden so
     * the spinner and the check mark never show together.
     */
    public void showPayInfoLoadingViewAndStartAnim(){
        if(viewType == 2){
            if(mTextView != null){
                mTextView.setVisibility(GONE);
            }
        }
        if(mPayLoadingView != null){
            mPayLoadingView.setVisibility(VISIBLE);
        }
        if(mPayHookIcon != null){
            mPayHookIcon.setVisibility(GONE);
        }
        if(mPayLoadingView != null){
            mPayLoadingView.startLoading();
        }
    }

    /**
     * In viewType 2 this puts the text back in place of the spinner. Stopping after GONE also
     * halts the animation, not just its visibility.
     */
    public void hidePayInfoLoadingViewAndStopAnim(){
        if(viewType == 2){
            if(mTextView != null){
                mTextView.setVisibility(VISIBLE);
            }
        }
        if(mPayLoadingView != null){
            mPayLoadingView.setVisibility(GONE);
            mPayLoadingView.stopLoading();
        }
    }
}
