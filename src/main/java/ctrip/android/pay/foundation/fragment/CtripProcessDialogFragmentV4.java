/*
 * Shows a loading dialog whose indicator is built in code. A PayCustomToastStyleView with an SVG
 * animation and optional text is added to an inflated container. onCreate reads the tag, text and
 * BlockClick flag from the serialized builder in the arguments. Closing through dismiss or
 * dismissSelf sets the ThreadStateManager state for the tag to cancel. The dialog also closes when
 * the server request it listens to succeeds, fails or is cancelled.
 */
package ctrip.android.pay.foundation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.pay.foundation.R;
import ctrip.android.pay.foundation.dialog.loading.PayCustomToastStyleView;
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.foundation.util.StringUtil;

public class CtripProcessDialogFragmentV4 extends CtripBaseDialogFragmentV2 implements
		BaseServerInterface {

	/**
	 * This is a copy of the dialog tag, used as the thread-state key on close.
	 */
	public String mBussinessCode;

	private boolean blockClickEvent = true;
	private PayCustomToastStyleView loadingView;

	/**
	 * onCreate expects a CtripDialogExchangeModelBuilder under "CtripHDBaseDialogFragment" in a
	 * non-null Bundle.
	 */
	public static CtripProcessDialogFragmentV4 getInstance(Bundle bundle) {
		CtripProcessDialogFragmentV4 fragment = new CtripProcessDialogFragmentV4();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LoadingProcessDialog);
		if (getArguments() != null) {
			Bundle arguments = getArguments();
			CtripDialogExchangeModel model = ((CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) arguments
					.getSerializable("CtripHDBaseDialogFragment")).creat();
			if (model != null) {
				mDialogTag = model.getTag();
				mBussinessCode = model.getTag();
				mContentTxt = model.getDialogContext();
			}
			// A missing BlockClick entry means the dialog blocks.
			blockClickEvent = arguments.getBoolean("BlockClick", true);
		}
		// A non-blocking dialog switches to STYLE_NO_INPUT, so its window takes no touches or
		// focus.
		if (!blockClickEvent) {
			setStyle(DialogFragment.STYLE_NO_INPUT, R.style.LoadingProcessDialog);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mContextView = inflater.inflate(R.layout.common_process_load_data_layout_v4, container, false);
		// Without a context, no loading view is made and the inflated container stays empty.
		if (getContext() != null) {
			loadingView = new PayCustomToastStyleView(getContext());
			loadingView.setSVGImageView(R.raw.pay_take_spend_stage_loading);
			// Empty content keeps the loading view's own default text.
			if (!StringUtil.emptyOrNull(mContentTxt.toString())) {
				loadingView.setText(mContentTxt);
			}
			loadingView.startAnimationByType(0);
		}
		// The loading view is attached only when the layout root is a ViewGroup.
		if (loadingView != null && mContextView instanceof ViewGroup) {
			((ViewGroup) mContextView).addView(loadingView);
		}
		// The background listener is set first and then removed for non-blocking dialogs, along
		// with clickability.
		mContextView.setOnClickListener(mSpaceClickListener);
		if (!blockClickEvent){
			mContextView.setOnClickListener(null);
			mContextView.setClickable(false);
		}

		return mContextView;
	}

	@Override
	public void dismiss() {
		// An empty tag skips the cancel marking, but the dialog still closes.
		if (!StringUtil.emptyOrNull(mBussinessCode)) {
			ThreadStateManager.setThreadState(mBussinessCode, ThreadStateEnum.cancel);
		}
		super.dismiss();
	}

	@Override
	public void dismissSelf() {
		if (!StringUtil.emptyOrNull(mBussinessCode)) {
			ThreadStateManager.setThreadState(mBussinessCode, ThreadStateEnum.cancel);
		}
		super.dismissSelf();
	}

	@Override
	public void bussinessStar(SenderResultModel resultModel) {

	}

	/**
	 * Success, failure and cancellation of the request all close the dialog and mark the tag as
	 * cancelled.
	 */
	@Override
	public void bussinessSuccess(String businessType, ResponseModel responseModel, boolean isValid) {
		dismissSelf();
	}

	@Override
	public void bussinessFail(String businessType, ResponseModel responseModel, boolean isValid) {
		dismissSelf();
	}

	@Override
	public void bussinessCancel(String businessType, ResponseModel responseModel) {
        dismissSelf();
	}

}
