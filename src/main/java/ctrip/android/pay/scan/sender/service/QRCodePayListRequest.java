/*
 * A request body with platform, service version, source, url, a card record id that starts empty,
 * and a device info model created up front so it is non-null before it is filled.
 */
package ctrip.android.pay.scan.sender.service;

import ctrip.business.CtripBusinessBean;
import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel;
/**
 * Body of 31000320: the pay ways for a scanned code.
 */
public class QRCodePayListRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public Integer platform = 0;
    public Integer serviceVersion = 0;
    public String source = "";
    public String url = "";
    public String cardRecordID = "";
    public PayDeviceInformationModel deviceInfoModel = new PayDeviceInformationModel();
}
