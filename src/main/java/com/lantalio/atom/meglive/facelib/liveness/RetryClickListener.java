package com.lantalio.atom.meglive.facelib.liveness;

import android.content.DialogInterface;

import com.lantalio.atom.meglive.facelib.network.netcell.NetworkResponse;

/**
 * Retry on the network error dialog: sends the same request again under the same key.
 */
class RetryClickListener implements DialogInterface.OnClickListener {
    final LivenessPresenter presenter;
    final NetworkResponse response;

    RetryClickListener(LivenessPresenter presenter, NetworkResponse response) {
        this.presenter = presenter;
        this.response = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.mRequest.startRequest(presenter, response.key);
    }
}
