/*
 * Keeps the caller's SIP account (id and password) for the current voip key, plus per-call details
 * such as the target user, business code and incoming-call uid. getMyVoipAccount asks the server
 * for the account; on success saveSipidToCache writes it to the static memory fields and to
 * key-value storage. On an error or an empty sipID, getSipInfoFromSharedPreference answers from
 * memory or storage, and only if that fails is failure reported. The static fields are shared by
 * every instance and static method, while the instance fields hold call details set by callers. A
 * few feature switches read stored experiment results or an A/B test result.
 */
package ctrip.android.call.manager;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import ctrip.android.call.request.SetP2PData;
import ctrip.android.call.util.VoIPCTKVStorageUtil;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class CtripCallAccountManager {

    public static final String KEY_VOIP_CALL_NUMBER = "voipCallNumber";
    public static final String KEY_VOIP_CALL_NUMBER_BIZ_TRA = "voipCallNumber_businessTravle";
    public static final String KEY_VOIP_CALL_NUMBER__VIP = "voipCallNumber_VIP";
    private static final String TAG = "CtripCallAccountManager";
    public static final String VOIP_NUMBER = "300005";
    public static final String VOIP_NUMBER_BZ_TRAVEL = "301197";
    public static final String VOIP_NUMBER_TEST = "330902";
    public static final String VOIP_NUMBER_VIP = "300803";
    /**
     * cacheSipId, cacheSipPass and cacheUID form one account; cacheUID holds the voip key the
     * account belongs to and is compared against the current key before the account is reused.
     */
    private static String cacheSipId;
    private static String cacheSipPass;
    private static String cacheToUserSipId;
    private static String cacheUID;
    private static CtripCallAccountManager instance;
    private static String savedServer;
    /**
     * Per-call details held on the instance; they are only stored and returned here, with no
     * fallback when unset.
     */
    private String cacheToServiceBizCode;
    private String cacheToServiceBizName;
    private String cacheToUserId;
    private String cacheVoipNumber;
    private String inComingCallUid;
    private static ArrayMap<String, String> cachedUserSipMap = new ArrayMap();

    public String getCacheToServiceBizCode() {
        return this.cacheToServiceBizCode;
    }

    public String getCacheToUserId() {
        return this.cacheToUserId;
    }

    public String getInComingCallUid() {
        return this.inComingCallUid;
    }

    public void setCacheToServiceBizCode(String cacheToServiceBizCode) {
        this.cacheToServiceBizCode = cacheToServiceBizCode;
    }

    public void setCacheToServiceBizName(String cacheToServiceBizName) {
        this.cacheToServiceBizName = cacheToServiceBizName;
    }

    public void setCacheToUserId(String cacheToUserId) {
        this.cacheToUserId = cacheToUserId;
    }



    public void setCacheToVoIPNumber(String voipNumber) {
        this.cacheVoipNumber = voipNumber;
    }

    public void setInComingCallUid(String inComingCallUid) {
        this.inComingCallUid = inComingCallUid;
    }

    public String getCacheVoIpNumber() {
        // Uses the mobile-config number under KEY_VOIP_CALL_NUMBER when it is non-empty, otherwise
        // VOIP_NUMBER; an empty or missing config value gives "300005".
        return !StringUtil.isEmpty(CallNumberManager.getMobileConfigNumber(KEY_VOIP_CALL_NUMBER)) ?
                CallNumberManager.getMobileConfigNumber(KEY_VOIP_CALL_NUMBER) : VOIP_NUMBER;
    }

    public String getToUserSipId() {
        return cacheToUserSipId;
    }

    public String getMySipId() {
        return cacheSipId;
    }

    public String getToServiceBizName() {
        return cacheToServiceBizName;
    }

    /**
     * Every call in this class passes an empty message and true for isCallFromUID; only the
     * success flag, sipid and password vary.
     */
    public static interface OnVoIPAccountResult {
        public void onResult(String message, boolean isSuccess, String sipid, String password,
                             boolean isCallFromUID);
    }

    public static void getMyVoipAccount(final OnVoIPAccountResult onVoIPAccountResult) {
        // The key is read once before sending, so caching on success and the storage fallback on
        // failure both use the key the request was made for, even if login state changes while it
        // is in flight.
        final String voipKey = SetP2PData.getVoipKey();
        SetP2PData.VoipSipIDRequest voipSipIDRequest = new SetP2PData.VoipSipIDRequest(voipKey);
        CTHTTPRequest<SetP2PData.VoipSipIDResponse> newRequest = CTHTTPRequest
                .buildHTTPRequest(voipSipIDRequest.getPath(), voipSipIDRequest,
                        SetP2PData.VoipSipIDResponse.class);
        BadNetworkConfig badNetworkConfig = new BadNetworkConfig(true);
        badNetworkConfig.sendWhenAppIsBackground = true;
        newRequest.setBadNetworkConfig(badNetworkConfig);
        CTHTTPClient.getInstance()
                .sendRequest(newRequest, new CTHTTPCallback<SetP2PData.VoipSipIDResponse>() {
                    @Override
                    public void onResponse(
                            CTHTTPResponse<SetP2PData.VoipSipIDResponse> response) {
                        SetP2PData.VoipSipIDResponse voipSipIDResponse = response.responseBean;
                        // Success needs a body with a non-empty sipID; the password is not
                        // checked, so an empty password is cached and passed on as success.
                        if (voipSipIDResponse != null && !TextUtils.isEmpty(voipSipIDResponse.sipID)) {
                            invokeInitCallback(true, voipSipIDResponse.sipID, voipSipIDResponse.password);
                        } else {
                            handleError("sip_id_empty");
                        }
                    }

                    @Override
                    public void onError(CTHTTPError error) {
                        handleError("sip_id_fail");
                    }

                    // The storage fallback is tried only when a callback exists; if it finds a
                    // usable account the callback is posted with success and this returns before
                    // logging, otherwise the callback gets failure with empty strings.
                    private void handleError(String reason) {
                        OnVoIPAccountResult result = onVoIPAccountResult;
                        if (result != null) {
                            if (getSipInfoFromSharedPreference(result, voipKey)) {
                                return;
                            }
                            onVoIPAccountResult.onResult("", false, "", "", true);
                        }
                        LogUtil.d("CtripCallAccountManager", "get voip info fail");
                    }

                    private void invokeInitCallback(boolean isSuccess, String sipId, String sipPass) {
                        LogUtil.d("CtripCallAccountManager", "read sipinfo from net");
                        // With a null callback nothing is cached, so a later fallback will not see
                        // this result.
                        if (onVoIPAccountResult != null) {
                            saveSipidToCache(voipKey, sipId, sipPass);
                            onVoIPAccountResult.onResult("", isSuccess, sipId, sipPass, true);
                        }
                    }
                });
    }

    /**
     * Answers from the cached account for key voipKey. It first loads that account from storage when
     * memory holds another key or any of the three memory fields is empty. Entries are stored as
     * "uid;sipId;password". Returns true only if the callback was scheduled.
     */
    private static boolean getSipInfoFromSharedPreference(
            final OnVoIPAccountResult onVoIPAccountResult, final String voipKey) {
        // A memory cache for a different key is reloaded from the stored entry for this key.
        if (!StringUtil.equals(voipKey, cacheUID) || StringUtil.isEmpty(cacheSipId) || StringUtil.isEmpty(
                cacheSipPass)) {
            // Missing entries read as "", which skips parsing and leaves the memory fields as they
            // were.
            String storedSipInfo = VoIPCTKVStorageUtil.getString("permission_data", "new_mysipinfo_" + voipKey, "");
            if (!StringUtil.isEmpty(storedSipInfo)) {
                try {
                    // "U1;sip9;pw" gives cacheUID "U1", cacheSipId "sip9", cacheSipPass "pw"; a
                    // shorter entry throws inside the try, after any earlier fields were already
                    // overwritten.
                    String[] split = storedSipInfo.split(";");
                    cacheUID = split[0];
                    cacheSipId = split[1];
                    cacheSipPass = split[2];
                    // Keeps the current-account entry in step with the account just loaded, in the
                    // same "sipId;password" form that saveSipidToCache writes.
                    VoIPCTKVStorageUtil.setString("permission_data", "new_current_account_sipinfo", cacheSipId + ";" + cacheSipPass);
                    LogUtil.d("CtripCallAccountManager", "read sipinfo from sp cache");
                } catch (Exception e) {
                    LogUtil.e("error when parse sp voip sip info", e);
                }
            }
        }

        // Re-checked after loading, so false comes back when storage was empty, malformed or held
        // an entry whose uid differs from voipKey.
        if (!StringUtil.equals(voipKey, cacheUID) || StringUtil.isEmpty(cacheSipId) || StringUtil.isEmpty(cacheSipPass)) {
            return false;
        }
        LogUtil.d("CtripCallAccountManager", "read sipinfo from mem");
        // The static fields are read when the runnable runs, not when it is posted, so a save in
        // between changes what the callback receives.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onVoIPAccountResult.onResult("", true, cacheSipId, cacheSipPass, true);
            }
        });
        return true;
    }

    /**
     * Updates memory, the per-key entry "uid;sipId;password" and the
     * current-account entry "sipId;password" together. The per-key entry is later split on ';'.
     */
    public static void saveSipidToCache(String voipKey, String sipId, String sipPass) {
        // Fields are assigned before writing because the current-account entry is built from
        // cacheSipId and cacheSipPass; neither value may contain ';', since readers take the first
        // three split parts.
        cacheUID = voipKey;
        cacheSipId = sipId;
        cacheSipPass = sipPass;
        VoIPCTKVStorageUtil.setString("permission_data", "new_mysipinfo_" + voipKey, voipKey + ";" + sipId + ";" + sipPass);
        VoIPCTKVStorageUtil.setString("permission_data", "new_current_account_sipinfo", cacheSipId + ";" + cacheSipPass);
    }

    /**
     * A sipId already in memory is returned without comparing it to voipKey. Returns null when nothing
     * is stored. A stored entry with fewer than three ';'-separated parts throws
     * ArrayIndexOutOfBoundsException to the caller.
     */
    public static String getCacheSipIdFromSharedProference(String voipKey) {
        if (!TextUtils.isEmpty(cacheSipId)) {
            return cacheSipId;
        }
        String storedSipInfo = VoIPCTKVStorageUtil.getString("permission_data", "new_mysipinfo_" + voipKey, "");
        if (StringUtil.isEmpty(storedSipInfo)) {
            return null;
        }
        // Unlike getSipInfoFromSharedPreference, parsing here has no catch and does not rewrite
        // the current-account entry.
        String[] split = storedSipInfo.split(";");
        cacheUID = split[0];
        cacheSipId = split[1];
        cacheSipPass = split[2];
        return cacheSipId;
    }

    public static boolean useVoIPSDK() {
        return true;
    }

    public static void updatePushTrack(String str, String str2, String str3, String str4, String str5) {
    }

    public static boolean isP2PEnable() {
        // A missing stored value defaults to "B", so P2P counts as enabled until some other value
        // is stored.
        return "B".equals(
                VoIPCTKVStorageUtil.getString("IMExpTestResult", "IMVoIPTExp", "B"));
    }

    public static boolean showVIPOperationLayout() {
        CtripABTestingManager.CtripABTestResultModel aBTestResultModelByExpCode = CtripABTestingManager.getInstance().getABTestResultModelByExpCode("200107_BBZ_gbzx", null);
        // False when the experiment has no result model or its expVersion is anything other than
        // "G".
        return aBTestResultModelByExpCode != null && StringUtil.equals(aBTestResultModelByExpCode.expVersion, "G");
    }

    public static void sendPushCallBack(String str, String str2) {
    }
}
