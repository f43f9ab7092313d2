/*
 * Checks how PrivacyManager.checkPrivacyV2 turns rules in FirewallUtils.ruleMap into an ActionType
 * for one guarded call, LocationManager.getAllProviders. setUp initialises FwBaseContext with a
 * provider that reports foreground and not privacy mode. rule builds a fastjson rule that matches
 * this package with wildcard caller and foreground fields and expires a minute ahead. Tests put
 * rules straight into the static ruleMap. tearDown clears ruleMap and tickMap; both are static and
 * would otherwise carry rules and call counts into the next test.
 */
package com.ctrip.infosec.firewall.v2.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseInfoProvider;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.FirewallUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import com.ctrip.infosec.firewall.v2.sdk.service.FirewallService;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    /**
     * The key is "class:method", the same class and method names the tests pass to checkPrivacyV2.
     */
    private static final String ALL_PROVIDERS = "android.location.LocationManager:getAllProviders";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FwBaseContext.init(app, new FwBaseInfoProvider() {
            // Rules whose isPrivacyMode is "false" match this reported mode; the frequency test
            // relies on a "true" rule not matching.
            public Boolean isPrivacyMode() { return false; }
            public Boolean isOnForeground() { return true; }
            public String getClientID() { return "cid"; }
            public String getEnv() { return "FAT"; }
            public String getSid() { return "8892"; }
            public String getAppId() { return "5107"; }
            public String getInnerVersion() { return "873.006"; }
        });
    }

    @After
    public void tearDown() {
        FirewallUtils.ruleMap.clear();
        FirewallUtils.tickMap.clear();
    }

    /**
     * ruleType 0 acts on the first matching call, as the deny test shows. The expiry one minute
     * ahead keeps the rule live for the test's duration.
     */
    private JSONObject rule(String action) {
        JSONObject rule = new JSONObject();
        rule.put("ruleId", "r1");
        rule.put("expireTime", System.currentTimeMillis() + 60_000);
        rule.put("packageName", app.getPackageName());
        rule.put("apiCaller", "*");
        rule.put("isForceGround", "*");
        rule.put("isPrivacyMode", "false");
        rule.put("ruleType", 0);
        rule.put("ifUploadLog", false);
        rule.put("action", action);
        return rule;
    }

    @Test
    public void startLaunchesTheRuleServiceAndADenyRuleBlocksTheApi() {
        // start() is what launches FirewallService. The shadow only records the started service
        // intent, so the test can read it back.
        FwBaseContext.start();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FirewallService.class.getName(), started.getComponent().getClassName());

        String cls = "android.location.LocationManager";
        // With no rule under the key, the answer is listen.
        assertEquals(ActionType.listen, PrivacyManager.getInstance().checkPrivacyV2(app, cls, "getAllProviders"));
        FirewallUtils.ruleMap.put(ALL_PROVIDERS, Collections.singletonList(rule("deny")));
        // The same call now returns deny, so the check reads ruleMap at call time and needs no
        // restart.
        assertEquals(ActionType.deny, PrivacyManager.getInstance().checkPrivacyV2(app, cls, "getAllProviders"));
    }

    @Test
    public void frequencyRuleActsOnlyOnceTheLimitIsReached() {
        JSONObject limited = rule("inject");
        // ruleType 1 with frequency 3 makes the rule count calls in tickMap. Calls one and two
        // give listen; the third reaches 3 and gives inject.
        limited.put("ruleType", 1);
        limited.put("frequency", 3);
        limited.put("timeRange", 60);
        FirewallUtils.ruleMap.put(ALL_PROVIDERS, Collections.singletonList(limited));
        PrivacyManager manager = PrivacyManager.getInstance();
        String cls = "android.location.LocationManager";

        assertEquals(ActionType.listen, manager.checkPrivacyV2(app, cls, "getAllProviders"));
        assertEquals(ActionType.listen, manager.checkPrivacyV2(app, cls, "getAllProviders"));
        assertEquals(ActionType.inject, manager.checkPrivacyV2(app, cls, "getAllProviders"));
        // a rule for the privacy mode the app is not in, or an expired one, is skipped
        JSONObject privacyOnly = rule("deny");
        privacyOnly.put("isPrivacyMode", "true");
        JSONObject expired = rule("deny");
        expired.put("expireTime", System.currentTimeMillis() - 1);
        // Replacing the list also drops the frequency rule, so the listen result comes only from
        // both new rules being skipped.
        FirewallUtils.ruleMap.put(ALL_PROVIDERS, java.util.Arrays.asList(privacyOnly, expired));
        assertEquals(ActionType.listen, manager.checkPrivacyV2(app, cls, "getAllProviders"));
    }
}
