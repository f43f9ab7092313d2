/*
 * Shows a loading dialog with a custom animated view while a server request runs, and closes
 * itself when the request succeeds, fails or is cancelled. getInstance attaches the arguments, and
 * onCreate reads them to copy the tag, text and title from a serialized dialog model and to decide
 * whether taps are blocked. onCreateView then builds the animated view from that text and title.
 * The tag also serves as a business code, and both dismissal paths set that code's thread state to
 * cancel before the dialog closes.
 */
package ctrip.android.pay.foundation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.pay.foundation.R;
import ctrip.android.pay.foundation.dialog.loading.PayCustomTakeSpendStyleView;
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.foundation.util.StringUtil;

public class CtripProcessTakeSpendDialogFragment extends CtripBaseDialogFragmentV2 implements BaseServerInterface {
    private PayCustomTakeSpendStyleView loadingView;
    /**
     * Receives the same tag as mDialogTag in onCreate. When it is null or empty, both dismissal
     * paths skip the thread-state update.
     */
    public String mBussinessCode;
    /**
     * Starts as true and becomes false only when the arguments carry BlockClick set to false.
     */
    private boolean blockClickEvent = true;

    /**
     * Only attaches the bundle. onCreate later expects a dialog model builder under the key
     * CtripHDBaseDialogFragment and may read an optional BlockClick flag.
     */
    public static CtripProcessTakeSpendDialogFragment getInstance(Bundle args) {
        CtripProcessTakeSpendDialogFragment loadingDialog = new CtripProcessTakeSpendDialogFragment();
        loadingDialog.setArguments(args);
        return loadingDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.LoadingProcessDialog);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // The builder is read back from the arguments on every creation, so the tag, text and
            // title are rebuilt from the same bundle when the fragment is recreated.
            CtripDialogExchangeModel ctripDialogExchangeModel = ((CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) bundle.getSerializable("CtripHDBaseDialogFragment")).creat();
            if (ctripDialogExchangeModel != null) {
                this.mDialogTag = ctripDialogExchangeModel.getTag();
                this.mBussinessCode = ctripDialogExchangeModel.getTag();
                this.mContentTxt = ctripDialogExchangeModel.getDialogContext();
                this.mTitleTxt = ctripDialogExchangeModel.getDialogTitle();
            }
            this.blockClickEvent = bundle.getBoolean("BlockClick", true);
        }
        // When taps are not blocked, setStyle is called a second time with another mode, and that
        // later call replaces the first.
        if (!this.blockClickEvent) {
            setStyle(3, R.style.LoadingProcessDialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_process_load_data_layout_v4, container, false);
        // Without a context no animated view is made, and the inflated layout is returned with no
        // loading content in it.
        if (getContext() != null) {
            this.loadingView = new PayCustomTakeSpendStyleView(getContext());
            this.loadingView.setText(this.mContentTxt);
            this.loadingView.setTakeSpendName(this.mTitleTxt);
            this.loadingView.startAnimationByType();
        }
        PayCustomTakeSpendStyleView payCustomTakeSpendStyleView = this.loadingView;
        // The animated view is attached only when the inflated root is a ViewGroup.
        if (payCustomTakeSpendStyleView != null && (view instanceof ViewGroup)) {
            ((ViewGroup) view).addView(payCustomTakeSpendStyleView);
        }
        view.setOnClickListener(this.mSpaceClickListener);
        // Clearing the listener and clickability here undoes the space-click listener set just
        // above, so taps on the root go to no handler of this fragment.
        if (!this.blockClickEvent) {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        return view;
    }

    @Override
    public void dismiss() {
        // The cancel state is set before the base class closes the dialog. It is set on every
        // dismiss, even after the request has already reported its result.
        if (!StringUtil.emptyOrNull(this.mBussinessCode)) {
            ThreadStateManager.setThreadState(this.mBussinessCode, ThreadStateEnum.cancel);
        }
        super.dismiss();
    }

    @Override
    public void dismissSelf() {
        if (!StringUtil.emptyOrNull(this.mBussinessCode)) {
            ThreadStateManager.setThreadState(this.mBussinessCode, ThreadStateEnum.cancel);
        }
        super.dismissSelf();
    }

    /**
     * The start callback does nothing.
     */
    @Override // ctrip.android.basebusiness.sotp.BaseServerInterface
    public void bussinessStar(SenderResultModel resultModel) {
    }

    /**
     * Success, failure and cancellation all end the same way: dismissSelf sets the business code's
     * state to cancel and closes the dialog.
     */
    @Override // ctrip.android.basebusiness.sotp.BaseServerInterface
    public void bussinessSuccess(String bussinessCode, ResponseModel responseModel, boolean isCache) {
        dismissSelf();
    }

    @Override // ctrip.android.basebusiness.sotp.BaseServerInterface
    public void bussinessFail(String bussinessCode, ResponseModel responseModel, boolean isCache) {
        dismissSelf();
    }

    @Override // ctrip.android.basebusiness.sotp.BaseServerInterface
    public void bussinessCancel(String bussinessCode, ResponseModel responseModel) {
        dismissSelf();
    }
}
