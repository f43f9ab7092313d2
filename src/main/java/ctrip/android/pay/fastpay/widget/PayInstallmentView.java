/*
 * Shows the installment block of the payment page: a stage list in a PayStageRecyclerView, a
 * deduction header that is inflated lazily, a full loading state, a smaller stage-change spinner
 * and an empty state with a refresh link. The constructors inflate the layout and look up the
 * child views. The caller then switches states through loading, showStage and error, which toggle
 * the visibility of the list, loading and empty containers. The deduction setters do nothing until
 * initPayDeductionInfo has inflated the header. Taps on refresh and on the rate-tip icon go to one
 * OnRefreshListener.
 */
package ctrip.android.pay.fastpay.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.pay.business.takespand.PayStageRecyclerView;
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel;
import ctrip.android.pay.fastpay.R;
import ctrip.android.pay.foundation.dialog.loading.PayCustomToastStyleView;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.Views;
import ctrip.android.pay.foundation.view.PayInfoLoadingView;
import ctrip.android.pay.paybase.utils.view.ILottieView;

import java.util.List;

/**
 * 分期付款和立减款的View 【分期付款】
 */
public class PayInstallmentView extends LinearLayout {

    //点击刷新和点击费率提示的回调
    public interface OnRefreshListener {
        /**
         * Called when the refresh text in the empty state is tapped.
         */
        void onRefresh();

        /**
         * Called when the icon beside the deduction tip is tapped.
         */
        void clickTateTip();
    }

    /**
     * Set only by the two-argument constructor, before init runs, because init reads it to choose
     * white backgrounds.
     */
    private boolean mIsTakeSpend = false;
    private TextView mDeductionTipView;//提示
    private SVGImageView mDeductionImageView;//提示语右边的icon
    private TextView mDeductionAmountTitleView;//立减金额的标题文本
    private TextView mDeductionAmountView;//立减金额
    private TextView mDeductionDiscounttView;//立减打折

    private ViewStub mPayInstallmentDeduction;//立减展示
    /**
     * Stays null until initPayDeductionInfo inflates mPayInstallmentDeduction, and also serves as
     * the already-inflated flag.
     */
    private ViewGroup mPayInstallmentDeductionView;//立减展示的view
    private LinearLayout mPayInstallmentInfo;//分期展示
    /**
     * loading(false) and error make the parent of this list visible, so the list area can hold the
     * loader or the empty view.
     */
    private PayStageRecyclerView gridTakeSpend;
    private LinearLayout llEmpty;
    private TextView tvRefresh;
    /**
     * Full loading container, shown by loading(false) in place of the list.
     */
    private RelativeLayout rlLoading;
    /**
     * Stage-change spinner container, shown by loading(true) while the list stays visible.
     */
    private RelativeLayout rlStageLoading;
    private PayInfoLoadingView payInfoLoadingView;
    /**
     * Set only outside fast-pay mode when a lottie provider exists, so it may be null.
     */
    private ILottieView lottieLoading;
    /**
     * Found only in fast-pay mode after the stub is inflated, so it may be null.
     */
    private PayCustomToastStyleView loadingView;

    private OnRefreshListener onRefreshListener;

    /**
     * Calls super directly instead of chaining to another constructor, so mIsTakeSpend is stored
     * before initPayInstallmentView runs; the other constructors leave it false.
     */
    public PayInstallmentView(Context context, boolean isTakeSpend) {
        super(context, null, 0);
        mIsTakeSpend = isTakeSpend;
        initPayInstallmentView();
    }

    public PayInstallmentView(Context context) {
        this(context, null);
    }

    public PayInstallmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayInstallmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPayInstallmentView();
    }

    /**
     * initial TakeSpnadView
     */
    private void initPayInstallmentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout's children directly, so the lookups
        // in init find them among this view's descendants.
        inflater.inflate(R.layout.pay_layout_take_spend, this);
        setOrientation(VERTICAL);
        init();
    }

    private void init() {
        gridTakeSpend = (PayStageRecyclerView) Views.findViewById(this, R.id.gv_take_spend_stage);
        mPayInstallmentInfo = (LinearLayout) Views.findViewById(this, R.id.pay_installment_info);
        llEmpty = (LinearLayout) Views.findViewById(this, R.id.ll_empty);
        tvRefresh = (TextView) Views.findViewById(this, R.id.tv_refresh);
        rlLoading = (RelativeLayout) Views.findViewById(this, R.id.rl_loading);
        rlStageLoading = (RelativeLayout) Views.findViewById(this, R.id.pay_rl_stage_loading);
        payInfoLoadingView = (PayInfoLoadingView) Views.findViewById(this, R.id.pay_pb_stage_loading);
        // The lottie_loading stub holds one of two loaders. In fast-pay mode it is inflated with
        // the common loading layout and gets the stage SVG. Otherwise the lottie provider, if
        // there is one, builds an animation from it. Each branch sets at most one of loadingView
        // and lottieLoading.
        ViewStub viewStub = Views.findViewById(this, R.id.lottie_loading);
        if (CtripPayInit.INSTANCE.isFastPay() && viewStub != null) {
            viewStub.setLayoutResource(R.layout.pay_layout_common_loading);
            viewStub.inflate();
            loadingView = findViewById(R.id.pay_loading_view);
            if (loadingView != null) {
                loadingView.setSVGImageView(ctrip.android.pay.foundation.R.raw.pay_take_spend_stage_loading);
            }
        } else {
            if(CtripPayInit.INSTANCE.getLottieViewProvider(getContext()) != null) {
                lottieLoading = CtripPayInit.INSTANCE.getLottieViewProvider(getContext()).createLottieView(getContext(), "take_spend", viewStub);
                lottieLoading.inflate();
            }
        }
        // Kept as a stub here; initPayDeductionInfo inflates it on first use.
        mPayInstallmentDeduction = Views.findViewById(this, R.id.pay_installment_top_des);
        // 支持SMS && 拿去花场景
        if (CtripPayInit.INSTANCE.isSupportSMSVerifyWithTakeSpend() && mIsTakeSpend) {
            llEmpty.setBackgroundColor(Color.WHITE);
            rlLoading.setBackgroundColor(Color.WHITE);
        }
        // Both states start hidden until the caller calls loading or error.
        llEmpty.setVisibility(GONE);
        rlLoading.setVisibility(GONE);
        // The same color and raw resource are passed for both argument pairs.
        payInfoLoadingView.setResource(PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_34475e),
                R.raw.pay_take_spend_stage_loading, PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_34475e),
                R.raw.pay_take_spend_stage_loading);
        // The listener is read when the click happens, so it can be set after construction; with
        // no listener set the tap does nothing.
        tvRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            }
        });
        gridTakeSpend.setFocusable(false);
    }


    /**
     * init Pay installment deduction info.
     */
    public void initPayDeductionInfo() {
        // Only the first call inflates the stub and looks up its children, since a ViewStub can be
        // inflated only once; later calls return at once.
        if (mPayInstallmentDeductionView == null) {
            mPayInstallmentDeductionView = (ViewGroup) mPayInstallmentDeduction.inflate();
            mDeductionTipView = mPayInstallmentDeductionView.findViewById(R.id.pay_des_about_deduction);
            mDeductionAmountTitleView = mPayInstallmentDeductionView.findViewById(R.id.pay_des_about_amount_title);
            mDeductionAmountView = mPayInstallmentDeductionView.findViewById(R.id.pay_des_about_amount);
            mDeductionDiscounttView = mPayInstallmentDeductionView.findViewById(R.id.pay_des_about_discount);
            mDeductionImageView = mPayInstallmentDeductionView.findViewById(R.id.fast_pay_take_spend_rule_icon);
            // The rule icon forwards to clickTateTip, not onRefresh.
            mDeductionImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (onRefreshListener != null) {
                        onRefreshListener.clickTateTip();
                    }
                }
            });
        }
    }

    /**
     * set Deductioon Amount info
     *
     * @param amountTitle      the title of the deduction amount
     * @param deductionAmount  the amount you can deduction
     * @param deductionDiscont the 折扣.
     */
    public void setDeductionAmount(CharSequence amountTitle, CharSequence deductionAmount, CharSequence deductionDiscont) {
        // Each text is handled on its own: non-empty text is set and shown, while null or empty
        // text hides its view and leaves the old text in place. Example: ("Saved", "10", null)
        // shows the title and the amount and hides the discount.
        if (this.mDeductionAmountTitleView != null) {
            if (!TextUtils.isEmpty(amountTitle)) {
                mDeductionAmountTitleView.setText(amountTitle);
                mDeductionAmountTitleView.setVisibility(VISIBLE);
            } else {
                mDeductionAmountTitleView.setVisibility(GONE);
            }
        }
        if (this.mDeductionAmountView != null) {
            if (!TextUtils.isEmpty(deductionAmount)) {
                mDeductionAmountView.setText(deductionAmount);
                mDeductionAmountView.setVisibility(VISIBLE);

            } else {
                mDeductionAmountView.setVisibility(GONE);
            }
        }
        if (this.mDeductionDiscounttView != null) {
            if (!TextUtils.isEmpty(deductionDiscont)) {
                mDeductionDiscounttView.setText(deductionDiscont);
                mDeductionDiscounttView.setVisibility(VISIBLE);
            } else {
                mDeductionDiscounttView.setVisibility(GONE);
            }
        }
    }

    /**
     * Hides the three amount views but leaves the tip and the icon; a later setDeductionAmount
     * with non-empty text shows them again.
     */
    public void hideDeductionAmount() {
        if (this.mDeductionAmountTitleView != null) {
            mDeductionAmountTitleView.setVisibility(GONE);
        }
        if (this.mDeductionAmountView != null) {
            mDeductionAmountView.setVisibility(GONE);
        }
        if (this.mDeductionDiscounttView != null) {
            mDeductionDiscounttView.setVisibility(GONE);
        }
    }

    /**
     * Changes visibility only, so the click listener added in initPayDeductionInfo stays attached;
     * GONE also gives up the icon's space.
     */
    public void showDeductionImageView(boolean islusdeng) {
        if (this.mDeductionImageView != null) {
            mDeductionImageView.setVisibility(islusdeng ? VISIBLE : GONE);
        }
    }

    /**
     * set Deductioon tip.
     *
     * @param tip
     */
    public void setDeductionTip(CharSequence tip) {
        // Shows the view even for null or empty tip, unlike setDeductionAmount, which hides its
        // views on empty text.
        if (this.mDeductionTipView != null) {
            mDeductionTipView.setText(tip);
            mDeductionTipView.setVisibility(VISIBLE);
        }
    }

    /**
     * hide Deductioon tip.
     */
    public void hideDeductionTip() {
        if (this.mDeductionTipView != null) {
            mDeductionTipView.setVisibility(GONE);
        }
    }

    /**
     * 显示分期数据
     */
    public void showStage(List<StageInfoWarpModel> paymentList) {
        // Leaves both loading states: it hides the full and stage loaders, stops the spinner,
        // hides the empty view and shows the list before handing it the data.
        rlLoading.setVisibility(View.GONE);
        rlStageLoading.setVisibility(GONE);
        payInfoLoadingView.stopLoading();
        llEmpty.setVisibility(View.GONE);
        gridTakeSpend.setVisibility(View.VISIBLE);
        mPayInstallmentInfo.setVisibility(View.VISIBLE);
        if (lottieLoading != null) {
            lottieLoading.cancelAnimation();
        }
        gridTakeSpend.setData(paymentList);
    }

    /**
     * 只在分期动画时使用，用于停止动画
     */
    public void stopStageChangeLoading() {
        // 只有分期动画时才会用到这个方法，使用小菊花，不去判断支持SMS的场景
        if (rlStageLoading != null && payInfoLoadingView != null) {
            // Touches only the small stage spinner, so the full loader, the list and the empty
            // view keep their state.
            rlStageLoading.setVisibility(GONE);
            payInfoLoadingView.stopLoading();
        }
    }

    /**
     * Hands out the list itself, so callers can change it outside the state methods here.
     */
    public PayStageRecyclerView getTakeSpendGridView() {
        return gridTakeSpend;
    }

    /**
     * @param isStageLoading true:是分期动画；false:不是分期动画
     */
    public void loading(boolean isStageLoading) {
        // With false it hides the list, the info and the empty view, makes the list's parent
        // visible, shows rlLoading and starts whichever loader init created. With true it only
        // shows the small spinner and leaves the current list in place.
        if (!isStageLoading) {
            gridTakeSpend.setVisibility(View.GONE);
            mPayInstallmentInfo.setVisibility(View.GONE);
            llEmpty.setVisibility(View.GONE);
            ((View) gridTakeSpend.getParent()).setVisibility(View.VISIBLE);
            rlLoading.setVisibility(View.VISIBLE);
            // Follows the same split as init: fast-pay mode uses loadingView, otherwise
            // lottieLoading, and whichever was not created is null and skipped.
            if (CtripPayInit.INSTANCE.isFastPay()) {
                if (loadingView != null) {
                    loadingView.startAnimationByType(0);
                }
            } else {
                if(lottieLoading != null) {
                    // 每次都从初始进度开始播放
                    lottieLoading.setProgress(0);
                    lottieLoading.playAnimation();
                }
            }
        } else {
            // The list stays visible here, so stopStageChangeLoading or showStage has to end this
            // spinner.
            rlStageLoading.setVisibility(View.VISIBLE);
            payInfoLoadingView.startLoading();
        }
    }

    /**
     * Switches to the empty state: it clears the deduction amount, tip and icon, hides the list,
     * the info and both loaders, then shows llEmpty inside the list's parent, where a refresh tap
     * reaches onRefresh.
     */
    public void error() {
        hideDeductionAmount();
        hideDeductionTip();
        showDeductionImageView(false);
        gridTakeSpend.setVisibility(View.GONE);
        mPayInstallmentInfo.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        rlStageLoading.setVisibility(GONE);
        payInfoLoadingView.stopLoading();
        ((View) gridTakeSpend.getParent()).setVisibility(View.VISIBLE);
        llEmpty.setVisibility(View.VISIBLE);
        if (lottieLoading != null) {
            lottieLoading.cancelAnimation();
        }
    }

    /**
     * Holds one listener: a new call replaces the old one, and null turns off both callbacks.
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }


    /**
     * Only passes the call on to the superclass, so it behaves like the inherited method.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
