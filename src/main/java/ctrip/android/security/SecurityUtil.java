/*
 * Singleton front end to native signing, token and label routines from the scmain library, guarded
 * by the crash counters in SecurityPref. initContext must run first with an Application; native
 * init runs only if fewer than 3 crashes are recorded, and only then is the object marked
 * initialized. The token, label and strong-sign methods take the class lock, re-check the crash
 * count, bracket the native call with start and end counters and clear the crash count on success;
 * when blocked they return strings starting with "undefined". The JSON variants flatten a JSON
 * object into sorted key=value pairs joined by & before signing.
 */
package ctrip.android.security;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;

import ctrip.android.sephone.api.Instance;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import okio.ee;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityUtil extends ee {
    public static final int MAX_CRASH = 3;
    private Context context;
    /**
     * Static, so the type passed to the last initContext call is visible to every caller.
     */
    public static int type;
    private SecurityPref pref;
    private static volatile SecurityUtil singleton;
    private boolean hasInit;

    static {

        try {
            // A load failure is swallowed; any native method called later would then throw
            // UnsatisfiedLinkError.
            System.loadLibrary("scmain");
        } catch (Throwable e) {
        }

    }

    private SecurityUtil() {
        this.hasInit = false;
    }

    public static SecurityUtil getInstance() {
        if (singleton == null) {
            synchronized(SecurityUtil.class) {
                if (singleton == null) {
                    singleton = new SecurityUtil();
                }
            }
        }

        return singleton;
    }

    public void initContext(Context context, int type) {
        if (context instanceof Application) {
            this.context = context;
            SecurityUtil.type = type;
            this.init(type);
        } else {
            throw new IllegalArgumentException("context must be Application");
        }
    }

    private void init(int type) {
        if (this.context == null) {
            throw new IllegalArgumentException("you must set context first");
        } else {
            synchronized(SecurityUtil.class) {
                // Checked under the class lock, so native init runs at most once; when the crash
                // count blocks it, hasInit stays false and a later call checks again.
                if (this.hasInit) {
                    return;
                } else {
                    this.pref = SecurityPref.getInstance(this.context);
                    // skip native init after too many unfinished runs
                    if (this.pref.readEventNoClear("crash") < 3) {
                        // If the process dies during native init or startSophon, this start never
                        // gets its end and counts as a crash on the next launch.
                        this.pref.writeEvent("start");
                        this.init(this.context, type);
                        this.startSophon(type);
                        this.hasInit = true;
                        this.pref.writeEvent("end");
                    }

                }
            }
        }
    }

    private void startSophon(int type) {
        try {
            JSONObject config = new JSONObject();
            config.put("enable", "1");
            // Any JSONException while building the config is only printed.
            Instance.getInstance().init(type, (Application)this.context, config);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Locks on this instance rather than the class, and skips both the hasInit check and the
     * start/end bookkeeping.
     */
    public String bnSimpleSign(byte[] data, String key) {
        synchronized(this) {
            return this.simpleSign(data, key);
        }
    }

    public String bnGetToken() {
        synchronized(SecurityUtil.class) {
            if (this.hasInit) {
                if (this.pref.readEventNoClear("crash") < 3) {
                    this.pref.writeEvent("start");
                    String token = this.getToken();
                    this.pref.writeEvent("end");
                    // Reading the crash counter resets it to zero after the call succeeds.
                    this.pref.readEvent("crash");
                    return token;
                } else {
                    // The blocked result carries the count, e.g. "undefined3"; before init the
                    // result is plain "undefined".
                    return "undefined" + this.pref.readEventNoClear("crash");
                }
            } else {
                return "undefined";
            }
        }
    }

    /**
     * Synchronized on the class, like bnGetToken.
     */
    public String bnGetToken2() {
        synchronized(SecurityUtil.class) {
            if (this.hasInit) {
                if (this.pref.readEventNoClear("crash") < 3) {
                    this.pref.writeEvent("start");
                    String token2 = this.getToken2();
                    this.pref.writeEvent("end");
                    // The background task needs the class lock that this thread holds, so it runs
                    // only after this method returns.
                    this.bnGetAuar("finish");
                    this.pref.readEvent("crash");
                    return token2;
                } else {
                    return "undefined";
                }
            } else {
                return "undefined";
            }
        }
    }

    public String bnGetLabelV2() {
        synchronized(SecurityUtil.class) {
            if (this.hasInit) {
                if (this.pref.readEventNoClear("crash") < 3) {
                    this.pref.writeEvent("start");
                    String label2 = this.getLabel2();
                    this.pref.writeEvent("end");
                    // Starts a background getCurTime("end") call; its int result is discarded.
                    this.bnGetCurTime("end");
                    this.pref.readEvent("crash");
                    return label2;
                } else {
                    return "undefined";
                }
            } else {
                return "undefined";
            }
        }
    }

    public String bnStrongSign(byte[] data, String key) {
        synchronized(SecurityUtil.class) {
            if (this.hasInit) {
                if (this.pref.readEventNoClear("crash") < 3) {
                    this.pref.writeEvent("start");
                    String sign = this.strongSign(data, key);
                    this.pref.writeEvent("end");
                    this.pref.readEvent("crash");
                    return sign;
                } else {
                    return "undefined";
                }
            } else {
                return "undefined";
            }
        }
    }

    public String bnSimpleSignWithJson(String json, Set<String> keys, String key) {
        if (json != null && json.length() != 0) {
            HashMap<String, String> valueMap = new HashMap<>();
            setValueMap(json, "", valueMap);
            if (keys == null || keys.size() == 0) {
                keys = valueMap.keySet();
            }

            // Explicit keys choose which fields are signed; a key missing from the flattened map
            // is signed with an empty value.
            String[] sortedKeys = (String[])keys.toArray(new String[0]);
            Arrays.sort(sortedKeys);
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < sortedKeys.length; ++i) {
                // For example, {"b":2,"a":{"c":true}} flattens to a.c=1 and b=2, so the signed
                // text is "a.c=1&b=2".
                String value = valueMap.get(sortedKeys[i]) != null ? (String)valueMap.get(sortedKeys[i]) : "";
                builder.append(sortedKeys[i]);
                builder.append("=");
                builder.append(value);
                builder.append("&");
            }

            // Drops the trailing &; with no keys the builder stays empty and empty bytes are
            // signed.
            if (builder.length() > 1) {
                builder.deleteCharAt(builder.length() - 1);
            }

            // Goes through bnSimpleSign, so it runs whether or not init has succeeded.
            return this.bnSimpleSign(builder.toString().getBytes(), key);
        } else {
            return "-2";
        }
    }

    public String bnStrongSignWithJson(String json, Set<String> keys, String key) {
        if (json != null && json.length() != 0) {
            HashMap<String, String> valueMap = new HashMap<>();
            setValueMap(json, "", valueMap);
            if (keys == null || keys.size() == 0) {
                keys = valueMap.keySet();
            }

            String[] sortedKeys = (String[])keys.toArray(new String[0]);
            Arrays.sort(sortedKeys);
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < sortedKeys.length; ++i) {
                String value = valueMap.get(sortedKeys[i]) != null ? (String)valueMap.get(sortedKeys[i]) : "";
                builder.append(sortedKeys[i]);
                builder.append("=");
                builder.append(value);
                builder.append("&");
            }

            if (builder.length() > 1) {
                builder.deleteCharAt(builder.length() - 1);
            }

            // Goes through bnStrongSign, so it can return "undefined" when init failed or the
            // crash count is too high.
            return this.bnStrongSign(builder.toString().getBytes(), key);
        } else {
            return "-2";
        }
    }

    private void setAuar(final String value) {
        synchronized(SecurityUtil.class) {
            // Counts start and end but does not check the crash threshold before calling native
            // code.
            this.pref.writeEvent("start");
            this.getAuar(value);
            this.pref.writeEvent("end");
        }
    }

    private void bnGetAuar(final String value) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                SecurityUtil.this.setAuar(value);
            }
        };
        new Thread(task).start();
    }

    private int setTag(final String value) {
        synchronized(SecurityUtil.class) {
            this.pref.writeEvent("start");
            int curTime = this.getCurTime(value);
            this.pref.writeEvent("end");
            return curTime;
        }
    }

    private void bnGetCurTime(final String value) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                SecurityUtil.this.setTag(value);
            }
        };
        new Thread(task).start();
    }

    public int getAppBootTime() {
        return this.appBootTime();
    }

    // Flattens a JSON object into dotted keys; arrays are skipped
    private static void setValueMap(String json, String prefix, HashMap<String, String> map) {
        // Input that is not an object literal, such as "[1]" or "abc", adds nothing.
        if (!TextUtils.isEmpty(json)) {
            json = json.trim();
            if (json.startsWith("{") && json.endsWith("}")) {
                com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(json);
                if (object != null && object.size() > 0) {
                    for (String key : object.keySet()) {
                        Object value = object.get(key);
                        if (value instanceof JSONArray) {
                            continue;
                        }

                        if (!"".equals(prefix)) {
                            key = prefix + "." + key;
                        }

                        // Null values and values with empty text are stored as "".
                        if (value != null && !TextUtils.isEmpty(value.toString())) {
                            String text = value.toString();
                            if (value instanceof BigDecimal) {
                                // Drops the fraction and the minus sign, e.g. -3.75 becomes "3".
                                text = text.split("\\.")[0].replace("-", "");
                            } else if (value instanceof Integer) {
                                // An Integer has no dot, so only the sign is removed, e.g. -5
                                // becomes "5".
                                text = text.split("\\.")[0].replace("-", "");
                            } else if (value instanceof Boolean) {
                                text = (Boolean)value ? "1" : "0";
                            }

                            // A nested object is re-parsed from its text with the current key as
                            // prefix, e.g. {"a":{"c":true}} yields key "a.c" with value "1".
                            if (value instanceof com.alibaba.fastjson.JSONObject) {
                                setValueMap(text, key, map);
                            } else {
                                map.put(key, text);
                            }
                        } else {
                            map.put(key, "");
                        }
                    }
                }
            }
        }

    }

    private native int appBootTime();

    private native String getAuar(String value);

    private native int getCurTime(String value);

    private native String getLabel2();

    private native String getToken();

    private native String getToken2();

    private native void init(Context context, int type);

    private native String simpleSign(byte[] data, String key);

    private native String strongSign(byte[] data, String key);

    public Context getContext() {
        return this.context;
    }

    /**
     * SecurityPref passes the current pid here to name its counter file.
     */
    public native String getNameByPid(int pid);
}
