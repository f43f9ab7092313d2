/*
 * Shows the page for an order with no payment way to offer: a title bar, an optional online-help
 * button and a payment notice banner. onCreateView builds the view model from extra data when
 * newInstance supplied none. It then wires the views and sends the payment notice request, whose
 * success callback shows the notice's first line and drops the banner in. For unified orders the
 * help URL comes from the order-extend request sent in onActivityCreated: its parser callback
 * stores the URL, its success callback adds the button, and a failed request is retried once. Back
 * press leaves payment or reports a cancel.
 */
package ctrip.android.pay.view;

import android.animation.Animator;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.R;
import ctrip.android.pay.business.h5.PayJumpUtil;
import ctrip.android.pay.business.initpay.model.OrderExtend;
import ctrip.android.pay.foundation.activity.IOnKeyBackEvent;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.server.service.PaymentNoticeResponse;
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.pay.foundation.util.ViewUtil;
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.android.pay.http.model.QueryOrderExtendResponse;
import ctrip.android.pay.http.service.PayGetOrderExtendHttp;
import ctrip.android.pay.sender.sotp.PaymentSOTPClient;
import ctrip.android.pay.view.listener.PayOrderExtendParserCallback;
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity;
import ctrip.android.pay.view.viewmodel.NoPayWayViewModel;
import ctrip.common.view.CtripServiceFragment;
import ctrip.common.view.dialog.CtripCustomerFragmentCallBack;
import ctrip.business.comm.SOTPClient;
import ctrip.business.pay.bus.initpay.ICtripPayCallBack;
import ctrip.foundation.util.StringUtil;

/**
 * Also acts as the key-back handler and as the source of custom dialog views, chosen by tag in
 * getCustomerView.
 */
public class NoPayTypeFragment extends CtripServiceFragment implements IOnKeyBackEvent, CtripCustomerFragmentCallBack {
    public static final String FRAGMENT_TAG = "NoPayTypeFragment";
    private static final String PAY_SESSION_GET_PAYMENT_NOTICE = "PAY_SESSION_GET_PAYMENT_NOTICE";
    private static final String TAG_CUSTOM_VIEW_PAYMENT_NOTICE = "TAG_CUSTOM_VIEW_PAYMENT_NOTICE";
    private static final String TAG_TITLE_RIGHT_BUTTON_PHONE = "TAG_TITLE_RIGHT_BUTTON_PHONE";

    private CtripTitleView mTitleView = null;
    /**
     * Set by the layout listener after the notice is measured and cleared when the request fails;
     * the banner opens the dialog only while it is true.
     */
    private boolean isShowPaymentNoticeDialog;// 点击的时候 是否弹出
    private ViewGroup includePaymentNoticeViewGroup = null;
    private TextView tvPaymentNoticeContent = null;
    private ImageView ivPaymentNoticeArrow = null;
    /**
     * Either passed in by newInstance or rebuilt from mExtraData in initViewModel; it stays null
     * when neither exists, which is why initView checks it.
     */
    private NoPayWayViewModel mViewModel = null;
    /** 获取优惠信息 */
    private PaySOTPCallback mGetPaymentNoticeInterface = new PaySOTPCallback<PaymentNoticeResponse>(){

        @Override
        public void onFailed(SOTPClient.SOTPError error) {
            // The banner is never shown on failure, so its click must not open the dialog.
            isShowPaymentNoticeDialog = false;
        }

        @Override
        public void onSucceed(final PaymentNoticeResponse response) {
            // Reads the notice text from the view model, not from the response; an empty notice
            // leaves the banner as laid out.
            if (!TextUtils.isEmpty(mViewModel.paymentNotice)) {
                // The banner shows only the first line: for "A\nB" the text becomes "A", and a
                // newline alone marks the notice as having more to show.
                final boolean isContainN = mViewModel.paymentNotice.contains("\n");
                if (isContainN) {
                    tvPaymentNoticeContent.setText(mViewModel.paymentNotice.substring(0, mViewModel.paymentNotice.indexOf("\n")));
                } else {
                    tvPaymentNoticeContent.setText(mViewModel.paymentNotice);
                }
                // 监听布局变化
                ViewTreeObserver vto1 = tvPaymentNoticeContent.getViewTreeObserver();
                // Width is known only after layout, so the overflow test runs in a global layout
                // listener; it runs again on later layout passes, re-evaluating the flag each
                // time.
                vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        double contentShowWidth = tvPaymentNoticeContent.getWidth();
                        // Measures the whole notice, all lines joined, so a 300px-wide notice in a
                        // 200px-wide view counts as cut off.
                        double contentWidth = tvPaymentNoticeContent.getPaint().measureText(mViewModel.paymentNotice);   //用TextView 中的字体来measure
                        // Arrow and dialog go together: either the text is cut off or there are
                        // extra lines.
                        if ((contentWidth > contentShowWidth) || isContainN) {
                            isShowPaymentNoticeDialog = true;
                            ivPaymentNoticeArrow.setVisibility(View.VISIBLE);
                        } else {
                            isShowPaymentNoticeDialog = false;
                            // INVISIBLE keeps the arrow's space in the layout, unlike GONE.
                            ivPaymentNoticeArrow.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                includePaymentNoticeViewGroup.setVisibility(View.VISIBLE);
                // The group is made visible first so the drop from 0 to 26dp is seen.
                Animator mCreditCardNoticeDropAnim = PayTypeFragmentUtil.createNoticeDropAnim(includePaymentNoticeViewGroup, 0, ViewUtil.INSTANCE.dp2px(26.0f));
                mCreditCardNoticeDropAnim.start();
            }
        }
    };

    /** 获取订单扩展层*/
    private PayOrderExtendParserCallback orderExtendParserCallback = new PayOrderExtendParserCallback() {
        @Override
        public void parseOrderExtend(String orderExtend) {
            // Null or empty strings, and parses that give null, leave onlineHelpURL unchanged.
            if (TextUtils.isEmpty(orderExtend))
                return;
            OrderExtend extendModel = JSON.parseObject(orderExtend, OrderExtend.class);
            if (extendModel == null) {
                return;
            }
            // Only the help URL is taken from the parsed order extend.
            mViewModel.onlineHelpURL = extendModel.onlineHelpURL;
        }
    };
    /**
     * Limits the order-extend request to one retry; it is never reset.
     */
    private boolean isRetried = false;
    private PayHttpCallback<QueryOrderExtendResponse> orderExtendSuccessCallbcak = new PayHttpCallback<QueryOrderExtendResponse>(){

        @Override
        public void onSucceed(QueryOrderExtendResponse response) {
            // setTitleRightButton does nothing if the parser left onlineHelpURL empty.
            setTitleRightButton();
        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
            // Example: the first failure resends with the same callbacks and sets the flag; a
            // second failure returns here, so one onActivityCreated leads to at most two requests.
            if (isRetried) {
                return;
            }
            PayGetOrderExtendHttp.INSTANCE.sendGetOrderExtendRequest(mViewModel.payOrderCommModel, orderExtendSuccessCallbcak, orderExtendParserCallback);
            isRetried = true;
        }
    };

    /**
     * Passing the view model directly skips the bundle path in initViewModel.
     */
    public static NoPayTypeFragment newInstance(NoPayWayViewModel viewModel){
        NoPayTypeFragment fragment = new NoPayTypeFragment();
        fragment.mViewModel = viewModel;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.payv2_no_pay_type_layout, null);
        // The view model must exist before initView, which reads it for the title and the notice
        // request.
        initViewModel();
        initView(rootView);
        return rootView;
    }

    private void initViewModel() {
        // Rebuilds only when newInstance gave none; without mExtraData the model stays null and
        // the page shows with no help button, notice or order-extend request.
        if (mViewModel == null) {
            Bundle bundle = mExtraData;
            if (bundle == null)
                return;
            mViewModel = new NoPayWayViewModel();
            mViewModel.requestId = bundle.getString("REQUEST_ID");
            mViewModel.buzTypeEnum = bundle.getInt("BUZ_TYPE");
            mViewModel.orderId = bundle.getLong("ORDER_ID");
            mViewModel.orderDesc = bundle.getString("ORDER_DESC");
            mViewModel.isUnified = bundle.getBoolean("isUnified");
            mViewModel.onlineHelpURL = bundle.getString("onlineHelpURL");
            mViewModel.payOrderCommModel = (PayOrderCommModel) bundle.getSerializable("payOrderCommModel");
        }

    }

    /**
     * Adds the help icon only when a help URL is known; each call creates a new icon view.
     */
    private void setTitleRightButton(){
        if (mViewModel != null && !TextUtils.isEmpty(mViewModel.onlineHelpURL)) {
            IconFontView mButtonIconFontView = new IconFontView(this.getContext());
            mButtonIconFontView.setText("\ue01f");
            mButtonIconFontView.setTextColor(PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_333333));
            mButtonIconFontView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            mButtonIconFontView.setVisibility(View.VISIBLE);
            mTitleView.setTitleBtnView(mButtonIconFontView, 24f, 24f);
            mTitleView.setTitleButtonEnable(true);
            // Layout params are read after setTitleBtnView places the icon and are cast to
            // RelativeLayout params, so the 15dp right margin relies on the icon sitting in a
            // RelativeLayout.
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mButtonIconFontView.getLayoutParams();

            layoutParams.rightMargin = ViewUtil.INSTANCE.dp2px(15);
        }
    }

    private void initView(View rootView) {
        // 设置标题
        mTitleView = (CtripTitleView) rootView.findViewById(R.id.payv2_creditcard_title);
        mTitleView.setLeftButtonIconfontColor(PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_333333));
        // Non-unified orders already carry the help URL; unified ones get it later from the
        // order-extend request.
        if (mViewModel != null && !mViewModel.isUnified) {
            setTitleRightButton();
        }
        mTitleView.setOnTitleClickListener(new CtripTitleView.SimpleTitleClickListener(){
            @Override
            public void onLogoClick(View view) {
                // Only logs the tap on the left logo button.
                PayUbtLogUtil.INSTANCE.payLogTrace("c_pay_payway_back", mViewModel.orderId + "",
                        mViewModel.requestId, mViewModel.buzTypeEnum + "", "", "", "");
            }

            @Override
            public void onButtonClick(View view) {
                // Logging happens before the URL check, so taps are logged even with no URL to
                // open.
                PayLogUtil.logAction("c_pay_service_bustype",mViewModel.orderId,
                        mViewModel.requestId, mViewModel.buzTypeEnum + "");
                PayLogUtil.paylogTrace("o_pay_online_help_url","url" + mViewModel.onlineHelpURL);
                if (!StringUtil.emptyOrNull(mViewModel.onlineHelpURL))
                    PayJumpUtil.openUrl(getActivity(), mViewModel.onlineHelpURL, "");
            }
        });
        // Hotel orders flagged as guarantee get the guarantee title instead of the layout's
        // default.
        if(mViewModel != null && PayUtil.isBU_Hotel(mViewModel.buzTypeEnum) && mViewModel.isGurantee) {
            mTitleView.setTitleText(R.string.pay_guarantee_type);
        }

        includePaymentNoticeViewGroup = (ViewGroup)rootView.findViewById(R.id.payv2_includeNoTypePaymentNotice);
        tvPaymentNoticeContent = (TextView)includePaymentNoticeViewGroup.findViewById(R.id.payv2_tvPaymentNoticeContent);
        ivPaymentNoticeArrow = (ImageView)includePaymentNoticeViewGroup.findViewById(R.id.payv2_ivPaymentNoticeArrow);
        // Clicks are ignored until the layout listener has found the notice cut off or multi-line.
        includePaymentNoticeViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowPaymentNoticeDialog) {
                    // The dialog asks this fragment for its content through getCustomerView with
                    // the same tag.
                    PayTypeFragmentUtil.showCustomerDialogWithDiffTag(TAG_CUSTOM_VIEW_PAYMENT_NOTICE, getFragmentManager(), NoPayTypeFragment.this, getActivity());
                }
            }
        });

        //调用"获取优惠信息"接口
        if(mViewModel != null) {
            // Sent from each onCreateView, after the notice views are found, because the success
            // callback writes to them.
            PaymentSOTPClient.INSTANCE.sendGetPaymentNoticeInfo(null, mGetPaymentNoticeInterface, mViewModel);
        }
    }

    @Override
    public boolean consumeKeyBackEvent() {
        CtripBaseActivity activity =  (CtripBaseActivity) getActivity();
        // With no attached activity the key is not consumed.
        if (activity == null)
            return false;
        // Inside the pay activity, leavePay(0) handles leaving; otherwise the registered pay
        // callback gets a cancel with code 0, the page closes and the callback is removed from the
        // global controller.
        if(activity instanceof CtripPayBaseActivity){
            ((CtripPayBaseActivity)activity).leavePay(0);
        }
        else{
            ICtripPayCallBack callBack = (ICtripPayCallBack)(GlobalDataController.getPayController(ICtripPayCallBack.class.getName()));
            if(callBack!=null){
                callBack.ctripPayCancel(null, 0);
            }
            activity.finishCurrentActivity();
            GlobalDataController.removePayController(ICtripPayCallBack.class.getName());
        }
        // Reports the key as consumed in both branches.
        return true;
    }

    @Override
    public View getCustomerView(String TAG){
        View v=null;
        // Only the payment-notice tag yields a view; any other tag returns null.
        if(TAG_CUSTOM_VIEW_PAYMENT_NOTICE.equals(TAG)){
            PayPaymentNoticeDialog PayPaymentNoticeTipDialog = new PayPaymentNoticeDialog(getContext(),  getFragmentManager(), TAG_CUSTOM_VIEW_PAYMENT_NOTICE);
            // The dialog gets the full notice with every line, while the banner shows only the
            // first.
            PayPaymentNoticeTipDialog.setTvPaymentNoticeContent(mViewModel.paymentNotice);
            v = PayPaymentNoticeTipDialog;
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only unified orders fetch the order extend; it is sent once the view exists, since its
        // success callback adds a button to mTitleView.
        if (mViewModel != null && mViewModel.isUnified) {
            PayGetOrderExtendHttp.INSTANCE.sendGetOrderExtendRequest(mViewModel.payOrderCommModel, orderExtendSuccessCallbcak, orderExtendParserCallback);
        }
    }
}
