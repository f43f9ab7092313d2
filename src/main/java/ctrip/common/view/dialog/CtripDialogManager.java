/*
 * Builds the dialog fragment matching a model's dialog type, copies the model's compatibility
 * listeners and any callback container onto it, and adds it to the fragment manager under the
 * model's tag. The four-argument overload rejects a null fragment manager and calls the
 * five-argument one with no container. When no fragment can be built, nothing is shown and null is
 * returned. A failed commit is printed and the fragment is still returned.
 */
package ctrip.common.view.dialog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

/**
 * Ctrip Dialog管理器
 */
public class CtripDialogManager {
	// 固定的requestCode
	public static final int DIALOG_REQUEST_CODE = 0x2001;

	/**
	 * 弹出一个DialogFragment
	 * 
	 * @param fragmentManager
	 * @param model
	 *            {@link CtripDialogExchangeModel}
	 * @param calendarFragment
	 *            回调
	 * @param currentActivity
	 *            使用此Dialog的当前Activity
	 */
	public static CtripBaseDialogFragmentV2 showDialogFragment(FragmentManager fragmentManager, CtripDialogExchangeModel model, Fragment calendarFragment,
			FragmentActivity currentActivity) {

		// Only this overload checks the manager; the other one touches it only after a fragment
		// has been built.
		if (fragmentManager == null) {
			throw new NullPointerException("FragmentManager can not be null!");
		}

		return showDialogFragment(fragmentManager, model, null, calendarFragment, currentActivity);
	}

	/**
	 * 弹出一个DialogFragment
	 * 
	 * @param fragmentManager
	 * @param model
	 *            {@link CtripDialogExchangeModel}
	 * @param callBack
	 *            CtripDialogCallBackContainer收集Dialog所有回调
	 * @param targetFragment
	 *            回调
	 * @param currentActivity
	 *            使用此Dialog的当前Activity
	 */
	public static CtripBaseDialogFragmentV2 showDialogFragment(FragmentManager fragmentManager, CtripDialogExchangeModel model,
			CtripDialogCallBackContainer callBack, Fragment targetFragment, FragmentActivity currentActivity) {
		CtripBaseDialogFragmentV2 frag = createDialogFragmentByModel(model);
		// A non-null fragment implies a non-null model, so the model's listeners are read only
		// when a model exists.
		if (frag != null) {
			frag.compatibilityListener = model.compatibilityListener;
			frag.compatibilityNegativeListener = model.getCompatibilityNegativeListener();
			frag.compatibilityPositiveListener = model.getCompatibilityPositiveListener();

			if (callBack != null) {
				frag.singleClickCallBack = callBack.singleClickCallBack;
				frag.positiveClickCallBack = callBack.positiveClickCallBack;
				frag.negativeClickCallBack = callBack.negativeClickCallBack;
				frag.dismissCallBack = callBack.dismissCallBack;
				frag.onStopCallBack = callBack.onStopCallBack;
				frag.onCancelCallBack = callBack.onCancelCallBack;
				frag.containerSingleCallBack = callBack.containerSingleCallBack;
				// Only the custom dialog type receives the container's view; other types ignore
				// it.
				if (frag instanceof CtripCustomerDialogFragmentV2) {
					((CtripCustomerDialogFragmentV2) frag).customView = callBack.customView;
				}
			}
		}
		try {
			if (frag != null) {
				if (targetFragment != null) {
					// The target fragment is also where the custom dialog looks up its view.
					frag.setTargetFragment(targetFragment, DIALOG_REQUEST_CODE);
				}
				if (currentActivity instanceof CtripBaseActivity) {
					((CtripBaseActivity) currentActivity).getDialogFragmentTags().add(model.getTag());
				}

				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(frag, model.getTag());
				// Allowing state loss keeps a show after the activity saved its state from being
				// rejected.
				transaction.commitAllowingStateLoss();
			}
		} catch (IllegalStateException e) {
			// The exception is only printed, so the caller can get back a fragment that was never
			// added.
			e.printStackTrace();
		}

		return frag;
	}

	private static CtripBaseDialogFragmentV2 createDialogFragmentByModel(CtripDialogExchangeModel model) {
		Bundle bundle = null;
		if (model != null) {
			bundle = new Bundle();
			// Stored under the key that CtripCustomerDialogFragmentV2.onCreate reads back.
			bundle.putSerializable("CtripHDBaseDialogFragment", model.ctripDialogExchangeModelBuilder);
			CtripDialogType dialogType = model.getDialogType();
			// For example, a CLICKABLE_PROGRESS model with a dialog context yields
			// CtripProcessDialogFragmentV2, while a SINGLE model with a null context yields null.
			if (model.getDialogContext() != null) {
				if (dialogType == CtripDialogType.SINGLE) {
					return CtripSingleInfoDialogFragmentV2.getInstance(bundle);
				} else if (dialogType == CtripDialogType.EXCUTE) {
					return CtripHandleInfoDialogFragmentV2.getInstance(bundle);
				} else if (dialogType == CtripDialogType.CUSTOMER) {
					return CtripCustomerDialogFragmentV2.getInstance(bundle);
				} else if (dialogType == CtripDialogType.PROGRESS || dialogType == CtripDialogType.CLICKABLE_PROGRESS) {
					return CtripProcessDialogFragmentV2.getInstance(bundle);
				}
			}
		}
		return null;
	}
}
