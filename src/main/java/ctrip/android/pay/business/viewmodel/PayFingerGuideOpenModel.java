package ctrip.android.pay.business.viewmodel;

import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel;
import ctrip.business.CtripBusinessBean;

/**
 * The fingerprint-pay opening request of the fast pay guide (WalletTouchPaySet): the device, the
 * request type (2 opens) and the pay password that confirms it.
 */
public class PayFingerGuideOpenModel extends CtripBusinessBean {
    public PayDeviceInformationModel payDeviceInformationModel = new PayDeviceInformationModel();
    public int requestType = 0;
    public String paymentPassword = "";
}
