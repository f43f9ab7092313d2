package ctrip.android.pay.business.http.model;

import java.io.Serializable;

/**
 * The device the pay HTTP services are told of (password init, forgot password, lost-phone SMS):
 * device guid and model, Wi-Fi MAC, IMEI, vendor id and the key guid.
 */
public class PayDeviceInformation implements Serializable {
    private static final long serialVersionUID = 1L;

    public String devguid;
    public String devmod;
    public String wifimac;
    public String imei;
    public String vendorid;
    public String keyguid;
}
