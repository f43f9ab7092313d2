package com.lantalio.atom.meglive.facelib.liveness;

import android.content.DialogInterface;

/**
 * Cancel on the network error dialog: the run ends with the network error (code 6).
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final LivenessPresenter presenter;

    CancelClickListener(LivenessPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.onDetectFinish("6", "网络异常", null);
    }
}
