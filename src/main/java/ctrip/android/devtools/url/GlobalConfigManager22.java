/*
 * Applies and undoes integration-test configuration bundles, each a named module described as JSON
 * with package, mobile config, AB test and storage entries. init reads the stored module map once
 * and passes each module to initConfig, which either re-registers AB entries for a module already
 * recorded as applied, or starts previews for packages and mobile configs, writes storage
 * overrides and keeps a snapshot of what it changed under per-module storage keys. Previews finish
 * through callbacks, and a per-module counter decides when the module is recorded as applied.
 * deleteModule reads those snapshots back to undo a module, and results go to a registered
 * callback or a toast.
 */
package ctrip.android.devtools.url;

import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalConfigManager22 {

    private static final String TAG="GlobalConfigManager";
    /**
     * Eager singleton, built at class load and returned by getInstance.
     */
    private static final GlobalConfigManager22 instance = new GlobalConfigManager22();
    /**
     * Storage domain for all bookkeeping keys; the key constants below are prefixes joined to the
     * module name with no separator, e.g. OLD_PACKAGES with module "m1" gives "old_packagesm1".
     */
    public static final String DOMAIN = "IntegrateTestConfig";
    public static final String ALL_MODULE = "all_module";
    public static final String URL_PREFIX = "dev://IntegrateTestConfig";
    public static final String OLD_PACKAGES = "old_packages";
    public static final String OLD_MOBILE_CONFIG = "old_mobile_config";
    public static final String OLD_STORAGE = "old_storage";
    public static final String MODULE_RESULT = "module_result";
    /**
     * Not used; pending previews are counted per module in moduleCounts.
     */
    private AtomicInteger count =new AtomicInteger(0);
    /**
     * Number of package and mobile config previews still awaiting a success callback, per module.
     */
    private final ConcurrentHashMap<String, AtomicInteger> moduleCounts = new ConcurrentHashMap<>();
    /**
     * When set, results go to this callback instead of a toast.
     */
    private NoticeResultCallback noticeResult;
    /**
     * Set before storage is read, so a second init call returns at once even if the first found
     * nothing stored.
     */
    private boolean hasInit=false;
    
    // AB测试配置存储
    private Map<String, CtripABTestingManager.CtripABTestResultModel> abTest = new HashMap<>();
    
    // 配置执行结果枚举
    public enum ConfigResult {
        APPLY_SUCCESS,    // 应用成功
        APPLY_FAIL,       // 应用失败
        SCAN_SUCCESS,     // 扫码成功
        SCAN_FAIL,        // 扫码失败
        REMOVE_CPMFIG_SUCCESS// 删除用户参数，恢复默认值
    }
    
    // 结果通知回调接口
    public interface NoticeResultCallback {
        void onResult(ConfigResult result, String message);
    }
    
    /**
     * 初始化方法,从缓存读取并应用已配置的模块
     */
    public void init() {
        // The flag is set before the stored map is checked, so an empty or unparseable map is not
        // retried by later calls.
        if(hasInit)return;
        hasInit=true;
        
        // 从缓存读取已配置的模块
        String moduleConfig = CTStorage.getInstance().get(DOMAIN, ALL_MODULE, null);
        if (moduleConfig == null || moduleConfig.isEmpty()) {
            return;
        }
        Log.i(TAG, "init: "+moduleConfig);
        
        try {
            // The stored value must be a JSON object keyed by module name; a parse failure stops
            // the loop silently, and modules handled before it stay applied.
            JSONObject modules = new JSONObject(moduleConfig);
            Iterator<String> keys = modules.keys();
            
            // 遍历并解析每个模块
            while (keys.hasNext()) {
                String key = keys.next();
                // optJSONObject yields null for non-object values, which parseModule then skips.
                JSONObject value = modules.optJSONObject(key);
                 parseModule(key,value);
            }
        } catch (Exception e) {
        }
    }

    private void parseModule(String moduleName, JSONObject json) {
        if(moduleName==null||json==null)return;
        initConfig(moduleName,json);

    }
    private void initConfig(String moduleName, JSONObject json){
        // 步骤1: 检查模块配置结果,true时只需要配置AB
        String name = json.optString("name");
        // A module recorded as applied skips previews and storage writes, but its AB entries are
        // rebuilt because the AB map lives only in memory.
        if(isModuleApply(moduleName)){
            // 如果上一次已经应用过了,就只需要进行AB配置
            initABTestConfig(json.optJSONArray("abTest"));
            showSuccessToast(name);
            return;
        }
        
        // 步骤2: 初始化安装包配置
        initPackages(name,moduleName, json.optJSONArray("packages"));
        
        // 步骤3: 初始化Mobile配置
        initMobileConfig(name,moduleName, json.optJSONArray("mobileConfig"));
        
        // 步骤4: 初始化AB测试配置
        initABTestConfig(json.optJSONArray("abTest"));
        
        // 步骤5: 初始化额外参数配置
        initExtParam(moduleName, json.optJSONArray("extParam"));
        
       // 当无待完成的预览任务时,直接触发配置成功回调
        if (moduleCount(moduleName).get() == 0) {
            // 记录该模块配置结果
            recordModuleSuccess(moduleName);
            // The counter is zero here when neither packages nor mobileConfig had entries, so a
            // module holding only abTest and extParam records success directly; otherwise success
            // is left to the preview callbacks.
            showSuccessToast(name);
        }
    }

    /**
     * Undoes a module from its snapshots, then clears the whole AB map, including other modules'
     * entries, and removes the result flag so the next initConfig reapplies everything.
     */
    private void deleteModule(String moduleName) {

        // 删除安装包配置
        deletePackages(moduleName);
        
        // 恢复存储的默认值
        restoreStorage(moduleName);
        
        // 删除Mobile配置
        deleteMobileConfig(moduleName);
        
        // 清理AB测试配置
        abTest.clear();
        
        // 删除模块结果记录
        removeModuleResult(moduleName);
    }
    /**
     * Raises the counter by the array length before any preview starts; with 3 packages it becomes
     * 3 and the third onSuccess takes it to zero and records the module.
     */
    private void initPackages(String name,String moduleName, JSONArray packages) {
        if(packages==null)return;
        Log.i(TAG, "initPackages: "+moduleName);
        // 计数器 - 用于跟踪多个安装包的预配置状态（初始化时计数应该要加其其操作项的数量，初始化完成后减去固定值为0之后才会配置成功）
        moduleCount(moduleName).addAndGet(packages.length());
        // Channels are collected so deletePackages can remove them later; the list is saved after
        // the loop and replaces any earlier list for this module.
        JSONArray oldPackages = new JSONArray();
        for (int i = 0; i < packages.length(); i++) {
            try {
                JSONObject packageObj = packages.optJSONObject(i);
                String buildId = packageObj.optString("buildId");
                String channel = packageObj.optString("channel");
                
                // 生成预览URL
                String previewUrl = generateCRNPreviewUrl(buildId, channel);
                
                // 添加到旧包列表
                oldPackages.put(channel);
                
                // 触发预览
                previewPackage( moduleName,name,previewUrl);
            } catch (Exception e) {
            }
        }

        // 保存旧包配置
        CTStorage.getInstance().set(DOMAIN,OLD_PACKAGES+moduleName, oldPackages.toString(), -1);
    }

    /**
     * 删除旧安装包配置
     */
    private void deletePackages(String moduleID) {
        Log.i(TAG, "deletePackages: "+moduleID);
        // Any exception while parsing or deleting ends the loop, and the stored list is removed
        // afterwards either way.
        String oldPackagesStr = CTStorage.getInstance().get(DOMAIN, OLD_PACKAGES+moduleID, null);
        try {
            JSONArray oldPackages = new JSONArray(oldPackagesStr);
            // 遍历删除每个旧包
            for (int i = 0; i < oldPackages.length(); i++) {
                String channel = oldPackages.optString(i);
                if (channel != null && !channel.isEmpty()) {
                    // Channel names are the ones initPackages saved for this module.
                    PackagePreViewManager.deleteNameModule(channel);
                }
            }
        } catch (Exception e) {
        }
        CTStorage.getInstance().remove(DOMAIN,OLD_PACKAGES+moduleID);
    }

    /**
     * 删除旧Mobile配置
     */
    private void deleteMobileConfig(String versionCode) {
        // The key suffix is the module name that deleteModule passes in.
        Log.i(TAG, "deleteMobileConfig: "+versionCode);
        String oldMobileConfigStr = CTStorage.getInstance().get(DOMAIN, OLD_MOBILE_CONFIG+versionCode, null);
        
        try {
            JSONArray oldMobileConfig = new JSONArray(oldMobileConfigStr);
            // 遍历删除每个旧配置
            for (int i = 0; i < oldMobileConfig.length(); i++) {
                String configName = oldMobileConfig.optString(i);
                // 使用空字符串清除配置
                CtripMobileConfigManager.addQRCodeScanMobileConfigModel(configName, "");
            }
        } catch (Exception e) {
        }
        CTStorage.getInstance().remove(DOMAIN,OLD_MOBILE_CONFIG+versionCode);
    }

    /**
     * 恢复storage默认值
     */
    private void restoreStorage(String moduleID) {
        Log.i(TAG, "restoreStorage: "+moduleID);
        String oldStorageStr = CTStorage.getInstance().get(DOMAIN, OLD_STORAGE+moduleID, null);
        try {
            JSONArray oldStorage = new JSONArray(oldStorageStr);
            // 遍历恢复每个key的值
            for (int i = 0; i < oldStorage.length(); i++) {
                JSONObject item = oldStorage.optJSONObject(i);
                if (item == null) continue;
                
                String domain = item.optString("domain");
                String key = item.optString("key");
                if (domain == null || domain.isEmpty() || key == null || key.isEmpty()) continue;
                
                String prevValue = item.optString("value");
                // initExtParam saves a null prior value when the key had none; org.json drops a
                // key put with null, so optString returns an empty string and the key is removed
                // rather than set.
                if(prevValue!=null&&!prevValue.isEmpty()){
                    //恢复原来的值
                    CTStorage.getInstance().set(domain,key,prevValue,-1);
                }else{
                    //删除用户设置的key,恢复基础代码的默认值
                    CTStorage.getInstance().remove(domain,key);
                }

            }
        } catch (Exception e) {
        }
        // The snapshot is removed after restoring, so a second restore, such as from a second
        // failed preview, finds nothing to change.
        CTStorage.getInstance().remove(DOMAIN,OLD_STORAGE+moduleID);
    }

    /**
     * 初始化额外参数配置
     */
    private void initExtParam(String moduleID, JSONArray extParam) {
        // Each entry is written to its own domain and key; entries lacking a domain or key are
        // skipped and not recorded.
        if (extParam == null) return;
        
        Log.i(TAG, "initExtParam: "+moduleID);
        JSONArray oldStorage = new JSONArray();
        
        for (int i = 0; i < extParam.length(); i++) {
            try {
                JSONObject item = extParam.optJSONObject(i);
                String domain = item.optString("domain");
                String key = item.optString("key");
                String value = item.optString("value");
                
                if (domain == null || domain.isEmpty() || key == null || key.isEmpty()) continue;
                
                // 保存旧值用于恢复
                String prev = CTStorage.getInstance().get(domain, key, null);
                JSONObject oldItem = new JSONObject();
                oldItem.put("key", key);
                oldItem.put("domain", domain);
                oldItem.put("value", prev);
                oldStorage.put(oldItem);
                
                // 统一存入新值
                CTStorage.getInstance().set(domain, key, value, -1);
            } catch (Exception e) {
            }
        }
        // 保存旧存储配置
        CTStorage.getInstance().set(DOMAIN,OLD_STORAGE+moduleID, oldStorage.toString(), -1);
    }

    /**
     * 初始化Mobile配置
     */
    private void initMobileConfig(String name,String moduleName, JSONArray mobileConfig) {
        // Adds to the same counter as initPackages; 2 packages plus 1 mobile config give 3 pending
        // previews.
        if(mobileConfig==null)return;
        Log.i(TAG, "initMobileConfig: "+moduleName);
        JSONArray oldMobileConfig = new JSONArray();
        // 增加计数（初始化时计数应该要加其其操作项的数量，初始化完成后减去固定值为0之后才会配置成功）
        moduleCount(moduleName).addAndGet( mobileConfig.length());
        for (int i = 0; i < mobileConfig.length(); i++) {
            try {
                JSONObject item = mobileConfig.optJSONObject(i);
                String configName = item.optString("configName");
                String versionCode = item.optString("versionCode");
                
                // 生成Mobile配置预览URL
                String previewUrl = generateMobileConfigPreviewUrl(versionCode, configName);
                
                // 添加到旧配置列表
                oldMobileConfig.put(configName);
                
                // 触发预览
                previewPackage(moduleName,name,previewUrl);
            } catch (Exception e) {
            }
        }
        // 保存旧Mobile配置
        CTStorage.getInstance().set(DOMAIN,OLD_MOBILE_CONFIG+moduleName, oldMobileConfig.toString(), -1);
    }

    /**
     * 生成Mobile配置预览URL
     */
    private String generateMobileConfigPreviewUrl(String versionCode, String configName) {
        // Only versionCode (placed as the config id) and configName (placed as the module name)
        // vary in this link; the environment is not consulted here.
        return "trip-dev://wireless/newMCD?url=http%3A%2F%2Fm.travel.example%2Frestapi%2Fsoa2%2F15766%2FgetMcdPublishPreviewData%3Ftype%3DMobileConfig%26configId%3D" + versionCode + "&_scanPlatform=MobileConfig&_moduleName=" + configName;
    }

    /**
     * 生成CRN包预览URL（根据环境选择不同域名）
     */
    private String generateCRNPreviewUrl(String buildID, String channel) {
        // FAT is tested before UAT, so FAT wins if both report true; with neither, the PROD pair
        // stays.
        String env = "PROD";
        String domain = "http%3A%2F%2Fm.travel.example";
        
        // 根据当前环境选择对应的域名
        if (Env.isFAT()) {
            env = "FAT";
            domain = "http%3A%2F%2Fm.fat.travelqa.example";
        } else if (Env.isUAT()) {
            env = "UAT";
            domain = "http%3A%2F%2Fm.uat.travelqa.example";
        }
        
        // In UAT, env becomes "UAT" with the UAT host, and buildId and channel fill the query;
        // channel is repeated as the module name.
        return "trip-dev://wireless/newMCD?url=" + domain + "%2Frestapi%2Fsoa2%2F15766%2FgetMcdPublishPreviewData%3Ftype%3DReactNative%26buildId%3D" + buildID + "%26env%3D" + env + "%26channel%3D" + channel + "&_scanPlatform=ReactNative&_moduleName=" + channel;
    }

    /**
     * 触发包预览并处理结果（全部预览任务成功后才记录模块配置成功）
     */
    private void previewPackage(String module,String name, String oldPackage) {
        // The third parameter is the full preview link; its query values are parsed into a map and
        // passed along with it.
        PackagePreViewManager.preView(oldPackage, CtripURLUtil.getValueMap(Uri.parse(oldPackage)), new PackagePreViewManager.PreviewConfigCallback() {
            @Override
            public void onSuccess(String type,String buildId, String channel, boolean isPendingDownload, String message) {
                // 预览成功回调
                Log.i(TAG, "onSuccess: "+buildId+" , "+channel);
                // Only the callback that brings this module's counter to exactly zero reports and
                // records success. onFailed never decrements, so after a failed preview no later
                // success records the module.
                if(GlobalConfigManager22.this.moduleCount(module).decrementAndGet()==0){
                    showSuccessToast(name);
                    recordModuleSuccess(module);
                }
            }

            @Override
            public void onFailed(String type, String buildId, String channel, String errMsg) {
                // 预览失败回调
                Log.i(TAG, "onFailed: "+buildId+" , "+channel);
                // A failure shows a fail result and undoes this module's storage overrides at
                // once; the counter is not lowered.
                GlobalConfigManager22.this.showToast(ConfigResult.APPLY_FAIL,buildId+", "+channel+" failed");
                restoreStorage(module);
            }
        });
    }
    /**
     * 记录模块配置成功
     */
    private void recordModuleSuccess(String moduleID) {
        // 存储到storage
        CTStorage.getInstance().set(DOMAIN,MODULE_RESULT+moduleID, "true", -1);
    }

    /**
     * get then putIfAbsent, so concurrent first calls for one name share a single counter: the
     * caller that loses the race adopts the stored one.
     */
    private AtomicInteger moduleCount(String moduleName) {
        AtomicInteger c = moduleCounts.get(moduleName);
        if (c == null) {
            c = new AtomicInteger(0);
            AtomicInteger prev = moduleCounts.putIfAbsent(moduleName, c);
            if (prev != null) c = prev;
        }
        return c;
    }

    private void removeModuleResult(String moduleID) {
        // 从storage删除
        CTStorage.getInstance().remove(DOMAIN,MODULE_RESULT+moduleID);
    }
    
    /**
     * 检查模块是否已配置
     */
    private boolean isModuleApply(String moduleID) {
        // Only the exact stored string "true" counts; a missing key falls back to "false".
        return "true".equals(CTStorage.getInstance().get(DOMAIN,MODULE_RESULT+moduleID, "false"));
    }
    
    /**
     * 触发Toast通知
     */
    private void showToast(ConfigResult result,String msg) {
        // 记录配置结果到日志
        Log.i(TAG, "showToast: "+msg);
        // The callback takes precedence and runs on whatever thread showToast was called from; no
        // toast is shown then.
        if(noticeResult!=null){
            noticeResult.onResult(result,msg);
            return;
        }

        // Toasts are shown on the UI thread; calls from elsewhere are posted there.
        if(ThreadUtils.isMainThread()){
            CommonUtil.showToast(msg);
        }else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.showToast(msg);
                }
            });
        }
    }
    
    /**
     * 显示配置成功Toast
     */
    private void showSuccessToast(String string) {
        // For name "Demo" the message is "IntegrateTestConfig: Demo config success! ".
        showToast(ConfigResult.APPLY_SUCCESS,DOMAIN+": "+string+" config success! ");
    }
    
    /**
     * 初始化AB测试配置
     */
    private void initABTestConfig(JSONArray abTest) {
        if (abTest == null) return;
        Log.i(TAG, "initABTestConfig: ");
        
        for (int i = 0; i < abTest.length(); i++) {
            try {
                JSONObject AbItem = abTest.optJSONObject(i);
                // 使用FastJSON解析JSON字符串为对象
                CtripABTestingManager.CtripABTestResultModel model = JSON.parseObject(AbItem.toString(), CtripABTestingManager.CtripABTestResultModel.class);
                if (model != null) {
                    // 检查冲突
                    if(this.abTest.get(model.expCode)!=null){
                        // A conflict is only logged; the later item replaces the earlier one.
                        Log.i(TAG, "ABTest conflict: "+model.expCode);
                    }

                    // 以key覆盖式存储，key = expCode
                    this.abTest.put(model.expCode, model);
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * 处理扫码数据
     */
    public boolean handleUrl(String data) {
        // Module, switch and name must all be non-empty; switch is true only for the exact value
        // "true", so "on" gives false.
        if (data != null && data.startsWith(URL_PREFIX)) {
            try {
                Uri uri = Uri.parse(data);
                String module = uri.getQueryParameter("module");
                String switchValue = uri.getQueryParameter("switch");
                String name= uri.getQueryParameter("name");
                
                if (module != null && !module.isEmpty() && switchValue != null && !switchValue.isEmpty()&& name != null && !name.isEmpty()) {
                    configModule(module,name, "true".equals(switchValue));
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    private void configModule(String moduleName,String name, boolean aSwitch) {
    }


    // 获取AB测试结果
    public CtripABTestingManager.CtripABTestResultModel getABTestResult(String expCode, Map<String, Object> valueMap) {
        // Answers come only from entries registered by initABTestConfig in this process.
        if (expCode == null) return null;
        
        return this.abTest.get(expCode);
    }

    // 获取单例实例
    public static GlobalConfigManager22 getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier callback; passing null returns to toasts.
     */
    public void setNoticeResult(NoticeResultCallback noticeResult) {
        this.noticeResult = noticeResult;
    }
}
