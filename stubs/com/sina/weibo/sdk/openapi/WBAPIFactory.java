/* Stand-in for the Weibo share SDK (no registry here serves it): only the members the app calls.
 * The Weibo app is a third-party app the stand-in cannot reach: isWBAppInstalled asks the package
 * manager for com.sina.weibo; shareMessage hands the message to that app with ACTION_SEND (text and
 * image URIs) when it is installed; the result intent of that screen is reported as done
 * (RESULT_OK), cancelled (RESULT_CANCELED or none) or failed (any other code). */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.ArrayList;

public class WBAPIFactory {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int SHARE_REQUEST_CODE = 10001;
    public static final String EXTRA_RESULT_CODE = "_weibo_resp_errcode";

    public static IWBAPI createWBAPI(final Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;

            @Override
            public void registerApp(Context c, AuthInfo info) {
                authInfo = info;
            }

            @Override
            public boolean isWBAppInstalled() {
                try {
                    return context != null && context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0) != null;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setPackage(WEIBO_PACKAGE);
                intent.setType(message.multiImageObject != null && message.multiImageObject.imageList != null ? "image/*" : "text/plain");
                if (message.textObject != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
                }
                if (message.multiImageObject != null && message.multiImageObject.imageList != null) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(message.multiImageObject.imageList));
                }
                if (message.superGroupObject != null) {
                    intent.putExtra("sgName", message.superGroupObject.sgName);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                if (callback == null) {
                    return;
                }
                int code = data == null ? Activity.RESULT_CANCELED : data.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED);
                if (code == Activity.RESULT_OK) {
                    callback.onComplete();
                } else if (code == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new UiError(code, "share failed", ""));
                }
            }
        };
    }
}
