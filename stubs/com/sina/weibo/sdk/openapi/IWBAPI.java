/* Stand-in for the Weibo share SDK (no registry here serves it): only the members the app calls. */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;

public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo);

    boolean isWBAppInstalled();

    void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly);

    void doResultIntent(Intent data, WbShareCallback callback);
}
