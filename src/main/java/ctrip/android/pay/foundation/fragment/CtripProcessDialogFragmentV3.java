/*
 * Shows a loading dialog with an optional animation, a tip line and an optional cancel button. It
 * is configured from a serialized dialog builder in the arguments Bundle. getInstance only stores
 * the Bundle. onCreate reads the tag, text, size, single-line mode, the cancellable flag and
 * BlockClick from it, and onCreateView builds the view from those fields. The dialog also listens
 * to a server request and closes when the request succeeds, fails or is cancelled. Every close
 * through dismiss or dismissSelf sets the ThreadStateManager state for the tag to cancel.
 */
package ctrip.android.pay.foundation.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.pay.foundation.R;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.foundation.util.StringUtil;

/*
 * 菊花加载圈
 * */
public class CtripProcessDialogFragmentV3 extends CtripBaseDialogFragmentV2 implements
		BaseServerInterface {

	/**
	 * This is a copy of the dialog tag and is the key whose thread state is set to cancel on
	 * close.
	 */
	public String mBussinessCode;
	private CtripSingleDialogFragmentCallBack singleDialogFragmentCallBack;
	private TextView mDlgContent;
	private View mDlgButton;
	private RelativeLayout mMainLayout;

	/**
	 * Defaults: a single-line tip, a hidden cancel button unless the model is
	 * business-cancellable, and blocked background taps.
	 */
	private boolean bIsSingleLine = true;
	private boolean bIsBussinessCancelable; // 业务相关的是否可以取消
	/**
	 * A zero here keeps the layout's own size; onCreateView applies a custom size only when both
	 * values are non-zero.
	 */
	private int iWidth;
	private int iHeight;
	private boolean blockClickEvent = true;

	/**
	 * onCreate calls creat() on the builder stored under "CtripHDBaseDialogFragment", so a
	 * non-null Bundle passed here must contain that builder.
	 */
	public static CtripProcessDialogFragmentV3 getInstance(Bundle bundle) {
		CtripProcessDialogFragmentV3 fragment = new CtripProcessDialogFragmentV3();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-frame style is set first. When BlockClick is false it is replaced below by
		// STYLE_NO_INPUT, which keeps the same theme but makes the window take no touches or
		// focus.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LoadingProcessDialog);
		if (getArguments() != null) {
			Bundle arguments = getArguments();
			CtripDialogExchangeModel model = ((CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) arguments
					.getSerializable("CtripHDBaseDialogFragment")).creat();
			if (model != null) {
				mDialogTag = model.getTag();
				// mDialogTag is what the click listeners receive, while mBussinessCode keys the
				// thread-state update.
				mBussinessCode = model.getTag();
				mContentTxt = model.getDialogContext();
				bIsBussinessCancelable = model.isBussinessCancleable();
				bIsSingleLine = model.isSingleLine();
				iWidth = model.getWidth();
				iHeight = model.getHeight();
			}
			// When the BlockClick entry is missing, it defaults to true and the dialog blocks.
			blockClickEvent = arguments.getBoolean("BlockClick", true);
		}
		if (!blockClickEvent) {
			setStyle(DialogFragment.STYLE_NO_INPUT, R.style.LoadingProcessDialog);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mContextView = inflater.inflate(R.layout.common_process_load_data_layout_v3, container, false);
		// Background taps go to the base class's mSpaceClickListener. This is undone further down
		// for non-blocking dialogs.
		mContextView.setOnClickListener(mSpaceClickListener);
		mMainLayout = (RelativeLayout) mContextView.findViewById(R.id.process_main_layout);
		mDlgContent = (TextView) mContextView.findViewById(R.id.tip);
		ViewStub loadingAnimView = (ViewStub) mContextView.findViewById(R.id.gif_iv_load);

		// The animation is inflated into the ViewStub only when a Lottie view provider exists;
		// otherwise only the tip text shows.
		if(CtripPayInit.INSTANCE.getLottieViewProvider(getContext())!=null) {
			CtripPayInit.INSTANCE.getLottieViewProvider(getContext()).createLottieView(getContext(), "loading" , loadingAnimView)
					.inflate();
		}
		// Empty content leaves the tip text the layout already has.
		if (!StringUtil.emptyOrNull(mContentTxt.toString())) {
			mDlgContent.setText(mContentTxt);
		}
		// Both dimensions must be non-zero. For example, 300 by 0 keeps the layout size, while 300
		// by 200 centres a 300x200 main layout inside a FrameLayout parent.
		if (iWidth != 0 && iHeight != 0) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iWidth, iHeight);
			layoutParams.gravity = Gravity.CENTER;
			mMainLayout.setLayoutParams(layoutParams);
		}
		mDlgContent.setSingleLine(bIsSingleLine);

		mDlgButton = mContextView.findViewById(R.id.btn_cancel);
		mDlgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The target fragment and the activity are read before dismissSelf, so the
				// fallbacks below use the ones the dialog had while shown.
				Fragment fragment = getTargetFragment();
				FragmentActivity activity = getActivity();
				// Closing first also sets the tag's thread state to cancel before any callback
				// runs.
				dismissSelf();
				try {
					// An exception from singleClickCallBack is printed and swallowed, so the
					// listener lookup below still happens.
					if (singleClickCallBack != null) {
						singleClickCallBack.callBack();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				// Only the first available listener is told, in this order: this dialog's callback
				// field, then the target fragment, then the host activity. Each receives the
				// dialog tag.
				if (singleDialogFragmentCallBack != null) {
					singleDialogFragmentCallBack.onSingleBtnClick(mDialogTag);
				} else if (fragment != null && fragment instanceof CtripSingleDialogFragmentCallBack) {
					((CtripSingleDialogFragmentCallBack) fragment).onSingleBtnClick(mDialogTag);
				} else if (activity != null && activity instanceof CtripSingleDialogFragmentCallBack) {
					((CtripSingleDialogFragmentCallBack) activity).onSingleBtnClick(mDialogTag);
				}
			}
		});
		// The cancel button shows only when the model marks the request as business-cancellable.
		if (bIsBussinessCancelable != true) {
			mDlgButton.setVisibility(View.GONE);
		} else {
			mDlgButton.setVisibility(View.VISIBLE);
		}

		// Non-blocking dialogs drop the background listener and clickability that were set above.
		if (!blockClickEvent){
			mContextView.setOnClickListener(null);
			mContextView.setClickable(false);
		}

		return mContextView;
	}

	@Override
	public void dismiss() {
		// An empty tag skips the thread-state update, but the dialog still closes.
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

	/**
	 * Nothing happens when the request starts; the dialog is already showing.
	 */
	@Override
	public void bussinessStar(SenderResultModel resultModel) {

	}

	/**
	 * The request ending in success, failure or cancellation closes the dialog through
	 * dismissSelf, which also marks the tag as cancelled.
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
