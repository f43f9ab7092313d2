/*
 * Shows a minimal loading dialog: a fixed layout in the no-frame loading style that closes itself
 * when the server request it listens to ends. onCreate reads the tag and text from the serialized
 * builder in the arguments, but the view never shows that text. No BlockClick flag is read, and
 * closing does not update ThreadStateManager, so the request's thread state is left as it was.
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
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogExchangeModel;

public class CtripProcessDialogFragmentV5 extends CtripBaseDialogFragmentV2 implements
		BaseServerInterface {


	/**
	 * onCreate calls creat() on the builder stored under "CtripHDBaseDialogFragment", so a
	 * non-null Bundle must contain one.
	 */
	public static CtripProcessDialogFragmentV5 getInstance(
			Bundle bundle) {
		CtripProcessDialogFragmentV5 fragment = new CtripProcessDialogFragmentV5();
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
				// The tag and text go into base-class fields only; onCreateView does not bind them
				// to any view.
				mDialogTag = model.getTag();
				mContentTxt = model.getDialogContext();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is returned as inflated, with no click listener set here.
		View mContextView = inflater.inflate(R.layout.common_process_load_data_layout_v5, container, false);

		return mContextView;
	}

	@Override
	public void dismiss() {
		// Both close paths only delegate to the base class, with no thread-state update.
		super.dismiss();
	}

	@Override
	public void dismissSelf() {
		super.dismissSelf();
	}

	@Override
	public void bussinessStar(SenderResultModel resultModel) {

	}

	@Override
	public void bussinessSuccess(String businessType, ResponseModel responseModel, boolean isValid) {
		// Success, failure or cancellation of the request closes the dialog.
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
