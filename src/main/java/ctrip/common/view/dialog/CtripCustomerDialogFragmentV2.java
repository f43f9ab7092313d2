/*
 * Shows a dialog whose body is a custom view, taken from an injected field or requested by dialog
 * tag from the target fragment or activity, then wrapped in a clickable frame.
 */
package ctrip.common.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CtripCustomerDialogFragmentV2 extends CtripBaseDialogFragmentV2 {

	/**
	 * The arguments carry the serialized model builder that onCreate reads back.
	 */
	public static CtripCustomerDialogFragmentV2 getInstance(Bundle bundle) {
		CtripCustomerDialogFragmentV2 fragment = new CtripCustomerDialogFragmentV2();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Set by CtripDialogManager from the callback container; when non-null it wins over both
	 * callback lookups.
	 */
	public View customView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Reads the builder CtripDialogManager stored under this key and builds the model only
			// to recover its tag, which onCreateView passes to the callback.
			CtripDialogExchangeModel.CtripDialogExchangeModelBuilder ctripDialogExchangeModelBuilder = (CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) getArguments().getSerializable(
					"CtripHDBaseDialogFragment");
			CtripDialogExchangeModel model = ctripDialogExchangeModelBuilder.creat();
			if (model != null) {
				mDialogTag = model.getTag();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View target = customView;
		if (target == null) {
			// The target fragment is asked first, and the activity only if the target is absent or
			// does not implement the callback.
			if (getTargetFragment() != null && getTargetFragment() instanceof CtripCustomerFragmentCallBack) {
				target = ((CtripCustomerFragmentCallBack) getTargetFragment()).getCustomerView(mDialogTag);
			} else if (getActivity() != null && getActivity() instanceof CtripCustomerFragmentCallBack) {
				target = ((CtripCustomerFragmentCallBack) getActivity()).getCustomerView(mDialogTag);
			}
		}

		FrameLayout viewGroup = new FrameLayout(getActivity());
		viewGroup.setClickable(true);
		viewGroup.setOnClickListener(mSpaceClickListener);
		// A view without layout params gets the frame's defaults. A view that already has a parent
		// is detached from it first, which avoids addView throwing.
		if (target != null) {
			if (target.getParent() instanceof ViewGroup) {
				((ViewGroup) target.getParent()).removeView(target);
			}
			if (target.getParent() == null) {
				viewGroup.addView(target);
			}
			// A clickable custom view consumes its own taps, so only taps on the surrounding frame
			// reach mSpaceClickListener.
			target.setClickable(true);
		}
		return viewGroup;
	}

}
