/*
 * A loading dialog shown while a business request runs. onCreate reads the arguments: the dialog
 * type, the serialized exchange-model builder that supplies the tag and content text, and whether
 * touches are blocked. onCreateView builds an animated toast-style view from these settings. The
 * success, failure and cancel server callbacks each close the dialog, and both dismiss paths first
 * record a cancel state for the business code in ThreadStateManager. When blocking is off, the
 * dialog takes no input and its root view is not clickable, so it does not catch touches.
 */
package ctrip.android.pay.foundation.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.pay.foundation.R;
import ctrip.android.pay.foundation.dialog.loading.PayTripPayToastStyleView;
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.foundation.util.StringUtil;

public class TripPayDialogFragment extends CtripBaseDialogFragmentV2 implements BaseServerInterface {


    public static TripPayDialogFragment getInstance(Bundle bundle){
        TripPayDialogFragment payDialogFragment = new TripPayDialogFragment();
        payDialogFragment.setArguments(bundle);
        return payDialogFragment;
    }

    private PayTripPayToastStyleView loadingView;

    public String mBussinessCode;
    private String payDialogType;
    private boolean blockClickEvent = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created. The second call below replaces
        // this style when clicks are not blocked.
        setStyle(STYLE_NO_FRAME, R.style.LoadingProcessDialog);
        if(getArguments() != null){
            Bundle targets = getArguments();
            payDialogType = targets.getString("payDialogType", "");
            // Whenever arguments are set, they must hold the builder under this key; the exchange
            // model is built from it here.
            CtripDialogExchangeModel dialogExchangeModel = ((CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) targets.getSerializable("CtripHDBaseDialogFragment")).creat();// 将值取出来
            if(dialogExchangeModel != null) {
                // The same tag also serves as the business code that dismissal marks as cancelled.
                mDialogTag = dialogExchangeModel.getTag();
                mBussinessCode = dialogExchangeModel.getTag();
                mContentTxt = dialogExchangeModel.getDialogContext();
            }
            // A missing key keeps the default, which blocks clicks.
            blockClickEvent = targets.getBoolean("BlockClick", true);
        }
        if(!blockClickEvent){
            setStyle(STYLE_NO_INPUT, R.style.LoadingProcessDialog);
        }
    }

    @Override
    public void bussinessStar(SenderResultModel taskResultInfo) {

    }

    @Override
    public void bussinessSuccess(String businessCode, ResponseModel responseClass, boolean fromCache) {
        dismissSelf();
    }

    @Override
    public void bussinessFail(String businessCode, ResponseModel responseClass, boolean fromCache) {
        dismissSelf();
    }

    @Override
    public void bussinessCancel(String businessCode, ResponseModel responseClass) {
        dismissSelf();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_process_load_data_layout_v4, container, false);
        if(getContext() != null) {
            loadingView = new PayTripPayToastStyleView(getContext());
            // Type "7" shows the pay-later logo with the content text, or a fixed label when that
            // text is empty. Every other type shows the standard loading logo and a fixed label.
            if (payDialogType.equals("7")) {
                loadingView.setSVGImageView(R.raw.pay_buy_now_pay_later_logo);
                loadingView.setText(TextUtils.isEmpty(mContentTxt) ? "先享后付下单" : mContentTxt);
            } else {
                loadingView.setSVGImageView(R.raw.pay_trip_pay_loading);
                loadingView.setText("程支付");
            }
            loadingView.startAnimation();
        }

        // The loading view is added only when a context was present to build it.
        if (loadingView != null && view instanceof ViewGroup) {
            ((ViewGroup) view).addView(loadingView);
        }
        view.setOnClickListener(mSpaceClickListener);
        // With blocking off, the base class's click listener set just above is removed and the
        // root is made non-clickable.
        if(!blockClickEvent){
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        return view;
    }

    @Override
    public void dismiss() {
        // A null or empty business code skips the cancel mark.
        if(!StringUtil.emptyOrNull(mBussinessCode)){
            ThreadStateManager.setThreadState(mBussinessCode, ThreadStateEnum.cancel);
        }
        if (loadingView != null) {
            loadingView.stopAnimation();
        }
        super.dismiss();
    }

    @Override
    public void dismissSelf() {
        if(!StringUtil.emptyOrNull(mBussinessCode)){
            ThreadStateManager.setThreadState(mBussinessCode, ThreadStateEnum.cancel);
        }
        super.dismissSelf();
    }
}
