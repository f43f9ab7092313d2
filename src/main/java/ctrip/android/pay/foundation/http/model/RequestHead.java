/*
 * Groups the identity, version and device data sent at the top of a request. Every field is a
 * public string except deviceInfo, and every string is null until set.
 */
package ctrip.android.pay.foundation.http.model;

import java.io.Serializable;

import ctrip.android.pay.foundation.util.MoreObjects;

/**
 * Head of every pay HTTP request, filled by PayNetworkClient.buildBaseHead before sending.
 */
public class RequestHead implements Serializable {
    private static final long serialVersionUID = 1L;

    public String locale;
    public String platform;
    public String version;
    public String paySdkVersion;
    public String applicationId;
    public String appId;
    public String nonce;
    /**
     * Created eagerly so callers can write head.deviceInfo.x without a null check. Replacing it
     * with null would make such writes throw.
     */
    public DeviceInfo deviceInfo = new DeviceInfo();
    public String extend;
    public String uid;
    public String sysCode;
    public String payScence;

    @Override
    public String toString() {
        // Passes every field to the helper, including deviceInfo, whose text comes from its own
        // toString.
        return MoreObjects.toStringHelper(this)
                .add("locale", locale).add("platform", platform).add("version", version)
                .add("paySdkVersion", paySdkVersion).add("applicationId", applicationId).add("appId", appId)
                .add("nonce", nonce).add("deviceInfo", deviceInfo).add("extend", extend).add("uid", uid)
                .add("sysCode", sysCode).add("payScence", payScence).toString();
    }
}
