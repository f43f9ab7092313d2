package ctrip.android.pushsdk;

/**
 * Push statistics kept in the push preferences: heartbeat successes and failures, daemon and
 * wake-up starts. Each trace also goes to the "UBT" push log.
 */
public class UBTHelper {
    public static void initUBTFromParameters() {
        PushLog.d(PushLog.TAG_UBT, "UBT env=" + PushConfig.getUBTEnv(PushSDK.getContext())
                + " clientId=" + PushConfig.getUBTClientId(PushSDK.getContext())
                + " appId=" + PushConfig.getUBTAppId(PushSDK.getContext()));
    }

    /**
     * "T" counts a heartbeat reply, anything else a failed or missing connection.
     */
    public static void traceHeartbeat(String result) {
        if (PushSDK.getContext() == null) {
            return;
        }
        if ("T".equals(result)) {
            PushConfig.setHeartbeatSuccessCount(PushSDK.getContext(), PushConfig.getHeartbeatSuccessCount(PushSDK.getContext()) + 1);
        } else {
            PushConfig.setHeartbeatFailCount(PushSDK.getContext(), PushConfig.getHeartbeatFailCount(PushSDK.getContext()) + 1);
        }
        PushLog.d(PushLog.TAG_UBT, "heartbeat " + result);
    }

    public static void traceDaemon() {
        PushLog.d(PushLog.TAG_UBT, "started by daemon");
    }

    public static void traceWakeUpForm(boolean isInited, String source) {
        PushLog.d(PushLog.TAG_UBT, "woken up by " + source + (isInited ? "" : " (first start)"));
    }
}
