/*
 * Shows and hides an image-editor loading dialog through the shared dialog manager. show builds a
 * progress dialog model from an optional LoadingConfig, displays it on a FragmentActivity and
 * keeps the returned fragment in mLoadingFragment, which dismiss later closes. show calls dismiss
 * first, so any earlier dialog is closed before the new one replaces the reference.
 */
package ctrip.base.ui.imageeditor.styleimpl.loading;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.common.view.dialog.CtripProcessDialogFragmentV2;
import ctrip.common.view.dialog.CtripSingleDialogFragmentCallBack;

@SuppressWarnings("unused")
public class CLoading implements ILoading {
    /**
     * Fragment returned by the most recent show; null until show has displayed a dialog.
     */
    private CtripBaseDialogFragmentV2 mLoadingFragment;

    @Override
    public void show(Activity activity, final LoadingConfig loadingConfig) {
        // Only a FragmentActivity has the support fragment manager the dialog manager needs, so
        // other activities get no dialog.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        String title = "";
        if (loadingConfig != null) {
            title = loadingConfig.title;
        }
        // The dialog is business-cancelable only when the caller supplied a close handler, which
        // also guarantees loadingConfig is non-null inside the click callback below.
        boolean cancelable = loadingConfig != null && loadingConfig.onCloseBtnClick != null;
        dismiss();
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder modelBuilder =
                new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder
                        (CtripDialogType.PROGRESS, "ImagesEditor");
        modelBuilder.setBackable(false).setBussinessCancleable(cancelable).setSpaceable(false);
        if (!TextUtils.isEmpty(title)) {
            modelBuilder.setDialogContext(title);
        }
        mLoadingFragment = CtripDialogManager.showDialogFragment(((FragmentActivity) activity).getSupportFragmentManager(), modelBuilder.creat(), null, (FragmentActivity) activity);
        if (cancelable) {
            ((CtripProcessDialogFragmentV2) mLoadingFragment).setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
                @Override
                public void onSingleBtnClick(String key) {
                    loadingConfig.onCloseBtnClick.onCloseClick();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        if (mLoadingFragment != null) {
            mLoadingFragment.dismissSelf();
        }
    }

}
