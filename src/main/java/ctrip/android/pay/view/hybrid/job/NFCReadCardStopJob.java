/*
 * Stops NFC card reading for an H5 page by asking NFCPresenter to drop its dispatch and lifecycle
 * hooks for the hosting container; the listener is never called here, so the page gets no reply.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import ctrip.android.pay.view.nfc.NFCPresenter;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.view.H5Fragment;

import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import org.json.JSONObject;

public class NFCReadCardStopJob extends AbstractJob {

    public NFCReadCardStopJob(H5Fragment fragment) {
        super(fragment);
    }

    public NFCReadCardStopJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject params, PayBusinessResultListener listener) {
        NFCPresenter.stopListener(h5Container);
    }
}
