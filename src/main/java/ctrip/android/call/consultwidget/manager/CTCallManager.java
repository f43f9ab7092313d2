/*
 * Turns call requests into dialer intents and keeps the little VoIP state there is. Every phone
 * path ends in dial(), which strips spaces and dashes and opens ACTION_DIAL, so the user still
 * confirms the call in the dialer. Listeners hear an empty code and the message
 * CallResultMessageSpliceUtil builds from a success or failure result.
 * getDestinationNumberByDestinationType picks service numbers by destination type and location.
 * The VoIP methods return configured or given numbers, keep the SIP id in a static field, or
 * return without doing anything.
 */
package ctrip.android.call.consultwidget.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.BusObject;
import ctrip.android.call.bean.DestinationType;
import ctrip.android.call.bean.VoipCallResult;
import ctrip.android.call.consultwidget.bean.CTPSTNDestinationNumber;
import ctrip.android.call.consultwidget.bean.CallLocation;
import ctrip.android.call.consultwidget.operation.CTVoipCallOperation;
import ctrip.android.call.manager.CallNumberManager;
import ctrip.android.call.util.CallResultMessageSpliceUtil;
import ctrip.android.login.CtripLoginManager;
import ctrip.voip.callkit.manager.CallManager;

/**
 * The phone-call side of the "call" Bus host and the consult widget. Phone (PSTN) calls open the
 * system dialer with the number filled in; the service numbers come from the mobile config (with
 * the built-in fallbacks of CallNumberManager). VoIP calls go through the call kit, which here can
 * reach no VoIP service, so VoIP reports itself disabled and incoming-call pushes ring nothing.
 */
public class CTCallManager {

    /**
     * Told when the call history is finished with; showCallHistory calls it at once.
     */
    public interface IShowHistoryCallback {
        void onFinish();
    }

    /**
     * Set by callkitManagerInit and cleared by doVoIPLogout. It is static, so every caller in the
     * process sees the same id.
     */
    private static String voipSipId;

    // ---- phone calls ----

    /** Opens the dialer with number (or the app's service number when empty). */
    static boolean dial(Context context, String number) {
        // A null context returns false, which the listener-based callers report as a failed call.
        if (context == null) {
            return false;
        }
        // An empty or null number opens the dialer with nothing filled in. "400-820 1234" becomes
        // "4008201234".
        String tel = TextUtils.isEmpty(number) ? "" : number.replace(" ", "").replace("-", "");
        // Uri.encode percent-encodes characters such as '#' so that they stay part of the number
        // instead of being parsed as URI syntax.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(tel)));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task; otherwise
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // No app handles ACTION_DIAL, as on a device without a dialer, so the attempt counts
            // as failed.
            return false;
        }
    }

    /**
     * dialed means the dialer opened with the number, not that a call took place.
     */
    private static void post(BusObject.AsyncCallResultListener listener, boolean dialed) {
        if (listener != null) {
            listener.asyncCallResult("", CallResultMessageSpliceUtil.spliceVoipCallResultMessage(null,
                    dialed ? VoipCallResult.VOIP_CALL_RESPONSE_CALL_SUCCESS : VoipCallResult.VOIP_CALL_RESPONSE_CALL_FAILED));
        }
    }

    /** call/goCall: dials the number, or the customer service number of the app when empty. */
    public static void goCall(CtripBaseActivity activity, String number, String businessName, String pageId) {
        // An empty number is replaced with the app's number from CallNumberManager.getCallNumber
        // before dialing.
        dial(activity, TextUtils.isEmpty(number) ? CallNumberManager.getCallNumber(activity) : number);
    }

    public static void makePSTNCallInner(Activity activity, String number, String channelNumber, String traceContent,
                                         String pageId, String extData) {
        makePSTNCallInner(activity, number, channelNumber, traceContent, pageId, extData, null);
    }

    public static void makePSTNCallInner(Activity activity, String number, String channelNumber, String traceContent,
                                         String pageId, String extData, BusObject.AsyncCallResultListener listener) {
        // The && skips dialing when the number is empty and reports failure without opening the
        // dialer.
        post(listener, !TextUtils.isEmpty(number) && dial(activity, number));
    }

    public static void makeCTPSTNCall(Activity activity, String destinationType, String number, String businessName,
                                      String traceContent, String pageId, String extData) {
        makeCTPSTNCall(activity, destinationType, number, businessName, traceContent, pageId, extData, null);
    }

    /** A service-line call: the given number, else the destination type's mainland number. */
    public static void makeCTPSTNCall(Activity activity, String destinationType, String number, String businessName,
                                      String traceContent, String pageId, String extData, BusObject.AsyncCallResultListener listener) {
        if (TextUtils.isEmpty(number)) {
            // Only the mainland number is used as the fallback. When nothing is configured for the
            // type, the lookup returns null and the call reports failure.
            CTPSTNDestinationNumber destination = getDestinationNumberByDestinationType(activity, destinationType, CallLocation.CALL_LOCATION_CHINA_MAINLAND);
            number = destination != null ? destination.destinationNumber : null;
        }
        post(listener, !TextUtils.isEmpty(number) && dial(activity, number));
    }

    /** The dial keypad of aging-accessible mode: the dialer with the given number, if any. */
    public static void makeCTPSTNCallGather(Activity activity, HashMap<String, String> params) {
        // With null params or no destinationNumber entry, the dialer opens empty.
        dial(activity, params != null ? params.get("destinationNumber") : null);
    }

    /** call/makePstnCall: args[0] is the call parameter map or its JSON (phoneNumber, ...). */
    public static void makePSTNCallGather(Activity activity, Object... args) {
        String number = null;
        if (args != null && args.length > 0 && args[0] != null) {
            Object first = args[0];
            // A String is parsed as JSON, and any other object is converted by fastjson. That
            // object must become a JSON object, because the cast to JSONObject throws for an array
            // or a plain value.
            JSONObject params = first instanceof String ? JSON.parseObject((String) first) : (JSONObject) JSON.toJSON(first);
            if (params != null) {
                number = params.getString("phoneNumber");
                if (TextUtils.isEmpty(number)) {
                    // phoneNumber takes precedence; destinationNumber is read only when
                    // phoneNumber is missing or empty.
                    number = params.getString("destinationNumber");
                }
            }
        }
        dial(activity, number);
    }

    /** The number (and how it is shown) of a destination type's service line, for a location. */
    public static CTPSTNDestinationNumber getDestinationNumberByDestinationType(Context context, String destinationType, CallLocation location) {
        // Types it does not recognise fall through to the general branches and get the mainland or
        // overseas service number.
        DestinationType type = DestinationType.getCallTypeByStringValue(destinationType);
        boolean china = location == CallLocation.CALL_LOCATION_CHINA_MAINLAND;
        CTPSTNDestinationNumber number = new CTPSTNDestinationNumber();
        if (type == DestinationType.DESTINATION_TYPE_TO_BUSINESS_TRAVEL) {
            // Business travel picks both the number key and the display key by location.
            number.destinationNumber = CallNumberManager.getCtripServiceCallConfigByKey(china
                    ? CallNumberManager.CALL_CONFIG_KEY_BIZTRAVEL_MAINLAND_PSTN_NUMBER : CallNumberManager.CALL_CONFIG_KEY_CONSULT_WIDGET_BIZTRAVEL_OVERSEA_PSTN_NUMBER);
            number.destinationNumberDisplay = CallNumberManager.getCtripServiceCallConfigByKey(china
                    ? CallNumberManager.CALL_CONFIG_KEY_BIZTRAVEL_MAINLAND_PSTN_NUMBER_DISPLAY : CallNumberManager.CALL_CONFIG_KEY_BIZTRAVEL_OVERSEA_PSTN_NUMBER_DISPLAY);
        } else if (type == DestinationType.DESTINATION_TYPE_TO_CUSTOMER_SERVICE_VIP) {
            // The VIP line uses the same keys wherever the call is made from.
            number.destinationNumber = CallNumberManager.getCtripServiceCallConfigByKey(CallNumberManager.CALL_CONFIG_KEY_VIP_SERVICE_PSTN_NUMBER);
            number.destinationNumberDisplay = CallNumberManager.getCtripServiceCallConfigByKey(CallNumberManager.CALL_CONFIG_KEY_VIP_SERVICE_PSTN_NUMBER_DISPLAY);
        } else if (china) {
            // The mainland number comes from a dedicated getter rather than a config key; only its
            // display text is read by key.
            number.destinationNumber = CallNumberManager.getMainlandCtripServicePstnNumberForAndroid();
            number.destinationNumberDisplay = CallNumberManager.getCtripServiceCallConfigByKey(CallNumberManager.CALL_CONFIG_KEY_MAINLAND_CTRIP_SERVICE_PSTN_NUMBER_DISPLAY);
        } else {
            number.destinationNumber = CallNumberManager.getCtripServiceCallConfigByKey(CallNumberManager.CALL_CONFIG_KEY_CONSULT_WIDGET_OVERSEA_CTRIP_SERVICE_PSTN_NUMBER);
            if (TextUtils.isEmpty(number.destinationNumber)) {
                // The overseas branch is the only one with a built-in number when the config has
                // none.
                number.destinationNumber = CallNumberManager.CONSULT_WIDGET_OVERSEA_CTRIP_NO;
            }
            number.destinationNumberDisplay = CallNumberManager.getCtripServiceCallConfigByKey(CallNumberManager.CALL_CONFIG_KEY_OVERSEA_CTRIP_SERVICE_PSTN_NUMBER_DISPLAY);
        }
        if (TextUtils.isEmpty(number.destinationNumber)) {
            // Returning null, rather than an empty number, lets makeCTPSTNCall report failure
            // instead of opening an empty dialer.
            return null;
        }
        if (TextUtils.isEmpty(number.destinationNumberDisplay)) {
            // When no display text is configured, the raw number is shown instead.
            number.destinationNumberDisplay = number.destinationNumber;
        }
        return number;
    }

    public static String getChannelNumberByBusinessName(String businessName) {
        // Looks up the business's channel code in CallNumberManager.
        return CallNumberManager.getBizCode(businessName);
    }

    // ---- VoIP ----

    /** Whether VoIP calls can be made: never, as the call kit reaches no VoIP service here. */
    public static boolean isVOIPEnable() {
        return false;
    }

    public static boolean isVoIPCalling() {
        // Asks the call kit whether a call is in progress; doVoIPLogoutWithCallCheck depends on
        // this answer.
        return CallManager.getInstance().isCalling();
    }

    public static boolean isLogin() {
        return CtripLoginManager.isMemberLogin();
    }

    public static void makeVoipCallGather(Activity activity, BusObject.AsyncCallResultListener listener, Object... args) {
        // Each call gets a new CTVoipCallOperation, so no state carries over from one call to the
        // next.
        new CTVoipCallOperation().doVoipCall(activity, listener, args);
    }

    public static void postAsyncCallResultOnly(BusObject.AsyncCallResultListener listener, VoipCallResult result) {
        if (listener != null) {
            // Uses the same empty code and spliced message as the dialer path, so listeners parse
            // both the same way.
            listener.asyncCallResult("", CallResultMessageSpliceUtil.spliceVoipCallResultMessage(null, result));
        }
    }

    public static String voipToCtripServicePrepare(String businessName, String pageId) {
        // These prepare methods return the number the VoIP call should go to. Here that is the
        // configured service VoIP number, or null when the config has none.
        return CallNumberManager.getCtripServiceCallConfigByKey(CallNumberManager.CALL_CONFIG_KEY_CTRIP_SERVICE_VOIP_NUMBER);
    }

    public static String voipToCustomServicePrepare(String destinationNumber, String channelNumber, String pageId,
                                                    BusObject.AsyncCallResultListener listener) {
        // The given destination number is returned unchanged.
        return destinationNumber;
    }

    public static String voipToCtripAgentPrepare(String destinationNumber, String pageId, BusObject.AsyncCallResultListener listener) {
        return destinationNumber;
    }

    public static String voipToBusinessTravelPrepare(String pageId) {
        // The business-travel VoIP number comes from the service call config.
        return CallNumberManager.getCtripServiceCallConfigByKey(CallNumberManager.CALL_CONFIG_KEY_BIZTRAVEL_VOIP_NUMBER);
    }

    public static String voipToCustomerServiceVIPPrepare(String pageId) {
        // The VIP VoIP number comes from the service call config.
        return CallNumberManager.getCtripServiceCallConfigByKey(CallNumberManager.CALL_CONFIG_KEY_VIP_SERVICE_VOIP_NUMBER);
    }

    /** Keeps the SIP account the call kit registers with. */
    public static void callkitManagerInit(Activity activity, String sipId) {
        // Only the SIP id is kept; the activity is not stored.
        voipSipId = sipId;
    }

    /**
     * Empty: there is no base configuration for the call kit to set.
     */
    public static void initCallKitBaseConfig() {
    }

    public static String getVoIPSipId() {
        return voipSipId;
    }

    public static void doVoIPLogout() {
        // After logout, getVoIPSipId returns null until callkitManagerInit runs again.
        voipSipId = null;
    }

    public static void doVoIPLogoutWithCallCheck() {
        // The SIP id is kept while the call kit reports a call in progress, so that call is not
        // logged out.
        if (!isVoIPCalling()) {
            doVoIPLogout();
        }
    }

    /** The VoIP call history belongs to the call kit; with none here the callback runs at once. */
    public static void showCallHistory(Context context, boolean fromNotice, String source, IShowHistoryCallback callback) {
        // The callback runs synchronously, before showCallHistory returns.
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Incoming VoIP calls need the call kit's service; none rings here. */
    public static void incallPush(Context context, Map<String, String> incallMap) {
    }

    /**
     * Empty, like incallPush: no local notification is created.
     */
    public static void createLocalCancelNotification(Context context, Map<String, String> incallMap) {
    }

    /**
     * Empty: this class shows no VoIP notification, so there is nothing to dismiss.
     */
    public static void dismissVoipNotification(boolean incall, boolean cancel) {
    }
}
