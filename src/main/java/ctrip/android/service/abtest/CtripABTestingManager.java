package ctrip.android.service.abtest;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 从服务端拉取AB测试
 *
 */
public abstract class CtripABTestingManager {
    static final String TAG = "CtripABTestingManager";
    public static final String ABTEST_REQ_FINISH = "ABTEST_REQ_FINISH";

    /**
     * These domain and key strings address data already persisted on the device. Changing one
     * orphans the stored values under the old name.
     */
    static final String ABTestingSPDomain = "BaseABTesingStorageSP";
    static final String STORAGEKEY_SUB = "__abCachedSub__";
    static final String STORAGEKEY_TIME = "__abCachedUpdateTime__";
    static final String ABTestingLocalSPDomain = "BaseABTestingLocalStorageSP";
    static final String STORAGEKEY_LastResponseCverKey = "__lastResponseCver__";
    static final String STORAGEKEY_LastResponseTS = "__lastResponseTs__";
    static final String STORAGEKEY_LastCverKey = "lastCver";

    /**
     * volatile lets the double-checked init in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile CtripABTestingManager instanceImpl;

    // get the proper implement
    public static CtripABTestingManager getInstance(){
        // Double-checked locking means only the first access takes the class lock.
        if (instanceImpl == null){
            synchronized (CtripABTestingManager.class){
                if (instanceImpl == null){
                    // This default is used only when no delegate was installed before the first
                    // getInstance call.
                    instanceImpl = JavaAbTestingImpl.getInstanceImpl();
                }
            }
        }
        return instanceImpl;
    }

    // 设置ABTest实现
    public static void setDelegate(CtripABTestingManager delegateManager){
        // A null delegate is ignored, so the current implementation stays in place.
        if (delegateManager == null){
            return;
        }
        synchronized (CtripABTestingManager.class) {
            // Callers that already hold the previous instance keep using it. Only later
            // getInstance calls see this delegate.
            instanceImpl = delegateManager;
        }
    }

    // loading the Configuration of AB Test
    public void init(ABTestFilter maybeFilter){}

    // call server for new AB test
    public void sendGetABTestModels(){
        // The base version only logs. Implementations must override it to actually request data.
        LogUtil.d("abtest", "sendGetABTestModels:" + this);
    }

    // call server for new AB test with callback
    @Deprecated
    abstract public void sendGetABTestModelsWithCallBack(CtripABTestCallBack callBack);

    // get AB test net request parm result by exp code
    abstract public CtripABTestResultModel getABTestResultModelByExpCode(String expCode, Map<String, Object> context);

    // get AB test net request parm result by exp code , user local storage control the result
    abstract public CtripABTestResultModel getABTestResultModelByExpCode(String expCode, Map<String, Object> context, boolean needLocalStorageAbTest);

    // get AB test net request parm result by callback
    abstract public void getABTestResultModelByExpCode(String expCode, Map<String, Object> context, AsyncABResultCallback callback);

    // get AB test net request parm result by callback, user local storage control the result
    abstract public void getABTestResultModelByExpCode(String expCode, Map<String, Object> context, AsyncABResultCallback callback, boolean needLocalStorageAbTest);

    // get AB test result from local sp
    abstract public CtripABTestResultModel getABTestingResultFromLocalSP(String expCode);

    // add one AB Test Callback
    abstract public void addABTestResultCallback(final OnABResultCallback result);

    // remove one Test  Callback
    abstract public void removeABTestResultCallback(final OnABResultCallback result);

    // log the custom abtest by clientId
    abstract public void logCustomerABTestInfo(String expCode, String expVersion, Map<String, String> expAttrsMap);

    // user local storage
    abstract public void addKeepAbTestItem(CtripABTestResultModel model);
    abstract public void removeKeepAbTestItem(CtripABTestResultModel model);
    abstract public void addKeepAbTestItems(List<CtripABTestResultModel> models);

    // remove old local AB Test  by app upgrade
    public abstract void removeLocalABInAppUpgrade();

    // remove all local AB Test
    abstract public void removeAllLocalABTestItem();

    // 获取本地AB测试缓存
    public static ConcurrentHashMap<String, CtripABTestResultModel> getLocalAbTestMap() {
        // Only the Java implementation exposes its local cache. Any other delegate gets a new
        // empty map, and writes to that map are kept nowhere.
        if (getInstance() instanceof JavaAbTestingImpl) {
            return JavaAbTestingImpl.getLocalAbTestMap();
        }
        return new ConcurrentHashMap<String, CtripABTestResultModel>();
    }

    // ABTest callback
    @ProguardKeep
    public interface CtripABTestCallBack {
        public void abTestCallback(boolean hasResult);
    }

    // ABTest callback
    public interface OnABResultCallback {
        void onResult();
    }

    public interface AsyncABResultCallback {
        void onResult(CtripABTestResultModel abTestResultModel);
    }

    // set ABTest result list
    abstract public void setAbtestResultList(List<CtripABTestResultModel> abtestList);

    // ABTest info for bussiness
    abstract public ArrayList<CtripABTestResultModel> getAbtestResultList();

    // ABTest info include local
    abstract public ArrayList<CtripABTestResultModel> getAbtestResultListMixLocal();

    // ABTest info from SP
    abstract public ArrayList<CtripABTestResultModel> getCachedABTestExpArray();

    // some request for get ABTest info
    @ProguardKeep
    public static class GetABTestRequest {
        public String clientID = null;
        public String appId = null;
        public String lastUpdateTime = null;
        public JSONArray supplementList = null;
        /**
         * Defaults to an empty string rather than null.
         */
        public String expCodes = "";

        public GetABTestRequest() {
            appId = AppInfoConfig.getAppId();
            // An empty string means no update time has been stored yet.
            lastUpdateTime = CTKVStorage.getInstance().getString(ABTestingSPDomain, STORAGEKEY_TIME, "");
            String sub = CTKVStorage.getInstance().getString(ABTestingSPDomain, STORAGEKEY_SUB, "");
            // supplementList stays null when nothing is stored. A malformed stored value is not
            // caught here, so a parse failure escapes the constructor.
            if (!TextUtils.isEmpty(sub)) {
                supplementList = JSON.parseArray(sub);
            }
            // If clientId lookup fails, the error is logged and clientID stays null. The request
            // is still built.
            try {
                clientID = ClientID.getClientID();
            }catch (Exception e){
                LogUtil.e("error when get clientId", e);
            }
            LogUtil.e("current clientId:" + clientID);
        }

        public String getPath() {
            return "16647/getABTestData.json";
        }
    }

    // some response for get ABTest info
    @ProguardKeep
    public static class GetABTestResponse {
        /**
         * Under fastjson mapping the public field names are the JSON keys, so renaming one changes
         * the wire format.
         */
        public String result;
        public String lastUpdateTime;
        public String ExpCount;          // count of test
    }

    // ABTest mode
    @ProguardKeep
    public static class CtripABTestResultModel {
        /**
         * Strings default to empty, not null. attrs stays null until it is filled.
         */
        public String expCode    = "";       // string
        public String beginTime  = "";       // string
        public String endTime    = "";       // string
        public String end        = "";       // string
        public String expVersion = "";       // string
        public String expDefaultVersion = "";// string
        public boolean state    = false;     // boolean
        public JSONObject attrs = null;
        public String expResult = "";       // string
    }
}
