/*
 * Shows that the mock-location check goes through the firewall SDK. After the SDK is set up with a
 * fixed info provider, a simulated mock GPS fix makes the check return 1. Adding a deny rule for
 * LocationManager.getAllProviders then makes the same check return 0. The rule map is static, so
 * tearDown clears it to keep the rule out of other tests.
 */
package ctrip.android.sephone.apiutils.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseInfoProvider;
import com.ctrip.infosec.firewall.v2.sdk.util.FirewallUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FakeLocationTest {

    @After
    public void tearDown() {
        FirewallUtils.ruleMap.clear();
    }

    @Test
    public void firewallDenyRuleHidesProvidersFromTheMockLocationCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider returns fixed answers, including not in privacy mode and in the foreground,
        // which the rule's wildcard fields match anyway.
        FwBaseContext.init(app, new FwBaseInfoProvider() {
            public Boolean isPrivacyMode() { return false; }
            public Boolean isOnForeground() { return true; }
            public String getClientID() { return "cid"; }
            public String getEnv() { return "FAT"; }
            public String getSid() { return "8892"; }
            public String getAppId() { return "5107"; }
            public String getInnerVersion() { return "873.006"; }
        });
        // Both location permissions are granted so the check can reach the providers.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location mock = new Location(LocationManager.GPS_PROVIDER);
        mock.setMock(true);
        // An enabled GPS provider with a fix flagged as mock is what makes the first check return
        // 1.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(mock);
        assertEquals(1, FakeLocation.isFromMockProvider(app));

        // The rule denies every caller, foreground state and privacy mode for this app's package,
        // and its expiry one minute ahead keeps it active for the test.
        JSONObject rule = new JSONObject();
        rule.put("ruleId", "r1");
        rule.put("expireTime", System.currentTimeMillis() + 60_000);
        rule.put("packageName", app.getPackageName());
        rule.put("apiCaller", "*");
        rule.put("isForceGround", "*");
        rule.put("isPrivacyMode", "*");
        rule.put("ruleType", 0);
        rule.put("ifUploadLog", false);
        rule.put("action", "deny");
        // The key is the class name and the method name joined by a colon.
        FirewallUtils.ruleMap.put("android.location.LocationManager:getAllProviders", Collections.singletonList(rule));
        // With the provider list denied, the same check now returns 0.
        assertEquals(0, FakeLocation.isFromMockProvider(app));
    }
}
