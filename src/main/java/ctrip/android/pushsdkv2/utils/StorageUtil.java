/*
 * Keeps tokens in the private preferences file push_token_v2: one entry keyed by each channel
 * prefix and one "token" entry for whichever channel saved last. savePushToken writes
 * synchronously and broadcasts only on a change. getPushToken and hasTokens read just the latest
 * entry.
 */
package ctrip.android.pushsdkv2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ctrip.android.pushsdkv2.receiver.CtripPushMessageReceiver;

/**
 * Vendor push tokens, one per channel prefix (HW_, XM_, OP_, VI_, MZ_), plus the latest one.
 * Saving a new token tells the app's push receiver through CtripPushMessageReceiver.ACTION_TOKEN.
 */
public class StorageUtil {
    private static final String SP_NAME = "push_token_v2";
    private static final String KEY_LATEST = "token";

    public static void savePushToken(Context context, String token, String prefix) {
        if (context == null || TextUtils.isEmpty(token)) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A repeat save of the same token under the same prefix stops here, with no second
        // broadcast. A token equal to another channel's stored value still counts as new.
        if (token.equals(pref.getString(prefix, null))) {
            return;
        }
        // commit completes the write before the broadcast goes out, so a receiver that calls
        // getPushToken reads the new value.
        pref.edit().putString(prefix, token).putString(KEY_LATEST, token).commit();
        Intent intent = new Intent(CtripPushMessageReceiver.ACTION_TOKEN);
        // Restricting the broadcast to this app's package means it is delivered only to receivers
        // inside the app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(CtripPushMessageReceiver.EXTRA_TOKEN, token);
        intent.putExtra(CtripPushMessageReceiver.EXTRA_TOKEN_EXTRA, prefix);
        context.sendBroadcast(intent);
    }

    public static String getPushToken(Context context) {
        // Returns an empty string, not null, when no channel has saved yet; hasTokens depends on
        // that.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_LATEST, "");
    }

    public static boolean hasTokens(Context context) {
        return !TextUtils.isEmpty(getPushToken(context));
    }
}
