/*
 * A process-wide key-value store for login data, created once from the application context and
 * seeded with a logged-out status. Every map access locks on the map itself, so put, get, remove
 * and clear can be called from several threads. The login status helpers store a LoginStatusEnum
 * under CTLoginConfig.LOGIN_STATUS_FLAG in the same map.
 */
package ctrip.android.login.businessBean.cachebean;

import android.content.Context;

import java.util.HashMap;

import ctrip.android.login.config.CTLoginConfig;

/**
 * Login相关缓存
 *
 */
public class LoginSessionCache {

    private Context __prefContext = null;
    private HashMap<String, Object> attributeMap = null;
    private static LoginSessionCache instance = null;

    private LoginSessionCache(Context prefContext) {
        __prefContext = prefContext.getApplicationContext();
        attributeMap = new HashMap<String, Object>();
    }

    /**
     * Only the first call uses the context; later calls return the existing instance whatever
     * context they pass.
     */
    public static synchronized LoginSessionCache getInstance(Context prefContext) {

        if (instance == null) {
            instance = new LoginSessionCache(prefContext);
            //默认未登录
            instance.put(CTLoginConfig.LOGIN_STATUS_FLAG, LoginStatusEnum.LogOUT);
        }
        return instance;
    }

    public void put(String key, Object value) {
        synchronized (attributeMap) {
            attributeMap.put(key, value);
        }
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public Object get(String key) {
        synchronized (attributeMap) {
            if (attributeMap.containsKey(key)) {
                return attributeMap.get(key);
            }
        }
        return null;
    }

    public void clear() {
        synchronized (attributeMap) {
            attributeMap.clear();
        }
    }

    public boolean contains(String key) {
        synchronized (attributeMap) {
            return attributeMap.containsKey(key);
        }
    }

    public void remove(String key) {
        synchronized (attributeMap) {
            if (attributeMap.containsKey(key)) {
                attributeMap.remove(key);
            }
        }
    }

    //登录状态
    public enum LoginStatusEnum {
        Logging, //正在登录
        MemberLogin, //已登录
        NonMemberLogin, //非会员登录
        LogOUT;//未登录
    }

    /**
     * 设置登录状态
     */
    public void setLoginStatus(LoginStatusEnum status) {
        if (instance != null) {
            instance.put(CTLoginConfig.LOGIN_STATUS_FLAG, status);
        }
    }

    /***
     * 登录状态
     */
    public LoginStatusEnum getLoginStatus() {
        // Falls back to LogOUT when the flag is absent, for example after clear() removed the
        // seeded value.
        if (instance != null && instance.contains(CTLoginConfig.LOGIN_STATUS_FLAG)) {
            return (LoginStatusEnum) instance.get(CTLoginConfig.LOGIN_STATUS_FLAG);
        } else {
            return LoginStatusEnum.LogOUT;
        }
    }
}
