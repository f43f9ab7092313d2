/*
 * Receives push-service callbacks and handles only the token: a new device token is saved to the
 * private "token.dat" preferences file, then registered with the push backend together with the
 * current user ID and member-login state. The message callback takes no action.
 */
package com.ctrip.b.welfare;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.provider.User;
import ctrip.android.pushsdkv2.CtripPushMessage;
import ctrip.android.pushsdkv2.receiver.CtripPushMessageReceiver;
import ctrip.android.service.push.PushRegisterManager;
import ctrip.foundation.FoundationContextHolder;

public class CtripPushReceiver extends CtripPushMessageReceiver {

    @Override
    public void onMessage(Context context, CtripPushMessage pushMessage) {
    }

    @Override
    public void onToken(Context context, String deviceToken, String extra) {
        //update token local
        SharedPreferences.Editor editor =
                FoundationContextHolder.getContext().getSharedPreferences("token.dat", Context.MODE_PRIVATE).edit();
        editor.putString("token", deviceToken);
        editor.commit();
        // The user ID and login flag are read once, at the time the token arrives. A later login
        // change is not re-registered from this class.
        PushRegisterManager.registerPush(FoundationContextHolder.getCurrentActivity(), "5107",
                CtripLoginManager.getUserID(), deviceToken, null, User.isMemberLogin(),
                new PushRegisterManager.OnSendRegisterPushInfoResult() {
                    @Override
                    public void onSuccess() {
                        Log.e("", "");
                    }

                    @Override
                    public void onFailed() {
                        Log.e("", "");
                    }
                });
    }
}
