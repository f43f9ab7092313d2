/*
 * Dialog button handler that dismisses the dialog and sends a request again, reusing the URL,
 * parameters, tag and callback stored in the given HttpResult, so the original callback also
 * handles the retried response.
 */
package com.lantalio.faceverify.ui;

import android.content.DialogInterface;

import com.lantalio.faceverify.net.HttpResult;
import com.lantalio.faceverify.net.RequestExecutor;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final HttpResult result;

    ConfirmClickListener(DetectActivity detectActivity, HttpResult httpResult) {
        this.result = httpResult;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        HttpResult httpResult = this.result;
        RequestExecutor.executeRequest(httpResult.url, httpResult.reqParam, httpResult.tag, httpResult.callback);
    }
}
