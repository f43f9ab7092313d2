/*
 * Activity that places the pay test console fragment in its content area.
 */
package ctrip.android.pay.view.test;

import android.os.Bundle;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

/**
 * Host of the developer pay test console (payment/startTestActivity, test environments only).
 */
public class SettingCtripPayTestActivity extends CtripBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingCtripPayTestFragment())
                    .commit();
        }
    }
}
