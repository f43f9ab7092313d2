/*
 * Carries the client device's identifiers and traits as plain strings. All of them are null until
 * a caller sets them, and the object travels inside the request head when that is serialized.
 */
package ctrip.android.pay.foundation.http.model;

import java.io.Serializable;

import ctrip.android.pay.foundation.util.MoreObjects;

/**
 * Device part of RequestHead, filled by PayHttpServerHelper.deviceInfo.
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userAgent;
    public String accept;
    public String clientId;
    public String sourceId;
    public String rmsToken;
    public String userIp;
    public String screenSize;
    public String keyGuid;
    public String fingerPrintType;
    public String foldableScreen;
    public String deviceId;
    public String deviceType;

    @Override
    public String toString() {
        // accept and rmsToken are not passed to the helper, so they never appear in this text. A
        // field added to the class must also be added here to show up.
        return MoreObjects.toStringHelper(this)
                .add("userAgent", userAgent).add("clientId", clientId).add("sourceId", sourceId)
                .add("userIp", userIp).add("screenSize", screenSize).add("keyGuid", keyGuid)
                .add("fingerPrintType", fingerPrintType).add("foldableScreen", foldableScreen)
                .add("deviceId", deviceId).add("deviceType", deviceType).toString();
    }
}
