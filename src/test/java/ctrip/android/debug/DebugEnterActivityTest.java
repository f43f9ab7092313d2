/*
 * Tests that the debug entry screen's Android ID row reads through the privacy firewall. With no
 * rule in place, the toast shows the ID stored in secure settings. After a deny rule is keyed to
 * Settings.Secure.getString, the same tap shows an empty ID. The firewall base context is
 * initialised with an info provider before the activity is built. The rule map is a shared static,
 * which the teardown empties so that later tests start without the rule.
 */
package ctrip.android.debug;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseInfoProvider;
import com.ctrip.infosec.firewall.v2.sdk.util.FirewallUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class DebugEnterActivityTest {

    @After
    public void tearDown() {
        FirewallUtils.ruleMap.clear();
    }

    /**
     * Searches only the list's current children by their title text, so the list must be measured
     * and laid out first; fails the test when no child matches.
     */
    private static TextView row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (title.equals(text.getText().toString())) {
                return text;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void androidIdRowReadsThroughThePrivacyFirewall() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.context = app;
        FwBaseContext.init(app, new FwBaseInfoProvider() {
            public Boolean isPrivacyMode() { return false; }
            public Boolean isOnForeground() { return true; }
            public String getClientID() { return "cid"; }
            public String getEnv() { return "FAT"; }
            public String getSid() { return "8892"; }
            public String getAppId() { return "5107"; }
            public String getInnerVersion() { return "873.006"; }
        });
        // The value the first tap is expected to put in the toast.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DebugEnterActivity activity = Robolectric.buildActivity(DebugEnterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A RecyclerView creates no child rows until it is laid out; a 1080 by 4000 area gives the
        // seven rows room to be bound so row() can find them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals(7, list.getAdapter().getItemCount());

        row(list, "获取AndroidId").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("AndroidID:a1b2c3", ShadowToast.getTextOfLatestToast());

        JSONObject deny = new JSONObject();
        deny.put("ruleId", "r1");
        // Expires a minute from now, so the rule is still live when the second tap reads the ID.
        deny.put("expireTime", System.currentTimeMillis() + 60_000);
        deny.put("packageName", app.getPackageName());
        deny.put("apiCaller", "*");
        deny.put("isForceGround", "*");
        deny.put("isPrivacyMode", "*");
        deny.put("ruleType", 0);
        deny.put("ifUploadLog", false);
        deny.put("action", "deny");
        // The key names the guarded call as class and method; once the rule is there, the read
        // yields nothing and the toast shows only its prefix.
        FirewallUtils.ruleMap.put("android.provider.Settings$Secure:getString", Collections.singletonList(deny));
        row(list, "获取AndroidId").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("AndroidID:", ShadowToast.getTextOfLatestToast());
    }
}
