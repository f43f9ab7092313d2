/*
 * Entry activity that can redirect itself before any base setup. It reads flags the splash screen
 * wrote to preferences. If the launch is marked as CLI or app entry and a private CRN URL is
 * stored, it opens that URL in the React Native container and finishes.
 */
package com.ctrip.b.welfare;

import android.os.Bundle;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

public class MainActivity extends CtripBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handleCRN runs before super.onCreate, so the redirect and finish are issued before the
        // base activity initializes.
        handleCRN();
        super.onCreate(savedInstanceState);
    }

    private void handleCRN() {
        boolean isFromCLI = SharedPreferenceUtil.getBoolean("crn_is_from_cli", false);
        boolean isAppEntry = SharedPreferenceUtil.getBoolean("crn_is_app_entry", false);
            if (isFromCLI || isAppEntry) {
            String privateUrl = SharedPreferenceUtil.getString("crn_private_url", "");
            LogUtil.e("MainActivity", "crn_private_url: " + privateUrl);
                // An empty stored URL leaves MainActivity to start normally even when a flag is
                // set.
                if (StringUtil.isEmpty(privateUrl)) {
                return;
            }
            Bus.callData(this, "reactnative/START_CRN_CONTAINER", privateUrl, null);
            finish();
        }
    }

}
