/*
 * Turns a call result into a JSON string holding the call type and error message; the VOIP variant
 * also records the call id, while the PSTN variant does not.
 */
package ctrip.android.call.util;

import ctrip.android.call.bean.PSTNCallResult;
import ctrip.android.call.bean.VoipCallResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CallResultMessageSpliceUtil {

    private static final String CALL_TYPE_VOIP = "VOIP";

    private static final String CALL_TYPE_PSTN = "PSTN";

    /**
     * 拼接 VOIP 呼叫结果信息
     */
    public static String spliceVoipCallResultMessage(String callID, VoipCallResult result) {
        // A null result yields null rather than a JSON string, so callers must handle both.
        if (result == null) {
            return null;
        }
        JSONObject resultMessage = new JSONObject();
        try {
            resultMessage.put("callId", callID);
            resultMessage.put("callType", CALL_TYPE_VOIP);
            resultMessage.put("errorMessage", result.message);
        } catch (JSONException e) {
            // If a put fails, the error is only printed and the keys already added are still
            // serialized, for example {"callId":"a1","callType":"VOIP"}.
            e.printStackTrace();
        }
        return resultMessage.toString();
    }

    /**
     * 拼接 PSTN 呼叫结果信息
     */
    public static String splicePSTNCallResultMessage(PSTNCallResult result) {
        if (result == null) {
            return null;
        }
        JSONObject resultMessage = new JSONObject();
        try {
            resultMessage.put("callType", CALL_TYPE_PSTN);
            resultMessage.put("errorMessage", result.message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultMessage.toString();
    }
}
