package com.lantalio.atom.meglive.facelib.liveness;

import android.content.DialogInterface;

/**
 * The dialog after the page was interrupted: retry restarts the preview, exit ends the run.
 */
class InterruptDialogListener implements DialogInterface.OnClickListener {
    final LivenessPresenter presenter;
    final boolean canRetry;

    InterruptDialogListener(LivenessPresenter presenter, boolean canRetry) {
        this.presenter = presenter;
        this.canRetry = canRetry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (canRetry) {
            presenter.retryDetector();
        } else {
            presenter.onDetectFailed("识别中断");
        }
    }
}
