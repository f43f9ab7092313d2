package ctrip.android.pushsdk.connect;

/**
 * svc 4: reply to a heartbeat; it carries nothing else.
 */
public class HeartbeatResponse extends BasePackage {
    HeartbeatResponse() {
        super(4);
    }
}
