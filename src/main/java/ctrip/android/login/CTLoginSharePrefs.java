/*
 * Stores login data in a private SharedPreferences file: a cached user model string, the saved
 * user ID with its password, and a client ID. The context passed to the first getInstance call
 * fixes the instance and its preferences; with a null context nothing is opened, getters return
 * null and setters do nothing. Every write goes through commitDataToPrefs, and only the password
 * passes through EncryptUtil, both on write and on read.
 */
package ctrip.android.login;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import ctrip.foundation.util.EncryptUtil;

public class CTLoginSharePrefs {
    private Context __prefContext;

    private static CTLoginSharePrefs instance;

    private SharedPreferences __loginSharePrefs = null;

    private CTLoginSharePrefs(Context context) {
        this.__prefContext = context;
        // init UserSharePrefs
        if (context != null) {
            // Mode 0 is Context.MODE_PRIVATE.
            this.__loginSharePrefs = context.getSharedPreferences("ctrip.business.login.cache", 0);
        }
    }

    /**
     * Contexts passed after the first call are ignored.
     */
    public static CTLoginSharePrefs getInstance(Context context){
        if (instance == null) {
            instance = new CTLoginSharePrefs(context);
        }
        return instance;
    }

    public void setUserModelCache(String strValue){
        this.commitDataToPrefs("OPTION_USERMODEL_CACHE", strValue);
    }

    /**
     * Returns "" when nothing is saved and null when the preferences are unavailable.
     */
    public String getUserModelCache(){
        String userCache = "";
        if (this.__loginSharePrefs != null){
            // 用戶登錄緩存
            userCache = this.__loginSharePrefs.getString(CtripLoginManager.OPTION_USERMODEL_CACHE,"");
        }else{
            userCache = null;
        }

        return userCache;
    }

    /** 获取用戶账户以及密码 */
    public JSONObject getUserInput() {
        // Holds the saved user ID and the decrypted password, each "" when unsaved; stays null
        // when the preferences are unavailable.
        JSONObject object = null;
        if (this.__loginSharePrefs != null)
        {
            try {
                object = new JSONObject();
                object.put(CtripLoginManager.OPTION_USER_ID, this.__loginSharePrefs.getString(CtripLoginManager.OPTION_USER_ID, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                object.put("USER_PWD", decryptPwd(this.__loginSharePrefs.getString("USER_PWD", "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public void setUserInput(String accout, String pwd) {
        if (this.__loginSharePrefs != null)
        {
            this.commitDataToPrefs(CtripLoginManager.OPTION_USER_ID, accout);
            // The ID and the password are committed one after the other, as two separate writes.
            this.commitDataToPrefs("USER_PWD", encryptPwd(pwd));
        }
    }

    /**
     * Null or empty input is stored as given; if encryption throws, "" is stored in place of the
     * password.
     */
    private static String encryptPwd(String pwd) {
        if (pwd == null || pwd.length() == 0) {
            return pwd;
        }
        try {
            return EncryptUtil.encrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String decryptPwd(String stored) {
        if (stored == null || stored.length() == 0) {
            return stored;
        }
        // A null decryption result or an exception falls back to the stored text, so a value that
        // was never encrypted reads back unchanged.
        try {
            String pwd = EncryptUtil.decrypt(stored);
            return pwd != null ? pwd : stored;
        } catch (Exception e) {
            return stored;
        }
    }

    /** 返回当前ClientID */
    public String getClientID(){
        String clientID = null;
        if (this.__loginSharePrefs != null){
            clientID = this.__loginSharePrefs.getString("CLIENT_ID","");
        }

        return clientID;
    }

    public void setClientID(String clientID){
        if (this.__loginSharePrefs != null){
            this.commitDataToPrefs("CLIENT_ID",clientID);
        }
    }

    /**
     * Only Boolean, String, Float, Integer and Long values are written; any other type, or null,
     * leaves the key as it was, though commit still runs synchronously on the calling thread.
     */
    private void commitDataToPrefs(String key, Object val) {
        if (this.__loginSharePrefs != null) {
            SharedPreferences.Editor editor = this.__loginSharePrefs.edit();
            if (val instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) val).booleanValue());
            } else if (val instanceof String) {
                editor.putString(key, (String) val);
            } else if (val instanceof Float) {
                editor.putFloat(key, ((Float) val).floatValue());
            } else if (val instanceof Integer) {
                editor.putInt(key, ((Integer) val).intValue());
            } else if (val instanceof Long) {
                editor.putLong(key, ((Long) val).longValue());
            }
            editor.commit();
        }
    }
}
