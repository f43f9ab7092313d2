/* Stand-in for the VoIP call-kit SDK (a closed SDK no registry serves): only the members the app calls.
 * No VoIP service can be reached here: makeVoipCall answers at once that VoIP is unavailable, and
 * nothing is ever calling. */
package ctrip.voip.callkit.manager;

import android.app.Activity;

import java.util.Map;

public class CallManager {
    public static final String RESULT_VOIP_UNAVAILABLE = "VoIP unavailable";
    private static final CallManager INSTANCE = new CallManager();
    private String currentXCID;

    public interface CallResultListener {
        void callResult(String errorMessage);
    }

    public static CallManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentXCID(String xcid) {
        currentXCID = xcid;
    }

    public String getCurrentXCID() {
        return currentXCID;
    }

    public void makeVoipCall(Activity activity, Map<String, String> payload, CallResultListener listener) {
        if (listener != null) {
            listener.callResult(RESULT_VOIP_UNAVAILABLE);
        }
    }

    public boolean isCalling() {
        return false;
    }
}
