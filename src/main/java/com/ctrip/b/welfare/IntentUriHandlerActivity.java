package com.ctrip.b.welfare;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ctrip.b.welfare.util.IntentHandlerUtilV2;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.pushsdkv2.CtripPushMessage;
import ctrip.android.pushsdkv2.utils.PushUtil;
import ctrip.common.BaseLibInit;
import ctrip.common.MainApplication;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

public class IntentUriHandlerActivity extends CtripBaseActivity {

    private static final String GS_START_URL = "ctripxct://wireless/destination";
    private static final String TAG = "IntentUriActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "IntentUriHandlerActivity onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // When push handling consumes the intent it has already called finish. Returning here
        // keeps the URI path from opening a second screen.
        if (handlePushMessage(intent)) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            finish();
            return;
        }

        Log.e(TAG, "IntentUriHandlerActivity catch url = " + data.toString());
        HashMap<String, String> map = CtripURLUtil.getValueMap(data);
        String url = data.toString();
        String scheme = data.getScheme();
        String schemaHost = data.getHost();
        map.put("adUrl", url);
        if (CtripURLUtil.isCRNURL(url)) {
            Bus.callData(this, "reactnative/START_CRN_CONTAINER", url);
        } else if ("ctripxct".equals(scheme) && "wireless".equals(schemaHost)) {
            IntentHandlerUtilV2.handleUri(this, intent, true);
        } else if (!StringUtil.isCtripURL(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, data));
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The return value is ignored here. A non-push intent delivered to a live instance is not
        // routed by its URI.
        handlePushMessage(intent);
    }

    private boolean handlePushMessage(Intent intent) {
        Log.e(TAG, "IntentUriHandlerActivity handlePushMessage");
        CtripPushMessage pushMessage = PushUtil.getPushMessage(intent);
        if (pushMessage != null && pushMessage.getData() != null) {
            String jurl = (String) pushMessage.getData().get("jurl");
            if (!TextUtils.isEmpty(jurl)) {
                // Only this activity is alive: store the push URL and open the home page
                if (MainApplication.activityCounts == 1) {
                    MainApplication.jurl = jurl;
                    String wurl = BaseLibInit.getWelfareHomeH5Url();
                    CtripH5Manager.goToH5Container(this, wurl, "悦途出行", "welfareHome", true);
                    Log.e(TAG, "IntentUriHandlerActivity HomePage");
                } else {
                    // Other activities are already alive in this case, so the jurl page opens in
                    // an H5 container on top of them instead of rebuilding the home page.
                    CtripH5Manager.goToH5Container(this, jurl, "悦途助手", "", false);
                    Log.e(TAG, "IntentUriHandlerActivity MessagePage");
                }
                finish();
                return true;
            }
        }
        return false;
    }
}
