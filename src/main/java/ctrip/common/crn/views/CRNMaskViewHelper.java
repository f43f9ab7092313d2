/*
 * Static helpers show and hide a progress-mask dialog fragment and a modeless icon dialog for CRN
 * loading. Two static fields hold the current dialogs, shared across all activities, and each show
 * call first hides the dialog it tracks. Mask dialogs appear only on a FragmentActivity, and their
 * single-button click is passed to the OnMaskBackCallback. clearMaskAndDialogs drops, without
 * dismissing, any tracked dialog that belongs to a given activity.
 */
package ctrip.common.crn.views;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.modules.NativeLoadingModule;
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.common.view.dialog.CtripProcessDialogFragmentV2;
import ctrip.common.view.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.common.view.dialog.ModelessDialog;
import ctrip.foundation.util.LogUtil;

public class CRNMaskViewHelper {

  /**
   * Fragment last shown by showMaskView or showIconicLoadingV2; both use this field, so showing
   * one replaces the other.
   */
  private static CtripBaseDialogFragmentV2 currentProgressFragment;
  private static ModelessDialog modelessDialog;
    public static void showMaskView(Activity activity, NativeLoadingModule.ProgressParams progressParams, final NativeLoadingModule.OnMaskBackCallback callback) {
        // Dismisses any earlier mask so only one progress fragment is tracked at a time.
        hideMaskView(activity);
        // cancelable and text come from progressParams; the tag "progress_crn" is shared with
        // showIconicLoadingV2.
        CtripDialogExchangeModel dialogExchangeModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder( CtripDialogType.PROGRESS, "progress_crn")
                .setBackable(false)
                .setBussinessCancleable(progressParams.cancelable)
                .setSpaceable(false)
                .setDialogContext(progressParams.text).creat();

        // Any other Activity gets no dialog, and the field stays null after the hide above.
        if (activity instanceof FragmentActivity) {
            // The cast requires showDialogFragment to return a CtripProcessDialogFragmentV2 for
            // this dialog type; otherwise a ClassCastException is thrown.
            currentProgressFragment = CtripDialogManager.showDialogFragment(((FragmentActivity) activity).getSupportFragmentManager(), dialogExchangeModel, null, (FragmentActivity) activity);
            ((CtripProcessDialogFragmentV2) currentProgressFragment).setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
                @Override
                public void onSingleBtnClick(String buttonText) {
                    // The button click is reported to JS as a back action, and a null callback is
                    // allowed.
                    if (callback != null) {
                        callback.onBack();
                    }
                }
            });

        }
    }
    public static void hideMaskView(Activity activity) {
        if (currentProgressFragment != null) {
            currentProgressFragment.dismissSelf();
            // Nulled after dismissal, so a repeated hide does nothing.
            currentProgressFragment = null;
        }
    }
    public static void clearMaskAndDialogs(Activity activity) {
        // References are only cleared, not dismissed, when the dialog belongs to this activity, so
        // the static fields stop pointing at that activity's dialogs.
        if (currentProgressFragment != null && currentProgressFragment.getContext() != null
                    && currentProgressFragment.getContext() == activity) {
            currentProgressFragment= null;
        }
        if (modelessDialog != null && modelessDialog.getActivity() != null && modelessDialog.getActivity() == activity) {
            modelessDialog = null;
        }
    }
    public static void showIconicLoadingV2(Activity activity, NativeLoadingModule.ProgressParams progressParams, final NativeLoadingModule.OnMaskBackCallback callback) {
        hideIconicLoadingV2(activity);
        // Same flow as showMaskView, but with the CLICKABLE_PROGRESS dialog type.
        CtripDialogExchangeModel dialogExchangeModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder( CtripDialogType.CLICKABLE_PROGRESS, "progress_crn")
                .setBackable(false)
                .setBussinessCancleable(progressParams.cancelable)
                .setSpaceable(false)
                .setDialogContext(progressParams.text).creat();

        if (activity instanceof FragmentActivity) {
            currentProgressFragment = CtripDialogManager.showDialogFragment(((FragmentActivity) activity).getSupportFragmentManager(), dialogExchangeModel, null, (FragmentActivity) activity);
            ((CtripProcessDialogFragmentV2) currentProgressFragment).setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
                @Override
                public void onSingleBtnClick(String buttonText) {
                    if (callback != null) {
                        callback.onBack();
                    }
                }
            });
        }
    }
    public static void hideIconicLoadingV2(Activity activity) {
        // Unlike hideMaskView, the field keeps its reference after dismissSelf.
        if (currentProgressFragment != null) {
            currentProgressFragment.dismissSelf();
        }
    }

    public static void showIconView(Activity activity, String initialLoadingimgUrl, ReadableMap animationSettings, Callback callback) {
        if (activity != null) {
            try {
                // The old dialog is dismissed first; a failure is logged and a new dialog is still
                // created. With a null activity nothing happens.
                if (modelessDialog != null) {
                    modelessDialog.dismiss();
                }
            } catch (Exception e) {
                LogUtil.e("error when dismiss old dialog", e);
            }
            modelessDialog = new ModelessDialog(activity);
            modelessDialog.show();
        }
    }

    public static void hideIconView(Activity activity, String initialLoadingimgUrl, ReadableMap animationSettings, Callback callback) {
        // Dismisses the tracked icon dialog but keeps the reference in the field.
        if (modelessDialog != null) {
            modelessDialog.dismiss();
        }
    }
}
