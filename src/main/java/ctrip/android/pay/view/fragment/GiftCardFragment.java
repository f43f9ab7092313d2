package ctrip.android.pay.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.basebusiness.ui.text.CtripTextView;
import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.bus.Bus;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.R;
import ctrip.android.pay.bankcard.util.PayCardUtil;
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil;
import ctrip.android.pay.business.risk.IExcuteBlockProcess;
import ctrip.android.pay.business.risk.RiskCtrlProcProxy;
import ctrip.android.pay.business.risk.verify.face.IPayFaceAuthView;
import ctrip.android.pay.business.risk.verify.face.PayFaceAuthFragment;
import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel;
import ctrip.android.pay.business.travelticket.TravelTicketTypeEnum;
import ctrip.android.pay.business.utils.LogTraceUtil;
import ctrip.android.pay.business.utils.PayBusinessUtil;
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback;
import ctrip.android.pay.business.verify.fingeridentify.FingerInfoControl;
import ctrip.android.pay.business.viewmodel.PaymentType;
import ctrip.android.pay.business.viewmodel.RiskControlInfo;
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo;
import ctrip.android.pay.foundation.activity.IOnKeyBackEvent;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.server.enumModel.BasicUseTypeEnum;
import ctrip.android.pay.foundation.server.model.PasswordAuthDataModel;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.CheckDoubleClick;
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper;
import ctrip.android.pay.foundation.util.DoubleCheckUtils;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayAnimationUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.pay.foundation.util.ViewUtil;
import ctrip.android.pay.foundation.view.BubbleLayout;
import ctrip.android.pay.http.model.SubmitPaymentResponse;
import ctrip.android.pay.http.service.PaySubmitHttp;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.submit.PayOrderSubmitModel;
import ctrip.android.pay.view.PayUtil;
import ctrip.android.pay.view.component.IProcessPayFail;
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity;
import ctrip.android.pay.view.sdk.base.PayTransationWorker;
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil;
import ctrip.android.pay.view.utils.GiftCardUtil;
import ctrip.android.pay.view.utils.PayHalfScreenUtilKt;
import ctrip.android.pay.view.utils.PayReSubmitUtil;
import ctrip.android.pay.view.viewmodel.WalletFullPayViewModel;
import ctrip.common.view.dialog.CtripCustomerFragmentCallBack;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.common.view.dialog.CtripHandleDialogFragmentEvent;
import ctrip.business.handle.PriceType;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 礼品卡选择、使用界面
 */
public class GiftCardFragment extends PayBaseFragment implements CtripHandleDialogFragmentEvent,
        CtripCustomerFragmentCallBack, IOnKeyBackEvent, IProcessPayFail, IPayFaceAuthView {
    /**
     * Tags handled by onPositiveBtnClick; DIALOG_TAG_NO_DISPATCH also sets noDispatch, so the next
     * submit model built is marked isNotNeedDelivery before the flag is reset.
     */
    public static final String DIALOG_TAG_NO_DISPATCH = "DIALOG_TAG_NO_DISPATCH";
    public static final String DIALOG_TAG_NO_INVOICE = "DIALOG_TAG_NO_INVOICE";
    public static final String DIALOG_TAG_NO_REBATE = "DIALOG_TAG_NO_REBATE";
    /**
     * Private tags for the two confirmation dialogs raised from consumeKeyBackEvent; their
     * positive and negative handlers differ by tag.
     */
    private static final String DIALOG_TAG_USED_TICKET_AMOUNT_CHANGED = "DIALOG_TAG_USED_TICKET_AMOUNT_CHANGED";
    private static final String DIALOG_TAG_USED_TICKET_AMOUNT_CHANGED_TO_ZERO =
            "DIALOG_TAG_USED_TICKET_AMOUNT_CHANGED_TO_ZERO";
    public static final String TAG = "GiftCardFragment";

    private LinearLayout llGiftCardItemContainer; // 礼品卡列表
    private LinearLayout mPaySubmintContainer; // 底部提交区域
    private TextView tvGiftCardTip;
    private TextView tvWalletTip;
    private TextView mTxtNeedPay;
    private CtripTextView ctvSubmit;

    private CtripTitleView ctvTitle;// 标题栏
    private TextView tvTotalOrderAmountValue; // 订单总金额value
    /**
     * Filled by blockProcessWithRiskCtrl from the ticket list, then stamped with the risk result
     * and copied into the cache by writeRiskSuccessInfoToCache.
     */
    private List<RiskSubtypeInfo> riskSubList = new ArrayList<>();
    /**
     * Chooses the submit path in mOnClickListener, the button text and layout in
     * refreshGiftCardInfoView, and which dialog the back key shows; recomputed from the cache
     * after each row tap.
     */
    private boolean mUseTicket = false;
    /**
     * When non-null the page opens with amounts prefilled from this model and submits on its own
     * shortly after creation; any row tap or onDestroy sets it back to null.
     */
    private WalletFullPayViewModel walletFullPayViewModel = null;
    /**
     * Set only while building an X or Y row, and decides whether the gift card tip text is shown.
     */
    private boolean mHaveTicketExceptWallet = false;
    /**
     * Owner of this page, told about finish, reload, close and success; several paths check it for
     * null before calling.
     */
    private OnFinishClickListener callback = null;
    /**
     * Pay type in the cache when the view was created, handed to callback.onDestroy in
     * dismissSelf.
     */
    private int oldSelectPayType = 0;
    private BubbleLayout bubbleLayout; // 扣减提示布局
    private TextView bubbleText; // 扣减提示布局txt

    /**
     * 礼品卡与钱包的总金额
     */
    private long mTravelMoneyOfTotal;
    /**
     * 不包含积分、余额支付
     */
    private long mOrderTotalAmount;
    /**
     * 已使用的总金额
     */
    private long mTotalMoneyOfUsed;
    /**
     * 仍需支付的总金额
     */
    private long mStillNeedToPay;
    /**
     * 原始: 仍需支付的总金额
     */
    private long mOrignalStillNeedToPay;

    /**
     * 保存原票列表
     */
    private ArrayList<TravelTicketPaymentModel> mOriginalTicketList;

    /**
     * Fingerprint flag as it was on entry, restored through FingerInfoControl when the user backs
     * out or discards changes.
     */
    private boolean mOriginUseFinger;

    /**
     * Copied into travelMoneyOfPassword on every submit model built by getOrderSubmitPaymentModel.
     */
    private String tmpPwd;

    //点选
    private View.OnClickListener mOnGiftInfoClickListener = new View.OnClickListener() {
        // Shared by every ticket row; a second tap on the same view within 500 ms is dropped.
        @Override
        public void onClick(View v) {
            if (DoubleCheckUtils.INSTANCE.isFastDoubleClick(v, 500L)) {
                return;
            }
            // Rows carry their ticket type as tag; a row built for an unmatched type has a null
            // tag, so instanceof fails and the tap does nothing.
            if (v.getTag() instanceof TravelTicketTypeEnum) {
                // A manual change abandons the prefilled full-pay state, so later back-key and
                // discard handling treat the page as ordinary.
                if (walletFullPayViewModel != null) {
                    PayLogUtil.payLogDevTrace("o_pay_wallet_balance_full_payment_cancel");
                    walletFullPayViewModel = null;
                }
                TravelTicketTypeEnum giftCardType = (TravelTicketTypeEnum) v.getTag();
                TravelTicketPaymentModel travelTicketPaymentModel =
                        GiftCardUtil.INSTANCE.findTravelTicketPaymentModelByType(giftCardType, mCacheBean);
                // isNeedRecalculate is false here, which lets calculateMoneyVariables do at most
                // one extra pass for the delivery fee.
                calculateMoneyVariables(false, travelTicketPaymentModel);
                // The flag is read back from the cache because calculateMoneyVariables changes
                // selection through giftCardViewPageModel.
                mUseTicket = GiftCardUtil.INSTANCE.isUseTicket(mCacheBean);
                refreshGiftCardInfoView();
            }
        }
    };

    /**
     * ui点击事件
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Global fast-click guard, separate from the per-view one used for rows.
            if (CheckDoubleClick.isFastDoubleClick()) {
                return;
            }
            if (v.getId() == R.id.payv2_gift_card_submit_ctv) {
                PayLogUtil.logAction("c_pay_wallet_submit", mCacheBean.orderInfoModel.payOrderCommModel.getOrderId(),
                        mCacheBean.orderInfoModel.payOrderCommModel.getRequestId(), mCacheBean.busType + "");
                // If the third-party resubmit check intercepts, only a trace is logged and the
                // page stays open.
                if (PayReSubmitUtil.isInterceptThirdReSubmit(mCacheBean, GiftCardFragment.this)) {
                    PayUbtLogUtil.INSTANCE.payLogTrace("o_pay_gift_intercept_thirdpay",
                            mCacheBean.orderInfoModel.payOrderCommModel.getOrderId() + "",
                            mCacheBean.orderInfoModel.payOrderCommModel.getRequestId(),
                            mCacheBean.busType + "", "", "", "");
                } else {
                    // With tickets in use the deduction is processed; otherwise both used amounts
                    // in the cache are zeroed, the owner hears onFinishClick(false) and the page
                    // closes.
                    if (mUseTicket) {
                        giftCardPay();
                    } else {
                        mCacheBean.giftCardViewPageModel.setTravelMoneyOfUsedWithoutServiceFee(0);
                        mCacheBean.giftCardViewPageModel.setWalletMoneyOfUsedWithoutServiceFee(0);
                        if (callback != null) {
                            callback.onFinishClick(false);
                        }
                        dismissSelf();
                    }
                }
            }
        }
    };

    /**
     * checkNotNeedToPay handles the full-deduction case itself and returns true; any remaining
     * amount falls through to partPay, which hands the split back to the owner.
     */
    private void giftCardPay() {
        if(!checkNotNeedToPay()){
            partPay();
        }
    }

    /**
     * 支付成功处理
     */
    private void processSuccess(){
        // Full-deduction success: sets the pay type for full payment, stores the recalculated
        // order total as the main order amount, then reports success to the owner.
        if (mCacheBean.orderInfoModel != null) {
            // 修改原始金额为扣除积分后的金额
            initSelectPayTypeWhenFullPay();
            mCacheBean.orderInfoModel.mainOrderAmount.priceValue = mOrderTotalAmount;
            callback.paymentSuccess();
        }
    }

    /**
     * 比较两个礼品卡列表是否相同
     */
    private static boolean isEqualTwoTravelList(ArrayList<TravelTicketPaymentModel> left,
            ArrayList<TravelTicketPaymentModel> right) {
        // Lists of different length differ at once; otherwise elements are compared pairwise with
        // equals in the same position, so the same tickets in another order count as different.
        if (left.size() != right.size()) {
            return false;
        }
        boolean result = true;
        for (int i = 0; i < left.size(); i++) {
            result &= left.get(i).equals(right.get(i));
        }
        return result;
    }

    /**
     * Dependencies go straight into fields; mCacheBean must be set before onCreateView, which
     * reads it at once.
     */
    public static GiftCardFragment getInstance(PaymentCacheBean paymentCacheBean, Boolean isUseTicket,
                                               WalletFullPayViewModel walletFullPayViewModel, OnFinishClickListener callback) {
        GiftCardFragment giftCardFragment = new GiftCardFragment();
        giftCardFragment.mCacheBean = paymentCacheBean;
        giftCardFragment.mUseTicket = isUseTicket;
        giftCardFragment.walletFullPayViewModel = walletFullPayViewModel;
        giftCardFragment.callback = callback;
        return giftCardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Returns true when the whole amount is covered (ticket total above zero and nothing left to
     * pay), after either showing a dialog or submitting; false tells giftCardPay to take the
     * partial path. Example: total 500 with still-to-pay 0 gives true; still-to-pay 20 gives
     * false.
     */
    private boolean checkNotNeedToPay() {
        // mTravelMoneyOfTotal covers both ticket and W balances, so a page with no balance at all
        // never takes the full-deduction path.
        boolean isNeedTip = mTravelMoneyOfTotal > 0 && mStillNeedToPay == 0;
        if (isNeedTip) {
            // 余额减免，不能开发票
            if (!GiftCardUtil.INSTANCE.isUsedWallet() && mCacheBean.isNeedInvoice) {
                // 抵扣运费优化
                if (mCacheBean.invoiceDeliveryFee.priceValue > 0) {
                    // Wallet unused, invoice wanted and a delivery fee above zero: the prompt
                    // appends the used total, and confirming goes through the no-dispatch tag so
                    // the submit is flagged as needing no delivery.
                    String promptText = getString(R.string.pay_use_gift_card_should_pay);
                    AlertUtils.showExcute(getActivity(), promptText + PayAmountUtils.INSTANCE.toDecimalStringWithRMB(mTotalMoneyOfUsed),
                            getString(R.string.pay_btn_confirm), getString(R.string.cancel), new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    onPositiveBtnClick(DIALOG_TAG_NO_DISPATCH);
                                }
                            }, null, false, "");
                } else {
                    // Same condition without a delivery fee: a plain no-invoice warning whose
                    // confirm also routes through the no-dispatch tag.
                    String promptText = getString(R.string.pay_use_gift_card_no_invoice);
                    AlertUtils.showExcute(getActivity(), promptText,
                            getString(R.string.pay_btn_confirm), getString(R.string.cancel), new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    onPositiveBtnClick(DIALOG_TAG_NO_DISPATCH);

                                }
                            }, null, false, "");
                }
                // True even though only a dialog is shown; the submit happens later from its
                // confirm handler.
                return true;
            } else {
                // 不需要发票
                sendTicketCheckServiceSuccess(null);
                // No invoice conflict, so the full-deduction submit starts straight away.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set during the base call.
        PageCode = "pay_wallet";

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; its root is attached by the fragment framework when the view
        // is returned.
        View rootView = inflater.inflate(R.layout.pay_layout_gift_card_v2, null);
        initViews(rootView);
        initGiftCardItemLayout(inflater);

        PayUbtLogUtil.INSTANCE.payLogPage("pay_wallet",
                mCacheBean.orderInfoModel.payOrderCommModel.getOrderId() + "",
                mCacheBean.orderInfoModel.payOrderCommModel.getRequestId(),
                mCacheBean.busType + "", ViewUtil.INSTANCE.findPageviewIdentify(this));
        // Saved so dismissSelf can give the owner the pay type that was selected before this page
        // changed it.
        oldSelectPayType = mCacheBean.selectPayInfo.selectPayType;
        // 1.更新本页需要使用到的变量
        mTravelMoneyOfTotal = mCacheBean.giftCardViewPageModel.getTravelMoneyOfTotal().priceValue
                + mCacheBean.giftCardViewPageModel.getWalletMoneyOfTotal().priceValue;
        // Must run after mTravelMoneyOfTotal is set and before refreshGiftCardInfoView, which
        // reads the amounts it fills.
        initMoneyVariables();
        // 2.保存原始数据
        mOriginalTicketList = new ArrayList<>();
        // Each ticket is cloned into mOriginalTicketList, the snapshot that the back key compares
        // against and that discard paths put back in the cache.
        for (TravelTicketPaymentModel ticket : mCacheBean.giftCardViewPageModel.getTravelTicketList()) {
            mOriginalTicketList.add(ticket.clone());
            // Tickets of type W are registered with GiftCardUtil, whose getWalletMoneyOfUsed is
            // later read by partPay and getOrderSubmitPaymentModel.
            if (ticket != null && ticket.getTicketType() == TravelTicketTypeEnum.W) {
                GiftCardUtil.INSTANCE.setWalletPaymentModel(ticket);
            }
        }
        // Taken before any change so the back and discard paths can put the fingerprint choice
        // back.
        mOriginUseFinger = mCacheBean.payUserVerifyInfoModel.getGiftCardUserVerifyModel().isUseFingerPay();
        // 3.更新前端默认选中状态
        // 3.1 钱包余额全额支付
        if (null != walletFullPayViewModel) {
            // Prefill copies by index: the i-th model ticket feeds the i-th cache ticket, so the
            // cache list must be at least as long and in the same order. A W ticket gets the
            // model's wallet amount, others get the source ticket's used price, and selection is
            // copied.
            if (!CommonUtil.isListEmpty(walletFullPayViewModel.getTravelTicketList())) {
                PayLogUtil.payLogDevTrace("o_pay_wallet_balance_full_payment");
                for (int i = 0; i < walletFullPayViewModel.getTravelTicketList().size(); i++) {
                    TravelTicketPaymentModel srcTicket = walletFullPayViewModel.getTravelTicketList().get(i);
                    TravelTicketPaymentModel distTicket = mCacheBean.giftCardViewPageModel.getTravelTicketList().get(i);
                    if (distTicket.getTicketType() == TravelTicketTypeEnum.W) {
                        distTicket.payCommon(walletFullPayViewModel.getWalletMoneyOfUsedWithoutServiceFee());
                    } else {
                        distTicket.payCommon(srcTicket.getUsePaymentPrice().priceValue);
                    }
                    distTicket.mIsSelected = srcTicket.mIsSelected;
                }
            }
            // Recomputed because the prefill may have selected tickets.
            mUseTicket = GiftCardUtil.INSTANCE.isUseTicket(mCacheBean);
        }
        // 3.2 更新页面显示
        refreshGiftCardInfoView();
        // 3.3 注册监听器
        registerListeners();
        // 3.4 钱包余额全额支付-自动提交
        if (null != walletFullPayViewModel) {
            // Full-pay case: 100 ms after creation the submit runs without a tap, using the
            // prefilled amounts.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PayLogUtil.payLogDevTrace("o_pay_wallet_balance_full_payment_submit");
                    sendTicketCheckServiceSuccess(null);
                }
            },100);

        }
        return rootView;
    }

    /**
     * Inflates one row per shown ticket and keeps its holder in the field for that type; a second
     * shown ticket of the same type overwrites the earlier holder. Unmatched types get a row with
     * null tag and id -1 that is never added.
     */
    private void initGiftCardItemLayout(LayoutInflater inflater) {
        // 本页需要显示出来的礼品卡布局
        for (TravelTicketPaymentModel giftCard : mCacheBean.giftCardViewPageModel.getTravelTicketList()) {
            if (giftCard.mIsShouldShow) {
                View itemView = inflater.inflate(R.layout.pay_layout_gift_card_item_v2, null);
                GiftCardInfoViewHolder holder = new GiftCardInfoViewHolder();


                // Defaults kept for an unmatched type: no tag for the click listener and id -1.
                TravelTicketTypeEnum ticketType = null;
                int resId = -1;
                switch (giftCard.getTicketType()) {
                    case X:
                        vRenWoXingLayoutViewHolder = holder;
                        ticketType = TravelTicketTypeEnum.X;
                        resId = R.id.payV2_giftcard_x;
                        mHaveTicketExceptWallet = true;
                        break;
                    case Y:
                        vRenWoYouLayoutViewHolder = holder;
                        ticketType = TravelTicketTypeEnum.Y;
                        resId = R.id.payV2_giftcard_y;
                        mHaveTicketExceptWallet = true;
                        break;
                    case W:
                        vWalletLayoutViewHolder = holder;
                        ticketType = TravelTicketTypeEnum.W;
                        resId = R.id.payV2_giftcard_w;
                        break;
                    case NULL:
                        vGenericGiftCardLayoutViewHolder = holder;
                        ticketType = TravelTicketTypeEnum.NULL;
                        resId = R.id.payV2_giftcard_null;
                        break;
                    default:
                        break;
                }
                // This tag is what mOnGiftInfoClickListener reads to find the ticket for a tapped
                // row.
                itemView.setTag(ticketType);
                holder.layout = itemView;
                holder.layout.setId(resId);
                holder.svgIcon = (SVGImageView) itemView.findViewById(R.id.svgIcon);
                holder.line1 = (TextView) itemView.findViewById(R.id.payv2_list_item_line_1);
                holder.line2 = (TextView) itemView.findViewById(R.id.payv2_list_item_line_2);
                holder.right = (TextView) itemView.findViewById(R.id.payv2_tv_right);
                holder.bottomLine = itemView.findViewById(R.id.payv2_list_item_line);
            }
        }

        // Rows are added in the fixed order Y, X, W, NULL whatever the order of the ticket list.
        if (vRenWoYouLayoutViewHolder != null) {
            llGiftCardItemContainer.addView(vRenWoYouLayoutViewHolder.layout);
        }
        if (vRenWoXingLayoutViewHolder != null) {
            llGiftCardItemContainer.addView(vRenWoXingLayoutViewHolder.layout);
        }
        if (vWalletLayoutViewHolder != null) {
            llGiftCardItemContainer.addView(vWalletLayoutViewHolder.layout);
        }
        if (vGenericGiftCardLayoutViewHolder != null) {
            llGiftCardItemContainer.addView(vGenericGiftCardLayoutViewHolder.layout);
        }
    }

    /**
     * Routes dialog confirmations by tag; a fast second click and empty or null tags are ignored.
     */
    @Override
    public void onPositiveBtnClick(String dialogTag) {
        if (CheckDoubleClick.isFastDoubleClick()) {
            return;
        }
        if (!StringUtil.emptyOrNull(dialogTag)) {
            if (DIALOG_TAG_NO_DISPATCH.equals(dialogTag)) {
                // Set before the submit so the next getOrderSubmitPaymentModel marks the order as
                // needing no delivery.
                noDispatch = true;
                sendTicketCheckServiceSuccess(null);
            } else if ("error dialog with call".equals(dialogTag)) {
                // The call action is made only while the fragment is attached, using the channel
                // number fetched through Bus.
                if (getActivity() != null) {
                    Bus.callData(getActivity(), "call/goCall", getActivity(),
                            Bus.callData(FoundationContextHolder.context, "call/getChannelNumber"),
                            null, null);
                }
            } else if (DIALOG_TAG_NO_INVOICE.equals(dialogTag)) {
                // Submits the full deduction without setting the no-dispatch flag.
                sendTicketCheckServiceSuccess(null);
            } else if (DIALOG_TAG_NO_REBATE.equals(dialogTag)) {
                // Re-enters the submit path, so the full or partial decision is made again from
                // the current amounts.
                giftCardPay();
            } else if (DIALOG_TAG_USED_TICKET_AMOUNT_CHANGED.equals(dialogTag)) {
                // 保留当前修改，不做处理
            } else if (DIALOG_TAG_USED_TICKET_AMOUNT_CHANGED_TO_ZERO.equals(dialogTag)) {
                // Same outcome as submitting with no ticket: used amounts zeroed, owner told
                // onFinishClick(false), page closed.
                mCacheBean.giftCardViewPageModel.setTravelMoneyOfUsedWithoutServiceFee(0);
                mCacheBean.giftCardViewPageModel.setWalletMoneyOfUsedWithoutServiceFee(0);
                if (callback != null) {
                    callback.onFinishClick(false);
                }
                dismissSelf();
            }
        }
    }

    /**
     * Discard handling for the amount-changed dialog; the to-zero tag has no negative action and
     * leaves the page as it is.
     */
    @Override
    public void onNegtiveBtnClick(String dialogTag) {
        if (!StringUtil.emptyOrNull(dialogTag)) {
            if (DIALOG_TAG_USED_TICKET_AMOUNT_CHANGED.equals(dialogTag)) {
                // In full-pay mode every snapshot entry is zeroed and deselected first, so the
                // restored list carries no deduction.
                if(walletFullPayViewModel!=null){
                    PayLogUtil.payLogDevTrace("o_pay_wallet_balance_full_payment_restore_amount");
                    for(TravelTicketPaymentModel giftCardModel: mOriginalTicketList){
                        giftCardModel.getUsePaymentPrice().priceValue = 0L;
                        giftCardModel.mIsSelected = false;
                    }
                }
                // Puts the snapshot back as the cache's ticket list and resets still-to-pay to the
                // value read on entry.
                mCacheBean.giftCardViewPageModel.setTravelTicketList(mOriginalTicketList);
                mCacheBean.giftCardViewPageModel.getStillNeedToPay().priceValue = mOrignalStillNeedToPay;
                // Fingerprint state is put back to what it was on entry, set again or cleared.
                if (mOriginUseFinger) {
                    FingerInfoControl.setFingerPayInfo(mCacheBean.payUserVerifyInfoModel, null);
                } else {
                    FingerInfoControl.INSTANCE.cleanFingerPayInfo(mCacheBean.payUserVerifyInfoModel);
                }
                // Always true inside this branch, so discarding always closes the page.
                if (DIALOG_TAG_USED_TICKET_AMOUNT_CHANGED.equals(dialogTag)) {
                    dismissSelf();
                }
            } else if (DIALOG_TAG_USED_TICKET_AMOUNT_CHANGED_TO_ZERO.equals(dialogTag)) {
                // 无用选项
            }
        }
    }

    /**
     * Entry values: the order total and original still-to-pay always come from the cache; the used
     * and remaining amounts come from the full-pay model when one was given, else from the cache.
     */
    private void initMoneyVariables() {
        mOrderTotalAmount = mCacheBean.orderInfoModel.mainOrderAmount.priceValue;
        mOrignalStillNeedToPay = mCacheBean.giftCardViewPageModel.getStillNeedToPay().priceValue;
        if (null != walletFullPayViewModel) {
            mTotalMoneyOfUsed = walletFullPayViewModel.getTravelMoneyOfUsedWithoutServiceFee();
            mStillNeedToPay = walletFullPayViewModel.getStillNeedToPayValue();
        } else {
            mStillNeedToPay = mOrignalStillNeedToPay;
            mTotalMoneyOfUsed = mCacheBean.giftCardViewPageModel.getTravelMoneyOfUsedWithoutServiceFee();
        }
    }

    /**
     * Recomputes the amounts after a change in five steps through GiftCardUtil and the page model.
     * Step 5 derives still-to-pay as order total minus ticket and W deductions minus points; for
     * example 10000 − 8000 − 500 = 1500.
     */
    private void calculateMoneyVariables(boolean isNeedRecalculate, TravelTicketPaymentModel travelTicketPaymentModel) {
        // 1、获取订单总价格（不包含积分、余额支付）
        mOrderTotalAmount = GiftCardUtil.INSTANCE.getOrderTotalAmount(isNeedRecalculate, mCacheBean);

        // 2、 获取仍需支付
        long currentStillNeedToPay = GiftCardUtil.INSTANCE.calculateStillNeedPay(travelTicketPaymentModel, isNeedRecalculate, mCacheBean, mOrderTotalAmount);
        // 3、 设置使用礼品卡的金额
        TravelTicketPaymentModel useTicketModel = mCacheBean.giftCardViewPageModel.calculateUseTravelTicketPrice(currentStillNeedToPay, travelTicketPaymentModel);
        // 4、获取已使用礼品卡总金额
        mTotalMoneyOfUsed = GiftCardUtil.INSTANCE.getTotalMoneyOfUsed(mCacheBean);
        // 5、获取仍需支付 = 订单总价格 - 礼品卡-钱包已抵扣总价格 - 积分已抵扣总价格
        mStillNeedToPay = mOrderTotalAmount - mTotalMoneyOfUsed - GiftCardUtil.INSTANCE.getCtripPointUsedAmount(mCacheBean);

        //全额抵扣，需要抵扣运费时
        boolean isNeedIncludeDeliveryFee = GiftCardUtil.INSTANCE.isNeedIncludeDeliveryFee(mStillNeedToPay, mCacheBean, mOrderTotalAmount);
        // When a full deduction must also cover the delivery fee, everything is computed once more
        // with isNeedRecalculate true and the model returned by step 3.
        if (isNeedIncludeDeliveryFee && !isNeedRecalculate) {
            // The nested call passes true, so it cannot recurse again; at most two passes run per
            // tap.
            calculateMoneyVariables(true, useTicketModel);
        }
    }

    /**
     * Finds the views and sets the fixed parts; the order total text is set here and replaced
     * later by the delivery-fee tip logic.
     */
    private void initViews(View rootView) {
        ctvTitle = (CtripTitleView) rootView.findViewById(R.id.payv2_ctvTitle);
        ctvTitle.setLeftButtonIconfontColor(PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_333333));
        llGiftCardItemContainer = (LinearLayout) rootView.findViewById(R.id.payv2_gift_card_item_container);
        mPaySubmintContainer = (LinearLayout) rootView.findViewById(R.id.payv2_submint_container);
        tvGiftCardTip = (TextView) rootView.findViewById(R.id.payv2_gift_card_tip_tv);
        tvWalletTip = (TextView) rootView.findViewById(R.id.payv2_wallet_tip_tv);
        mTxtNeedPay = (TextView) rootView.findViewById(R.id.payv2_gift_card_still_needpay_tv);
        ctvSubmit = (CtripTextView) rootView.findViewById(R.id.payv2_gift_card_submit_ctv);
        // Default label, overwritten by refreshGiftCardInfoView depending on whether tickets are
        // used and cover the whole amount.
        ctvSubmit.setText(R.string.confirm_to_use);
        ctvSubmit.setBackgroundResource(CodeBasedThemeHelper.getButtonBackgroundId());

        TextView tvTotalOrderAmountTitle = (TextView) rootView.findViewById(R.id.payv2_gift_card_service_amount_tv);
        tvTotalOrderAmountValue = (TextView) rootView.findViewById(R.id.payv2_gift_card_service_amount_value);
        tvTotalOrderAmountTitle.setText(getDisplayOrderAmountTitle());
        tvTotalOrderAmountValue.setText(getDisplayOrderAmount(mCacheBean));
        bubbleLayout = (BubbleLayout) rootView.findViewById(R.id.payv2_giftcard_bubble_layout);
        // The bubble points upward toward the total amount above it.
        bubbleLayout.setBubbleDirection(BubbleLayout.Companion.getTOP());
        bubbleLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout. The offset uses integer arithmetic: a 1080 px
                // window with dp2px(10) = 30 gives (540 − 30) / 5 * 4 = 102 * 4 = 408.
                bubbleLayout.setTriangleOffset((DeviceUtil.getWindowWidth() / 2 - ViewUtil.INSTANCE.dp2px(10)) / 5 * 4);
            }
        });
        bubbleText = (TextView) rootView.findViewById(R.id.payv2_giftcard_bubble_txt);
    }

    /**
     * The whole title string takes the theme text style chosen by id 2.
     */
    private SpannableString getDisplayOrderAmountTitle() {
        String displayAmountTitle = getString(R.string.pay_order_sum_prefix);
        SpannableString ss = new SpannableString(displayAmountTitle);
        ss.setSpan(new TextAppearanceSpan(getActivity(), CodeBasedThemeHelper.getStyleId(2)),
                0, displayAmountTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Shown total is the main order amount minus points, and also minus the delivery fee when
     * isMinusDeliveryCost holds. Example: 10000 − 2000 − 1000 = 7000 before formatting.
     */
    private SpannableString getDisplayOrderAmount(PaymentCacheBean cacheBean) {
        String rmb = getString(R.string.pay_rmb);
        Long orderAmount = cacheBean.orderInfoModel.mainOrderAmount.priceValue -
                GiftCardUtil.INSTANCE.getCtripPointUsedAmount(cacheBean);
        if (isMinusDeliveryCost()) {
            orderAmount = orderAmount - mCacheBean.invoiceDeliveryFee.priceValue;
        }
        String displayAmount = PayAmountUtils.INSTANCE.toDecimalString(orderAmount);
        SpannableString ss = new SpannableString(rmb + displayAmount);
        ss.setSpan(new TextAppearanceSpan(getActivity(), CodeBasedThemeHelper.getStyleId(3)),
                0, rmb.length() + displayAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Builds the old total struck through in small grey text, a space, then the total without
     * delivery fee in the themed style. Example: main 10000, points 2000, fee 1000 shows 8000
     * struck and 7000.
     */
    private SpannableString getDisplayOrderAmountWithoutDeliveryFee(PaymentCacheBean cacheBean) {
        String rmb = getString(R.string.pay_rmb);
        String orignal = PayAmountUtils.INSTANCE.toDecimalString(cacheBean.orderInfoModel.mainOrderAmount.priceValue -
                GiftCardUtil.INSTANCE.getCtripPointUsedAmount(cacheBean));
        String present = PayAmountUtils.INSTANCE.toDecimalString(cacheBean.orderInfoModel.mainOrderAmount.priceValue -
                mCacheBean.invoiceDeliveryFee.priceValue -
                GiftCardUtil.INSTANCE.getCtripPointUsedAmount(cacheBean));
        SpannableString ss = new SpannableString(rmb + orignal + " " + rmb + present);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.pay_text_12_999999),
                0, rmb.length() + orignal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Strikethrough spans only the first currency sign and amount, the same range as the grey
        // style.
        ss.setSpan(strikethroughSpan, 0, rmb.length() + orignal.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(getActivity(), CodeBasedThemeHelper.getStyleId(3)), rmb.length() + orignal.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    // 刷新礼品卡信息
    private void refreshGiftCardInfoView() {
        // Only shown tickets with a holder are redrawn; hidden ones keep no row.
        for (int i = 0; i < mCacheBean.giftCardViewPageModel.getTravelTicketList().size(); i++) {
            TravelTicketPaymentModel giftCard = mCacheBean.giftCardViewPageModel.getTravelTicketList().get(i);
            if (giftCard.mIsShouldShow) {
                GiftCardInfoViewHolder holder = null;
                switch (giftCard.getTicketType()) {
                    case X:
                        holder = vRenWoXingLayoutViewHolder;
                        break;
                    case Y:
                        holder = vRenWoYouLayoutViewHolder;
                        break;
                    case W:
                        holder = vWalletLayoutViewHolder;
                        break;
                    case NULL:
                        holder = vGenericGiftCardLayoutViewHolder;
                        break;
                    default:
                        break;
                }
                if (holder != null) {
                    updateGiftCardStatus(holder, giftCard);
                }
            } else {
                // 不需要显示
            }
        }
        // 更新tip
        refreshGiftCardTip();
        // 判断是否使用礼品卡
        if (mUseTicket) {
            // Partial deduction: shows the remaining amount, hides the delivery bubble and keeps
            // the plain confirm label.
            if (mStillNeedToPay > 0) {
                initNeedPayLayout();
                hideDeliveryFeeTipView();
                ctvSubmit.setText(R.string.confirm_to_use);
            } else {
                // Full deduction that also absorbs a delivery fee: the bubble shows the fee and
                // the total switches to the struck-through form.
                if (isMinusDeliveryCost()) {
                    if (bubbleLayout != null && bubbleText != null) {
                        bubbleLayout.setVisibility(View.VISIBLE);
                        bubbleText.setText(getString(R.string.payV2_delivery_deduction,
                                PayAmountUtils.INSTANCE.toDecimalString(mCacheBean.invoiceDeliveryFee.priceValue)));
                        tvTotalOrderAmountValue.setText(getDisplayOrderAmountWithoutDeliveryFee(mCacheBean));
                    }
                } else {
                    hideDeliveryFeeTipView();
                }
                initNeedPayLayout();
                // Label names the points used alongside the tickets; with no points it is empty
                // and the generic full-deduction label is used.
                String fullPayName = getFullPayName();
                if(TextUtils.isEmpty(fullPayName)) {
                    fullPayName = getString(R.string.payV2_confirm_to_full_deduction);//仅金额时
                }
                ctvSubmit.setText(fullPayName);
            }
            // Both ticket branches ensure the submit bar is visible; it expands only the first
            // time.
            showPaySubmitContainer();
        } else {
            // No ticket in use: delivery tip hidden, remaining amount shown and the button reads
            // as a plain confirm.
            hideDeliveryFeeTipView();
            initNeedPayLayout();
            showPaySubmitContainer();
            ctvSubmit.setText(R.string.pay_btn_confirm);
        }

    }

    // 全额抵用包含运费
    private boolean isMinusDeliveryCost() {
        // True only when nothing is left to pay, the wallet is not used, an invoice is wanted and
        // the delivery fee is above zero; the same conditions as the delivery-fee dialog in
        // checkNotNeedToPay.
        return mStillNeedToPay == 0 && !GiftCardUtil.INSTANCE.isUsedWallet()
                && mCacheBean.isNeedInvoice
                && mCacheBean.invoiceDeliveryFee.priceValue > 0;
    }

    /**
     * Returns a label naming the points when points are used, taking infoModelV2.name when present
     * and non-empty, else a default name; returns an empty string otherwise.
     */
    private String getFullPayName(){
        if (GiftCardUtil.INSTANCE.getCtripPointUsedAmount(mCacheBean) > 0){
            //使用积分
            String payName = "";
            if(mCacheBean.payTripPointInfo.infoModelV2!=null
                    && !TextUtils.isEmpty(mCacheBean.payTripPointInfo.infoModelV2.name)){
                payName = mCacheBean.payTripPointInfo.infoModelV2.name;
            } else {
                payName = getString(R.string.payV2_ctrip_point_name);
            }
            return String.format(getString(R.string.payV2_confirm_to_full_deduction1), payName);
        } else {//仅有余额、礼品卡使用
            return "";
        }
    }

    /**
     * Besides hiding the bubble it resets the total to the non-struck form; nothing happens if the
     * bubble view was not found.
     */
    private void hideDeliveryFeeTipView() {
        if (bubbleLayout != null) {
            bubbleLayout.setVisibility(View.GONE);
            tvTotalOrderAmountValue.setText(getDisplayOrderAmount(mCacheBean));
        }
    }

    /**
     * Builds a grey title followed by the currency sign and still-to-pay amount in the themed
     * style.
     */
    private void initNeedPayLayout() {
        String titleStr = getString(R.string.payV2_quick_need_pay);
        String amountStr = PayAmountUtils.INSTANCE.toDecimalString(mStillNeedToPay);
        // An empty formatted amount is shown as 0.
        if (TextUtils.isEmpty(amountStr)) {
            amountStr = "0";
        }
        String fullStr = PayResourcesUtil.INSTANCE.getString(R.string.pay_rmb) + amountStr;
        SpannableString ss = new SpannableString(titleStr + fullStr);
        ss.setSpan(new TextAppearanceSpan(getContext(), R.style.pay_text_14_999999), 0,
                titleStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(getContext(), CodeBasedThemeHelper.getStyleId(11)),
                titleStr.length(),
                (titleStr + fullStr).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTxtNeedPay.setText(ss);
    }

    /**
     * Expands only from a hidden state: it is made visible, measured for its natural height, set
     * to height 0, then animated up to the measured height; later calls see it visible and do
     * nothing.
     */
    private void showPaySubmitContainer() {
        // 处于隐藏状态时，开始高度改变的动画
        if (mPaySubmintContainer.getVisibility() != View.VISIBLE) {
            mPaySubmintContainer.setVisibility(View.VISIBLE);
            //得到原始的高度
            mPaySubmintContainer.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int height = mPaySubmintContainer.getMeasuredHeight();
            //将高度设置为0
            mPaySubmintContainer.getLayoutParams().height = 0;
            mPaySubmintContainer.startAnimation(PayAnimationUtil.INSTANCE.createExpandAnimation(mPaySubmintContainer,
                    height, 300L, 0L));
        }
    }

    /**
     * Checked icons use the theme colour chosen by id 5, unchecked ones grey; a missing icon view
     * is skipped.
     */
    private void updateCheckBoxStatus(SVGImageView svgIcon, boolean isChecked) {
        if (svgIcon == null) {
            return;
        }
        int color = PayResourcesUtil.INSTANCE.getColor(CodeBasedThemeHelper.getResId(5));
        svgIcon.setSvgPaintColor((!isChecked) ? getResources().getColor(R.color.pay_color_999999) : color);
        svgIcon.setSvgSrc(isChecked ? R.raw.payv2_icon_checkout_select_svg : R.raw.payv2_icon_checkbox_unselect_svg,
                getActivity());
    }

    // 注册监听器
    private void registerListeners() {
        // Runs once from onCreateView; only ticket types that got a row receive the shared row
        // listener.
        ctvTitle.setOnTitleClickListener(mOnTitleClickListener);
        if (vRenWoXingLayoutViewHolder != null) {
            vRenWoXingLayoutViewHolder.layout.setOnClickListener(mOnGiftInfoClickListener);
        }
        if (vRenWoYouLayoutViewHolder != null) {
            vRenWoYouLayoutViewHolder.layout.setOnClickListener(mOnGiftInfoClickListener);
        }
        if (vWalletLayoutViewHolder != null) {
            vWalletLayoutViewHolder.layout.setOnClickListener(mOnGiftInfoClickListener);

        }
        if (vGenericGiftCardLayoutViewHolder != null) {
            vGenericGiftCardLayoutViewHolder.layout.setOnClickListener(mOnGiftInfoClickListener);

        }
        ctvSubmit.setOnClickListener(mOnClickListener);
    }

    /**
     * Builds riskSubList from the cache's ticket list, then opens the risk page; on success
     * mExcuteBlockProcess passes the result to sendTicketCheckServiceSuccess.
     */
    private void blockProcessWithRiskCtrl(IExcuteBlockProcess callback) {
        riskSubList = RiskCtrlProcProxy.getGiftCardSelectListFromRoutinePay(
                mCacheBean.giftCardViewPageModel.getTravelTicketList());
        PayHalfScreenUtilKt.go2RiskPage(getFragmentManager(), mCacheBean, callback, false);
    }

    /**
     * Stores any risk result, writes still-to-pay into the cache, and submits only when tickets
     * cover the whole amount; with an amount left it changes nothing more. Password, face and risk
     * retries come back through here.
     */
    private void sendTicketCheckServiceSuccess(RiskSubtypeInfo riskSubtypeInfo) {
        // 风控成功后，数据存入缓存
        writeRiskSuccessInfoToCache(mCacheBean, riskSubList, riskSubtypeInfo);
        // 1、更新仍需支付
        mCacheBean.giftCardViewPageModel.getStillNeedToPay().priceValue = mStillNeedToPay;

        // NOTE：礼品卡全额支付，调用支付接口验证，成功后处理跳转逻辑
        //********************设置支付类型********************
        if (mTravelMoneyOfTotal > 0 && mCacheBean.giftCardViewPageModel.getStillNeedToPay().priceValue == 0) {
            // 全额支付
            initSelectPayTypeWhenFullPay();
            // 更新为积分扣减后的金额
            mCacheBean.orderSubmitPaymentModel = getOrderSubmitPaymentModel(mOrderTotalAmount, mTotalMoneyOfUsed);
            // Guarantee orders and normal orders differ only in the use type passed to the submit
            // call.
            if (mCacheBean.isGurantee) {
                sendVeryfyPayInfo(BasicUseTypeEnum.Guarantee, mCacheBean.orderSubmitPaymentModel);
            } else {
                sendVeryfyPayInfo(BasicUseTypeEnum.Pay, mCacheBean.orderSubmitPaymentModel);
            }
        } else {
            // 非全额支付
        }
    }

    /**
     * Points in use select the value 2097153, otherwise 1; processSuccess and the full-deduction
     * submit both call this before going on.
     */
    private void initSelectPayTypeWhenFullPay() {
        if (GiftCardUtil.INSTANCE.getCtripPointUsedAmount(mCacheBean) > 0) {
            // 积分组合
            mCacheBean.selectPayInfo.selectPayType = 2097153;
            mCacheBean.selectPayInfo.selectPayType = 2097153;
        }else{
            mCacheBean.selectPayInfo.selectPayType = 1;
            mCacheBean.selectPayInfo.selectPayType = 1;
        }
    }

    /**
     * Writes the partial split into the cache for the owner to finish: still-to-pay, recalculated
     * order total, ticket total and W amount. Example: total 10000 with 3000 used leaves 7000,
     * then onFinishClick(true) and the page closes.
     */
    private void partPay() {
        // 更新礼品卡仍需支付金额和礼品卡使用金额
        mCacheBean.giftCardViewPageModel.getStillNeedToPay().priceValue = mStillNeedToPay;
        // 更新为积分扣减后的金额
        mCacheBean.orderInfoModel.mainOrderAmount.priceValue = mOrderTotalAmount;
        mCacheBean.giftCardViewPageModel.setTravelMoneyOfUsedWithoutServiceFee(mTotalMoneyOfUsed);
        mCacheBean.giftCardViewPageModel.setWalletMoneyOfUsedWithoutServiceFee(
                GiftCardUtil.INSTANCE.getWalletMoneyOfUsed());
        if (callback != null) {
            callback.onFinishClick(true);
        }
        dismissSelf();
    }

    /**
     * Does nothing unless the list is non-empty and both cache bean and result are present. Each
     * entry takes the result's pass flag and entered code and is stored under its risk_PayType, so
     * a later entry with the same type replaces the earlier one.
     */
    private void writeRiskSuccessInfoToCache(PaymentCacheBean cacheBean, List<RiskSubtypeInfo> riskSubList,
                                             RiskSubtypeInfo riskSubtypeInfo) {
        if (riskSubList != null && riskSubList.size() > 0 && cacheBean != null && riskSubtypeInfo != null) {
            if (cacheBean.riskCtrlInfo == null) {
                cacheBean.riskCtrlInfo = new RiskControlInfo();
            }
            if (cacheBean.riskCtrlInfo.riskTypeInfoMap == null) {
                cacheBean.riskCtrlInfo.riskTypeInfoMap = new HashMap<>();
            }
            // 目前暂实现礼品卡的存储，如果需要增加卡密等的存储，需要改这里
            for (RiskSubtypeInfo sub : riskSubList) {
                sub.riskCtrlPassed = riskSubtypeInfo.riskCtrlPassed;
                sub.verifyCodeFromInput = riskSubtypeInfo.verifyCodeFromInput;
                cacheBean.riskCtrlInfo.riskTypeInfoMap.put(sub.risk_PayType, sub);
            }
        }
    }

    /**
     * One-shot flag: set by the no-dispatch confirmation and reset by the next
     * getOrderSubmitPaymentModel call.
     */
    @Deprecated
    private boolean noDispatch = false;

    /**
     * tip
     */
    private void refreshGiftCardTip() {
        // Gift card tip is shown only when an X or Y row exists; wallet tip only when tickets are
        // used but an amount is still left, with {0} replaced by the used total.
        String txt_info_giftcard = getShowTipTitle(mCacheBean.getStringFromTextList("31000101-Ticket-Instruction"));
        String txt_tip = mCacheBean.getTextFromTips("10");
        setPriceTip(tvGiftCardTip, txt_info_giftcard + txt_tip, mHaveTicketExceptWallet);
        String txt_info_wallet = getShowTipTitle(mCacheBean.getStringFromTextList("31000101-Wallet-Instruction"));
        String txt_tip_wallet = mCacheBean.getTextFromTips("11") + mCacheBean.getTextFromTips("12");
        txt_tip_wallet = txt_tip_wallet.replace("{0}", PayAmountUtils.INSTANCE.toDecimalString(mTotalMoneyOfUsed));
        setPriceTip(tvWalletTip, txt_info_wallet + txt_tip_wallet, GiftCardUtil.INSTANCE.isUseTicket(mCacheBean) && mStillNeedToPay > 0);
    }

    /**
     * 设置礼品卡tip
     *
     * @param txtView    显示tip的控件
     * @param text       html格式的tip文案
     * @param shouldShow 是否显示
     */
    private void setPriceTip(TextView txtView, String text, boolean shouldShow) {
        // Text is parsed as HTML; null or empty text gives an empty view that is still made
        // visible.
        if (shouldShow) {
            StringBuilder sb = new StringBuilder();
            if (!StringUtil.emptyOrNull(text)) {
                sb.append(text);
            }
            txtView.setText(Html.fromHtml(sb.toString()));
            txtView.setVisibility(View.VISIBLE);
        } else {
            txtView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the title in bold tags and a line break so the tip body starts on the next line.
     */
    private String getShowTipTitle(String title) {
        return "<font><b>" + title + "</b></font>" + "<br>";
    }

    // 验证支付信息
    private void sendVeryfyPayInfo(BasicUseTypeEnum type, PayOrderSubmitModel mOrderSubmitPaymentModel) {
        // The type argument is not passed on; the response arrives in
        // mVeryfyPayInfoServerInterface.
        PaySubmitHttp.INSTANCE.sendSubmit(
                mCacheBean,
                mOrderSubmitPaymentModel,
                mVeryfyPayInfoServerInterface,
                getActivity(),
                false,
                false);
    }

    /**
     * 验证支付信息回调
     */
    private PayHttpCallback<SubmitPaymentResponse> mVeryfyPayInfoServerInterface =
            new PayHttpCallback<SubmitPaymentResponse>() {
                // Failure handling is delegated to the activity's pay worker only when the host is
                // a pay base activity; this fragment is passed as the fail handler, so the worker
                // can call back into startPayFailProcssWithErrorCode, and the same callback is
                // reused for any resubmit.
                @Override
                public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> ctHttpResponseCTHTTPError) {
                    String msg = "";
                    // The message stays empty unless the error, its exception and that exception's
                    // message are all present.
                    if (ctHttpResponseCTHTTPError != null && ctHttpResponseCTHTTPError.exception != null && ctHttpResponseCTHTTPError.exception.getMessage() != null) {
                        msg = ctHttpResponseCTHTTPError.exception.getMessage();
                    }
                    CtripBaseActivity activity = (CtripBaseActivity) getActivity();
                    if (activity != null && activity instanceof CtripPayBaseActivity) {
                        PayTransationWorker payWorker = ((CtripPayBaseActivity) activity).getCtripPayTransaction().getPayWorker();
                        payWorker.processSubmitFail(
                                        mCacheBean.errorCode,
                                        msg,
                                        GiftCardFragment.this,
                                        mCacheBean.orderInfoModel.payOrderCommModel.getOrderId(),
                                        mCacheBean.orderSubmitPaymentModel,
                                        mCacheBean.notifyOptType,
                                        mCacheBean.rcErrorType,
                                        mVeryfyPayInfoServerInterface);
                    }
                }

                // Fingerprint payments report success at once; responses whose head code asks for
                // it show a success toast first and report from its callback; everything else,
                // including a null response, reports at once.
                @Override
                public void onSucceed(SubmitPaymentResponse response) {
                    //支付验证成功
                    if(mCacheBean.payUserVerifyInfoModel.getGiftCardUserVerifyModel().isUseFingerPay()){
                        processSuccess();
                    } else if(response!=null && PayBusinessUtil.Companion.isSubmitPayShowSuccessPayDialog(response.head.getCode())){
                        PayCustomDialogUtil.INSTANCE.showPaymentSuccessToast(getFragmentManager(),
                                PayResourcesUtil.INSTANCE.getString(R.string.pay_success_toast_text),
                                new CtripDialogHandleEvent() {
                                    @Override
                                    public void callBack() {
                                        processSuccess();
                                    }
                                }, "");
                    } else {
                        processSuccess();
                    }
                }
            };

    /**
     * View references for one ticket row, filled in initGiftCardItemLayout and reused on every
     * refresh.
     */
    private class GiftCardInfoViewHolder {
        View layout;
        SVGImageView svgIcon;
        TextView line1; // 文案
        TextView line2; // 可用余额 或 不可用文案
        TextView right; // 扣款或 不可用原因
        View bottomLine;
    }

    /**
     * One holder per ticket type; a field stays null when no shown ticket of that type exists, and
     * every user checks for null.
     */
    private GiftCardInfoViewHolder vRenWoXingLayoutViewHolder;
    private GiftCardInfoViewHolder vRenWoYouLayoutViewHolder;
    private GiftCardInfoViewHolder vWalletLayoutViewHolder;
    @Deprecated
    private GiftCardInfoViewHolder vGenericGiftCardLayoutViewHolder; // 某种定制化类型的礼品卡可以用这个

    /**
     * A selected ticket also logs a pay-type click with its brand ID on every refresh, then the
     * checkbox and text styles are updated.
     */
    private void updateGiftCardStatus(GiftCardInfoViewHolder giftCardInfoViewHolder,
            TravelTicketPaymentModel travelTicketPaymentModel) {
        if (travelTicketPaymentModel.mIsSelected) {
            OrdinaryPayUtil.INSTANCE.onClickPayType(travelTicketPaymentModel.mPayWayViewModel.brandID,
                (HashMap) PayLogUtil.getTraceExt(mCacheBean.orderInfoModel.payOrderCommModel));
        }
        updateCheckBoxStatus(giftCardInfoViewHolder.svgIcon, travelTicketPaymentModel.mIsSelected);
        setGiftCardStyle(giftCardInfoViewHolder, travelTicketPaymentModel);
    }

    /**
     * Row text has three states: available shows used amount and full balance, service error shows
     * only an error text, anything else shows unavailable with the balance. Rows that cannot be
     * chosen are dimmed and their checkbox forced unchecked after updateGiftCardStatus set it.
     */
    private void setGiftCardStyle(GiftCardInfoViewHolder giftCardInfoViewHolder,
                                  TravelTicketPaymentModel travelTicketPaymentModel) {
        if (null == giftCardInfoViewHolder || getActivity() == null) {
            return;
        }
        ViewGroup holderLayout = (ViewGroup) giftCardInfoViewHolder.layout;
        String line1 = getPaymentTitle(travelTicketPaymentModel);
        String line2;
        String right;
        if (travelTicketPaymentModel.mIsAvailable) {
            // A used amount that formats as the currency sign plus 0.00 is shown as unused instead
            // of as an amount.
            if(PayAmountUtils.INSTANCE.toDecimalStringWithRMB(travelTicketPaymentModel.getUsePaymentPrice().priceValue).
                    equals(PayResourcesUtil.INSTANCE.getString(R.string.pay_rmb) + "0.00")) {
                right = "未使用";
            } else {
                right = PayAmountUtils.INSTANCE.toDecimalStringWithRMBInGiftCrad(travelTicketPaymentModel.getUsePaymentPrice().priceValue);
            }
            line2 = getString(R.string.trip_all_balance) + PayAmountUtils.INSTANCE.toDecimalStringWithRMB(
                            travelTicketPaymentModel.mOriginAmount.priceValue);
        } else if (travelTicketPaymentModel.mIsServiceError) {
            right = getString(R.string.pay_wallet_service_error);
            line2 = "";
        } else {
            right = getString(R.string.pay_this_order_unavailable);
            line2 = getString(R.string.trip_all_balance) + PayAmountUtils.INSTANCE.toDecimalStringWithRMB(
                            travelTicketPaymentModel.mOriginAmount.priceValue);
        }

        // Normal styles need the ticket to be both available and selectable; the right-hand text
        // is darker when selected.
        if (travelTicketPaymentModel.mIsAvailable && travelTicketPaymentModel.mIsSelectable) {
            giftCardInfoViewHolder.line1.setTextAppearance(getContext(), R.style.pay_text_16_333333);
            giftCardInfoViewHolder.line2.setTextAppearance(getContext(), R.style.pay_text_12_999999);
            giftCardInfoViewHolder.right.setTextAppearance(getContext(), travelTicketPaymentModel.mIsSelected ? R.style.pay_text_14_333333 : R.style.payV2_text_14_666666);
        } else {
            giftCardInfoViewHolder.line1.setTextAppearance(getContext(), R.style.pay_text_16_333333_80);
            giftCardInfoViewHolder.line2.setTextAppearance(getContext(), R.style.pay_text_12_999999_80);
            giftCardInfoViewHolder.right.setTextAppearance(getContext(), R.style.pay_text_14_474747_80);
            updateCheckBoxStatus(giftCardInfoViewHolder.svgIcon, false);
        }

        giftCardInfoViewHolder.line1.setText(line1);
        if (!TextUtils.isEmpty(line2)) {
            giftCardInfoViewHolder.line2.setVisibility(View.VISIBLE);
            giftCardInfoViewHolder.line2.setText(line2);
        } else {
            giftCardInfoViewHolder.line2.setVisibility(View.GONE);
        }
        giftCardInfoViewHolder.right.setText(right);
        // 设置是否允许点击
        holderLayout.setEnabled(travelTicketPaymentModel.mIsSelectable);
    }

    /**
     * X and Y tickets get a prefix before the name; every other type shows its bare name.
     */
    private String getPaymentTitle(TravelTicketPaymentModel paymentModel) {
        String displayText;
        switch (paymentModel.getTicketType()) {
            case X:
            case Y:
                displayText = getString(R.string.pay_gift_card_front) + paymentModel.getName();
                break;
            case W:
            case NULL:
            default:
                displayText = paymentModel.getName();
                break;
        }
        return displayText;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returning false lets the back press close the page; true means a dialog was shown instead.
     * Nothing changed and no full-pay model: the snapshot and fingerprint state are put back and
     * back proceeds.
     */
    @Override
    public boolean consumeKeyBackEvent() {
        if (mOriginalTicketList == null || mCacheBean == null) {
            return false;
        } else {
            if (isEqualTwoTravelList(mOriginalTicketList, mCacheBean.giftCardViewPageModel.getTravelTicketList())
                    && walletFullPayViewModel == null) {
                // 通知不改变金额
                mCacheBean.giftCardViewPageModel.setTravelTicketList(mOriginalTicketList);
                // 通知不变动指纹信息
                if (mOriginUseFinger) {
                    FingerInfoControl.setFingerPayInfo(mCacheBean.payUserVerifyInfoModel, null);
                } else {
                    FingerInfoControl.INSTANCE.cleanFingerPayInfo(mCacheBean.payUserVerifyInfoModel);
                }
                return false;
            } else {
                // 礼品卡金额改变，提醒用户
                if (mUseTicket) {
                    // Tickets still in use: the first handler discards edits through the negative
                    // path and closes, the second keeps them through the positive path, which does
                    // nothing.
                    AlertUtils.showExcute(getActivity(), getString(R.string.pay_input_pay_password_to_confirm_update),
                            getString(R.string.pay_discard_change),
                            getString(R.string.pay_btn_confirm), new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    onNegtiveBtnClick(DIALOG_TAG_USED_TICKET_AMOUNT_CHANGED);
                                }
                            }, new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    onPositiveBtnClick(DIALOG_TAG_USED_TICKET_AMOUNT_CHANGED);

                                }
                            }, false, "");
                } else {
                    // No ticket in use: the first handler clears all deductions and closes, the
                    // second does nothing.
                    AlertUtils.showExcute(getActivity(), "确认不使用携程钱包的金额",
                            "不使用", "再想想",
                            new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    onPositiveBtnClick(DIALOG_TAG_USED_TICKET_AMOUNT_CHANGED_TO_ZERO);
                                }
                            }, new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    onNegtiveBtnClick(DIALOG_TAG_USED_TICKET_AMOUNT_CHANGED_TO_ZERO);
                                }
                            }, false, "");
                }
            }
            return true;
        }
    }

    /**
     * Switches on mCacheBean.errorCode rather than the parameter, which is used only as the token
     * text for code 42. Returning true means handled here; code 17 starts the risk flow yet
     * returns false, and unlisted codes return false.
     */
    @Override
    public boolean startPayFailProcssWithErrorCode(int errorCode, String returnResultTitle) {
        switch (mCacheBean.errorCode) {
            // Asks the owner to reload, then closes this page.
            case 5:
                if (null != callback){
                    callback.reloadPage();
                }
                dismissSelf();
                break;
            case 17:
                blockProcessWithRiskCtrl(mExcuteBlockProcess);
                return false;
            case 16:
                blockProcessWithRiskCtrl(mExcuteBlockProcess);
                break;
            case 66:
                // Risk page opened with the activity, unlike the fragment manager used for codes
                // 16 and 17.
                PayHalfScreenUtilKt.go2RiskPage(getActivity(), mCacheBean, mExcuteBlockProcess);
                break;
            case 55:
                // Password check with the order's pay token; the result arrives in
                // verifyPasswordCallback.
                PayBusinessUtil.Companion.verifyPassWord(getActivity(),
                        "", "",
                        true, true,
                        "ctrip_pay_prepay_pwdcheck",
                        mCacheBean.orderInfoModel.payOrderCommModel.getPayToken(),
                        verifyPasswordCallback,
                        mCacheBean.orderInfoModel.payOrderCommModel, "");
                break;
            case 41:
                // This fragment is the face view, so faceAuthSuccess or faceAuthFailedOrCancel
                // receive the outcome.
                PayFaceAuthFragment faceFragment = PayFaceAuthFragment.Companion.newInstance(
                        mCacheBean.orderInfoModel.payOrderCommModel.getPayToken(),
                        LogTraceUtil.getLogTraceViewModel(mCacheBean), this);
                // 512: 银行卡支付
                if(PaymentType.containPayType(mCacheBean.selectPayInfo.selectPayType, 512) && faceFragment!=null && mCacheBean!=null && mCacheBean.stageInfoModel != null){
                    faceFragment.setRealSource(mCacheBean.stageInfoModel.realSource);
                }
                // Shown as a half-screen fragment even when the real source was not set.
                PayHalfScreenUtilKt.go2HalfFragment(getFragmentManager(), faceFragment);
                break;
            case 42:
                // Treated as a failed face check: the error dialog is shown, not reset.
                faceAuthFailedOrCancel(false, String.valueOf(errorCode));
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Only resultCode 1 counts as success, missing keys default to 2; on success the request ID
     * and token are stored and the full deduction is rebuilt and submitted, otherwise the payment
     * is cancelled and stored password data cleared.
     */
    private ICtripPayVerifyResultCallback verifyPasswordCallback = new ICtripPayVerifyResultCallback() {
        @Override
        public void onVerifyResult(JSONObject result) {
            if (null != result && result.optInt("resultCode", 2) == 1) {
                PasswordAuthDataModel passwordAuthDataModel = new PasswordAuthDataModel();
                passwordAuthDataModel.requestId = result.optString("requestID", "");
                passwordAuthDataModel.token = result.optString("token", "");
                mCacheBean.passwordAuthInfo = passwordAuthDataModel;
                sendTicketCheckServiceSuccess(null);
            } else {
                PayCardUtil.INSTANCE.cancelPay(mCacheBean, getActivity());
                mCacheBean.passwordAuthInfo = null;
            }
        }
    };


    /**
     * Resubmits the existing orderSubmitPaymentModel with the face token set, without rebuilding
     * it.
     */
    @Override
    public void faceAuthSuccess(String faceToken) {
        mCacheBean.riskVerifyViewModel.setFaceToken(faceToken);
        sendVeryfyPayInfo(mCacheBean.isGurantee ? BasicUseTypeEnum.Guarantee : BasicUseTypeEnum.Pay, mCacheBean.orderSubmitPaymentModel);
    }

    /**
     * The token is always cleared; when not a reset, an error dialog is shown whose confirm
     * removes all half-screen fragments.
     */
    @Override
    public void faceAuthFailedOrCancel(boolean reset, String token) {
        mCacheBean.riskVerifyViewModel.setFaceToken("");
        if (!reset) {
            AlertUtils.showErrorInfo(getActivity(), mCacheBean.getStringFromTextList("31003601-FaceVerification-Fail"), PayResourcesUtil.INSTANCE.getString(R.string.pay_yes_i_konw), "", new CtripDialogHandleEvent() {

                @Override
                public void callBack() {
                    PayHalfScreenUtilKt.removeHalfScreenAllFragment(getFragmentManager());
                }
            });
        }
    }

    /**
     * No custom dialog view is supplied for any tag.
     */
    @Override
    public View getCustomerView(String tag) {
        return null;
    }

    /**
     * Title back taps are only logged here; closing is left to the title view and back-key
     * handling.
     */
    private CtripTitleView.SimpleTitleClickListener mOnTitleClickListener =
            new CtripTitleView.SimpleTitleClickListener() {
                @Override
                public void onLogoClick(View v) {
                    PayLogUtil.logAction("c_pay_wallet_back",
                            mCacheBean.orderInfoModel.payOrderCommModel.getOrderId(),
                            mCacheBean.orderInfoModel.payOrderCommModel.getRequestId(),
                            mCacheBean.busType + "");
                }
            };

    /**
     * Builds the full-deduction request. Example: 5000 used with 2000 from W gives 3000 of ticket
     * money and 2000 of wallet money, both flags true. Card and third-party pay are set off, and
     * adapter bits are OR-ed in: 1 for card risk, 0x04 always, 0x10 with fingerprint and any
     * stored value used.
     */
    public PayOrderSubmitModel getOrderSubmitPaymentModel(long totalAmount, long usedMoneyOfTravel) {
        // 提交礼品卡支付
        PayOrderSubmitModel payOrderSubmitModel = new PayOrderSubmitModel();
        //基础数据
        payOrderSubmitModel.orderInfoModel = mCacheBean.orderInfoModel.clone();
        // Amount override is applied to the copy returned by clone(), guarded against a null copy
        // or amount.
        payOrderSubmitModel.orderID = mCacheBean.orderInfoModel.payOrderCommModel.getOrderId();
        payOrderSubmitModel.businessTypeEnum = mCacheBean.busType;
        if (payOrderSubmitModel.orderInfoModel != null && payOrderSubmitModel.orderInfoModel.mainOrderAmount != null) {
            payOrderSubmitModel.orderInfoModel.mainOrderAmount.priceValue = totalAmount;
        }
        // Points add bit 0x100 to payEType; the points amount is filled only when infoModelV2
        // exists.
        if (PayUtil.isUsedTripPoint(mCacheBean)) {
            // 积分支付
            payOrderSubmitModel.payEType |= 0x100;
            if (mCacheBean.payTripPointInfo != null && mCacheBean.payTripPointInfo.infoModelV2 != null) {
                payOrderSubmitModel.tripPointAmount = new PriceType(
                        PayAmountUtils.INSTANCE.formatY2F(mCacheBean.payTripPointInfo.infoModelV2.deductionAmount));
            }
        }
        // Ticket money is what remains of the used total after the W share.
        int walletAmount = (int) GiftCardUtil.INSTANCE.getWalletMoneyOfUsed();
        long travelAmount = usedMoneyOfTravel - walletAmount;
        if (travelAmount > 0) {
            payOrderSubmitModel.isUseTravelMoney = true;
        }
        if (walletAmount > 0){
            payOrderSubmitModel.isUseWallet = true;
        }
        payOrderSubmitModel.isUseCreditCard = false;
        payOrderSubmitModel.isUseThirdPay = false;
        payOrderSubmitModel.travelMoneyOfUsed.priceValue = travelAmount;
        payOrderSubmitModel.walletMoneyOfUsed.priceValue = walletAmount;
        //礼品卡密码、不需要快递
        payOrderSubmitModel.travelMoneyOfPassword = tmpPwd;
        // Consumes the one-shot flag so only this submit is marked as needing no delivery.
        if (noDispatch) {
            noDispatch = false;
            // 不需要配送
            payOrderSubmitModel.isNotNeedDelivery = true;
        }
        payOrderSubmitModel.travelMoneyOfPaymentWayID = mCacheBean.travelMoneyOfPaymentWayID;
        if (mCacheBean.isNeedCardRisk) {
            payOrderSubmitModel.opAdapterBitMap = payOrderSubmitModel.opAdapterBitMap | 1;
        }
        payOrderSubmitModel.opAdapterBitMap = payOrderSubmitModel.opAdapterBitMap | 0x04;

        if (mCacheBean.payUserVerifyInfoModel.getGiftCardUserVerifyModel().isUseFingerPay() && (payOrderSubmitModel.isUseWallet || payOrderSubmitModel.isUseTravelMoney)) {
            payOrderSubmitModel.opAdapterBitMap = payOrderSubmitModel.opAdapterBitMap | 0x10;
        }

        return payOrderSubmitModel;
    }


    /**
     * The owner hears onDestroy with the saved pay type before the fragment is removed.
     */
    @Override
    public void dismissSelf() {
        if (callback != null) {
            callback.onDestroy(oldSelectPayType);
        }
        CtripFragmentExchangeController.removeFragment(getFragmentManager(), this);
    }

    /**
     * onFinishClick(true) comes from partPay; false when all deductions were cleared.
     */
    public interface OnFinishClickListener {
        void onFinishClick(boolean isPartPay);

        void reloadPage();

        void onDestroy(int oldPayType);//关闭
        void paymentSuccess();//支付成功
    }

    /**
     * Drops the full-pay model when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != walletFullPayViewModel) {
            walletFullPayViewModel = null;
        }
    }

    /**
     * Risk page result: success resubmits with the risk info so it is written to the cache;
     * backing out clears the cache's seqId.
     */
    private IExcuteBlockProcess mExcuteBlockProcess = new IExcuteBlockProcess() {
        @Override
        public void excuteBlockProcess(RiskSubtypeInfo putCardInfoDataModel) {
            sendTicketCheckServiceSuccess(putCardInfoDataModel);
        }

        @Override
        public void backFromRiskCtrl() {
            mCacheBean.seqId = "";
        }
    };
}
