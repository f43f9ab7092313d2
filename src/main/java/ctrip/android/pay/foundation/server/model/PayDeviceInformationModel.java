/*
 * Holds device identity values: device and key GUIDs, model, IMEI, Wi-Fi MAC and vendor id. It has
 * a toString for logs and a clone that returns null on failure.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PayDeviceInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayDeviceInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String deviceGUID = "";
    public String deviceModel = "";
    public String iMEI = "";
    public String keyGUID = "";
    public String wiFiMac = "";
    /**
     * vendorId is not part of toString, so it never appears in that text.
     */
    public String vendorId = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("deviceGUID", deviceGUID)
                .add("deviceModel", deviceModel)
                .add("iMEI", iMEI)
                .add("keyGUID", keyGUID)
                .add("wiFiMac", wiFiMac)
                .toString();
    }

    /**
     * Casts the superclass clone. Any exception, not only CloneNotSupportedException, is printed
     * and leaves model null, and that null is returned.
     */
    @Override
    public PayDeviceInformationModel clone() {
        PayDeviceInformationModel model = null;
        try {
            model = (PayDeviceInformationModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
