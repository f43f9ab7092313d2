package ctrip.android.pushsdk.connect;

/**
 * A decoded server frame; service is the "svc" code that ProtocolHandler switched on.
 */
public class BasePackage {
    public int service;

    BasePackage(int service) {
        this.service = service;
    }
}
