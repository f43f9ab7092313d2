/*
 * Reads and writes the login module's values in the SharedPreferences file
 * "ctrip.business.usersettings" through one shared instance. Writes go through commitDataToPrefs,
 * and reads return "" when the preferences are unavailable or the key is absent.
 */
package ctrip.android.login;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

/*
	*此类是用来加载和获取登录模块SharedPrefs的数据
 */
public class LoginSharePrefs {

    private static LoginSharePrefs instance;
    private SharedPreferences __loginSharePrefs = null;
    private Context __prefContext = null;

    private LoginSharePrefs(Context pContext) {
        // Keeps the application context, not the caller's context. With no application context,
        // the preferences stay null and every read returns "".
        __prefContext = pContext.getApplicationContext();
        if (__prefContext != null) {
            __loginSharePrefs = __prefContext.getSharedPreferences("ctrip.business.usersettings", 0);
        } else {
            __loginSharePrefs = null;
        }
    }

    public static LoginSharePrefs getInstance(Context pContext) {
        // Only the first call creates the instance, so the context passed on any later call is
        // ignored.
        if (instance == null) {
            instance = new LoginSharePrefs(pContext);
        }
        return instance;
    }

    public void setSession(String pKey, Object pValue) {
        commitDataToPrefs(pKey, pValue);
    }

    /**
     * 从SharedPrefs里拿出Key对应的值
     *
     * @param pKey
     * @return
     */
    public String getSessionValueForKey(String pKey) {
        return __loginSharePrefs != null ? __loginSharePrefs.getString(pKey, "") : "";
    }

    public String getSessionValueForTicket() {
        return __loginSharePrefs != null ? __loginSharePrefs.getString("auth_ticket", "") : "";
    }

    public String getSessionValueForUserModel() {
        if (__loginSharePrefs == null) {
            // Only logs a trace when the preferences are missing. The method still returns "" in
            // that case.
            LogUtil.logTrace("o_restoreLoginStatus_err1", null);
        }
        return __loginSharePrefs != null ? __loginSharePrefs.getString("OPTION_USERMODEL_CACHE", "") : "";
    }

    /**
     * 共有方法，接入口数据提交
     *
     * @param pKey
     * @param pValue
     */
    private void commitDataToPrefs(String pKey, Object pValue) {
        if (__loginSharePrefs != null && !StringUtil.emptyOrNull(pKey)) {
            SharedPreferences.Editor editor = __loginSharePrefs.edit();
            // Only Boolean, String, Float, Integer and Long values are written. Any other type,
            // and null, writes nothing for the key.
            if (pValue instanceof Boolean) {
                editor.putBoolean(pKey,
                        (Boolean) pValue);
            } else if (pValue instanceof String) {
                editor.putString(pKey, (String) pValue);
            } else if (pValue instanceof Float) {
                editor.putFloat(pKey, (Float) pValue);
            } else if (pValue instanceof Integer) {
                editor.putInt(pKey, (Integer) pValue);
            } else if (pValue instanceof Long) {
                editor.putLong(pKey, (Long) pValue);
            }
            // commit() writes synchronously, so the value is on disk before setSession returns. It
            // runs even when no put was made.
            editor.commit();
        }
    }
}
