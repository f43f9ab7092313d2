/*
 * Looks up a phone number from the mobile config category "GetCtripCallNumberForA" and caches it
 * in a static field, so later calls skip the config lookup once a non-empty value has been found.
 */
package ctrip.common.crn;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import org.json.JSONObject;

public class CallNumberManager {

    /**
     * Holds the value untrimmed; while it is null or empty, every getCallNumber call repeats the
     * config lookup.
     */
    private static String callNumber;

    public static String getABTestNumber() {
        String callNumber = null;
        CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetCtripCallNumberForA");
        if (mobileConfigModel != null ) {
            JSONObject configObject = mobileConfigModel.configJSON();
            if (configObject != null) {
                // optString gives "" when "givenNumber" is absent, so callers see "" rather than
                // null in that case.
                callNumber = configObject.optString("givenNumber");
            }
        }
        LogUtil.d("new ABTest config number:" + callNumber);
        return callNumber;
    }

    public static String getCallNumber(Context context){
        if (!TextUtils.isEmpty(callNumber)){
            // Trimming happens on each return, so " 123 " is cached as is and returned as "123".
            return callNumber.trim();
        }

        callNumber = getABTestNumber();
        if (!TextUtils.isEmpty(callNumber)) {
            return callNumber.trim();
        }
        return "";
    }

    public static String getTelNumberStr() {
        // The context is passed along but getCallNumber does not read it; the result is already ""
        // when no number exists.
        String telNumber = getCallNumber(FoundationContextHolder.context.getApplicationContext());
        if (StringUtil.emptyOrNull(telNumber)) {
            telNumber = "";
        }
        return telNumber;
    }


}
