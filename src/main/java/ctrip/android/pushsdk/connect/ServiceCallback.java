package ctrip.android.pushsdk.connect;

/**
 * Lets LongConnection ask its owner to reschedule the heartbeat once a login succeeds.
 */
public interface ServiceCallback {
    void resetHeartBeatAlarm();
}
