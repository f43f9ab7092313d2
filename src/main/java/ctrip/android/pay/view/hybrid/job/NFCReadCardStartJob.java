/*
 * Starts NFC card reading for an H5 page by handing the hosting container and the adapted listener
 * to the shared NFCPresenter; no reply is sent here, since the listener is answered later when a
 * card is read.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import ctrip.android.pay.view.nfc.NFCPresenter;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.view.H5Fragment;

import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import org.json.JSONObject;

public class NFCReadCardStartJob extends AbstractJob {

    public NFCReadCardStartJob(H5Fragment fragment) {
        super(fragment);
    }

    public NFCReadCardStartJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject params, PayBusinessResultListener listener) {
        NFCPresenter.getInstants().startNFC(h5Container, toH5Listener(listener));
    }
}
