package ctrip.android.crash;

import java.util.HashMap;
import java.util.Map;

/**
 * What the crash engine asks the host app. The identity getters are the app's to give; the rest
 * have defaults: capture open, no page id, no extra data, plain heartbeat.
 */
public abstract class CrashContextProvider {

    /**
     * Called after a captured (non-ANR) crash has been written.
     */
    public interface CrashCatchedListener {
        void cathedCrashCalback();
    }

    public abstract String getUserId();

    public abstract String getSourceId();

    public abstract String getClientID();

    public abstract boolean isAppOnForeground();

    /**
     * With capture closed, crashes are only captured outside the product environment.
     */
    public boolean isCrashOpen() {
        return true;
    }

    public String getPageID() {
        return "";
    }

    public String getBuildId() {
        return "";
    }

    /**
     * Extra crash data (pageFlow, crnURL, hybridURL, appForegroundTime); never null.
     */
    public Map<String, Object> extData() {
        return new HashMap<>();
    }

    public Map<String, Object> extDeviceData() {
        return new HashMap<>();
    }

    public CrashCatchedListener getCrashCatchedListener() {
        return null;
    }

    /**
     * Whether the heartbeat body is encoded before it is sent.
     */
    public boolean encodeHeartBeat() {
        return false;
    }
}
