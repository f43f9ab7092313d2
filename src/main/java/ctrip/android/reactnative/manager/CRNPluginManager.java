/*
 * Maps plugin and function names to annotated methods of CRNPlugin objects and invokes those
 * methods by reflection. Registration scans each plugin's public methods for CRNPluginMethod,
 * checks their parameter types, and stores one entry per declared name in a map guarded by its own
 * lock. invokeCallback resolves a module and method to an entry, falling back to the module's "*"
 * entry, and supplies the current Activity when none is given. When the call throws, it reports
 * the failure to the callback and as a dev trace. Static helpers build status maps and read
 * optional arguments.
 */
package ctrip.android.reactnative.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.foundation.util.UBTLogUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CRNPluginManager {

    /**
     * One registration entry: the plugin instance that receives the call and the reflected method
     * to run on it. Several keys may share one entry.
     */
    private static class CRNPluginParam {
        CRNPlugin mCRNPlugin;
        Method mCallFunction;
    }

    private static class CRNPluginHolder {
        private final static CRNPluginManager INSTANCE = new CRNPluginManager();
    }

    public static CRNPluginManager get() {
        return CRNPluginHolder.INSTANCE;
    }

    //For function of CRNPlugin register.
    private final HashMap<String, CRNPluginParam> mFunctionMap = new HashMap();

    //For core plugins to load.
    private boolean mLoadPlugin = false;

    private CRNPluginManager() {
    }

    //Regist all plugin instance.
    // 注册插件
    public void registCorePulgins(List<CRNPlugin> corePlugins) {
        // 如果已经调用过此方法，此是无任何操作
        // 注册过，直接退出
        if (mLoadPlugin) {
            return;
        }
        // The flag is set only after registFunctions returns, so if that call throws on a bad
        // signature, a later call scans the list again.
        registFunctions(corePlugins);
        mLoadPlugin = true;
    }

    //Regist interested plugin function.
    public void registFunctions(List<CRNPlugin> corePlugins) {
        // A null list registers nothing. This method has no once-only guard, so a key already
        // present is overwritten by the later registration.
        if (corePlugins != null) {
            // 获取所有的插件对象
            for (CRNPlugin plugin : corePlugins) {
                // 获取插件对象所有的方法
                Method[] methods = plugin.getClass().getMethods();
                if (methods == null) {
                    continue;
                }
                // 遍历所有方法，只关心打了CRNPluginMethod注解的方法
                for (Method method : methods) {
                    CRNPluginMethod crnPluginMethod = method.getAnnotation(CRNPluginMethod.class);
                    if (crnPluginMethod != null) {
                        // 函数参数[Activity, String, ReadableMap, Callback]
                        Class[] params = method.getParameterTypes();
                        // 校验数组即参数类型
                        if (params == null || params.length < 4 || !(params[0] == Activity.class &&
                                params[1] == String.class && params[2] == ReadableMap.class &&
                                params[3] == Callback.class)) {
                            // Throwing here stops the scan, so methods and plugins after this one
                            // stay unregistered, while entries put before it remain.
                            throw new IllegalArgumentException("The parameter tyeps of CRNPluginMethod is illegal! Must be [Activity String ReadableMap Callback]!");
                        }
                        // 创建插件参数类
                        CRNPluginParam functionParam = new CRNPluginParam();
                        functionParam.mCRNPlugin = plugin;
                        // 设置调用的方法
                        functionParam.mCallFunction = method;
                        // 保存映射表
                        synchronized (mFunctionMap) {
                            // A non-empty value wins and functions is then ignored. An annotation
                            // with an empty value and no functions registers nothing.
                            if (!TextUtils.isEmpty(crnPluginMethod.value())) {
                                mFunctionMap.put(getFunctionKey(plugin.getPluginName(), crnPluginMethod.value()), functionParam);
                            } else if (crnPluginMethod.functions().length > 0) {
                                for (String functionName : crnPluginMethod.functions()) {
                                    mFunctionMap.put(getFunctionKey(plugin.getPluginName(), functionName), functionParam);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // module.method
    private static String getFunctionKey(String pluginName, String functionName) {
        // Registration and lookup both build keys here, so the same case handling applies on both
        // sides.
        return String.format("%s.%s", RNUtils.toLowerCase(pluginName), RNUtils.toLowerCase(functionName));
    }

    public Object invokeCallback(Activity activity, String module, String method, ReadableMap arguments, Callback callback, boolean needSynReturn) {
        boolean success = false;
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(method))
            return success;

        // The exact key is tried first. On a miss the module's "*" key is tried, so a method
        // registered as "*" receives every function of its module that has no entry of its own. It
        // still gets the caller's original method name as its second argument.
        String functionKey = getFunctionKey(module, method);
        CRNPluginParam functionParam;
        synchronized (mFunctionMap) {
            functionParam = mFunctionMap.get(functionKey);
            if (functionParam == null) {
                functionKey = getFunctionKey(module, "*");
                functionParam = mFunctionMap.get(functionKey);
            }
        }
        if (functionParam != null) {
            // A null activity is replaced by the current activity from CRNConfig before the call.
            if (activity == null) {
                // 取当前activity作为参数
                activity = CRNConfig.getContextConfig().getCurrentActivity();
            }
            // 将插件Activity标记为非空
            if (activity instanceof CRNBaseActivity) {
                ((CRNBaseActivity) activity).setPluginActivityIsEmpty(false);
            } else if (activity instanceof CRNBaseActivityV2) {
                ((CRNBaseActivityV2) activity).setPluginActivityIsEmpty(false);
            }
            // getMethods lists only public methods; setAccessible lets one declared in a
            // non-public plugin class still be invoked from here.
            try {
                // 反射给插件方法参数设置访问权限
                if (!functionParam.mCallFunction.isAccessible())
                    functionParam.mCallFunction.setAccessible(true);
                // 反射方法调用, 开始调用插件对应的方法
                Object result = functionParam.mCallFunction.invoke(functionParam.mCRNPlugin, activity, method, arguments, callback);
                success = true;
                // Without needSynReturn the plugin's return value is dropped and true is returned.
                // With it the raw result is returned, which is null for a void method.
                if (!needSynReturn) {
                    // 无同步返回值，则直接返回
                    return success;
                }
                return result;
            } catch (Exception e) {
                // A throw inside the plugin arrives wrapped in InvocationTargetException, whose
                // own message can be null, so the description may end in "error:null". The
                // callback gets status -1 and the method returns false.
                e.printStackTrace();
                // 回调失败的数据
                gotoCallback(callback, buildFailedMap(method, "callFunction error: " + module + "." + method + ", error:" + e.getMessage()));
                //ubt log
                Map<String, Object> ubtLog = new HashMap<>();
                ubtLog.put("error", e.getMessage());
                ubtLog.put("source", "invokeCallback");
                ubtLog.put("moduleName", module);
                ubtLog.put("functionName", method);
                UBTLogUtil.logDevTrace("o_crn_callNativeWithCallback_error", ubtLog);
            }
        }
        return success;
    }

    /**
     * A null callback is ignored, and exceptions from invoking it are printed, not rethrown, so
     * failure paths can call this unconditionally.
     */
    public static void gotoCallback(Callback callback, Object... param) {
        if (callback != null) {
            try {
                callback.invoke(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status 0 marks success in every map built here; buildFailedMap(String, String) uses -1.
     */
    public static WritableNativeMap buildSuccessMap(String function) {
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("status", 0);
        map.putString("function", function);
        return map;
    }

    public static WritableNativeMap buildSuccessMap() {
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("status", 0);
        return map;
    }

    public static WritableNativeMap buildFailedMap(String function, String desc) {
        return buildFailedMap(-1, function, desc);
    }

    public static WritableNativeMap buildFailedMap(int status, String function, String desc) {
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("status", status);
        map.putString("function", function);
        map.putString("errorDesc", desc);
        return map;
    }

    public static WritableNativeMap buildFailedMap(int status, String desc) {
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("status", status);
        map.putString("errorDesc", desc);
        return map;
    }

    //读取String，如果返回null，则不存在
    public static String checkValidString(ReadableMap paraMap, String key) {
        // A missing key yields null, so callers test for null instead of calling hasKey
        // themselves.
        return paraMap.hasKey(key) ? paraMap.getString(key) : null;
    }

    /**
     * The value is boxed as a Double, so an integral argument such as 3 comes back as 3.0 and
     * callers convert with intValue or longValue as needed.
     */
    public static Number checkValidDouble(ReadableMap paraMap, String key) {
        return paraMap.hasKey(key) ? Double.valueOf(paraMap.getDouble(key)) : null;
    }

}
