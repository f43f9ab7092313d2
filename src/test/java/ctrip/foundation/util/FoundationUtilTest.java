/*
 * Robolectric tests that fix the behavior of the foundation utility helpers. They cover string
 * parsing and URL host checks, CRN and query-string URL handling, date parsing and comparison, an
 * encryption round trip, page-view logging, network type reporting, a network-interface hook that
 * a firewall rule denies, and cloning lists of view models. The tests that change static state
 * (NetworkStateUtil.mNetworkInfo and FirewallUtils.ruleMap) put it back in finally blocks, so a
 * failed assertion does not leak into other tests.
 */
package ctrip.foundation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseInfoProvider;
import com.ctrip.infosec.firewall.v2.sdk.util.FirewallUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import ctrip.business.ViewModel;
import ctrip.business.util.ListUtil;

@RunWith(RobolectricTestRunner.class)
public class FoundationUtilTest {

    @Test
    public void stringRules() {
        // A string of only whitespace counts as empty. The varargs form is true when any one of
        // its arguments is empty or null.
        assertTrue(StringUtil.emptyOrNull(" "));
        assertFalse(StringUtil.emptyOrNull("a"));
        assertTrue(StringUtil.emptyOrNull("a", null));
        // Text that cannot be parsed gives -1 rather than an exception. Surrounding spaces are
        // trimmed before parsing, so " 12 " gives 12.
        assertEquals(-1, StringUtil.toInt("x"));
        assertEquals(12, StringUtil.toInt(" 12 "));
        // The check goes by the URL's host. The same host name appearing only in the query, as on
        // the next line, does not match.
        assertTrue(StringUtil.isCtripURL("https://m.travel.example/webapp?x=1"));
        assertFalse(StringUtil.isCtripURL("https://evil.test/?h=m.travel.example"));
    }

    @Test
    public void urlRules() {
        // A bundle path carrying the CRNModuleName and CRNType query parameters counts as a CRN
        // URL; a plain web page does not.
        assertTrue(CtripURLUtil.isCRNURL("/rn_x/index.android.bundle?CRNModuleName=x&CRNType=1"));
        assertFalse(CtripURLUtil.isCRNURL("https://m.travel.example/"));
        // getValueMap turns the query string into a map, so "a=b" gives the value "b" for key "a".
        assertEquals("b", CtripURLUtil.getValueMap(Uri.parse("ctripxct://wireless/h5?a=b")).get("a"));
        // miniUrl keeps the scheme, host and path and drops both the query and the fragment.
        assertEquals("https://h/p", CtripURLUtil.miniUrl("https://h/p?q=1#f"));
    }

    @Test
    public void dateRules() {
        // The input is in yyyyMMdd form. 2024 is a leap year, so February 29 parses, and format 6
        // prints it as yyyy-MM-dd.
        Calendar c = DateUtil.getCalendarByDateStr("20240229");
        assertEquals("2024-02-29", DateUtil.getCalendarStrBySimpleDateFormat(c, 6));
        // February 29 of 2023 gives null, so out-of-range dates are rejected rather than rolled
        // over into March.
        assertNull(DateUtil.getCalendarByDateStr("20230229"));
        Calendar end = DateUtil.getCalendarByDateStr("20250101");
        // From 2024-02-29 to 2025-01-01 is 11 months: February to January of the next year counts
        // 11 month steps.
        assertEquals(11, DateUtil.getCalenderMonthDuration(c, end));
        // The strings are yyyyMMddHHmmss and 5 seconds apart. Level 5 compares down to seconds and
        // returns the gap in milliseconds, giving 5000. Level 4 stops at minutes, where both
        // strings match, giving 0.
        assertEquals(5000, DateUtil.compareDateStringByLevel("20240101000005", "20240101000000", 5));
        assertEquals(0, DateUtil.compareDateStringByLevel("20240101000005", "20240101000000", 4));
    }

    @Test
    public void encryptedTextComesBack() {
        // EncodeUtil.setInfo is called with the application before encrypting.
        EncodeUtil.setInfo(true, RuntimeEnvironment.getApplication());
        String secret = EncryptUtil.encrypt("user-123");
        assertFalse(secret.contains("user-123"));
        assertEquals("user-123", EncryptUtil.decrypt(secret));
        // Input that is not valid Base64 decrypts to an empty string instead of throwing.
        assertEquals("", EncryptUtil.decrypt("not base64 data"));
    }

    @Test
    public void aPageViewLoggedWithItsOwnIdEndsWithThatId() {
        // The page view is started and ended with the same id, 900001. After that, no page is
        // current, so getCurrentPage returns "".
        UBTLogUtil.logPageView("welfare_home", null, 900001);
        UBTLogUtil.endPageViewWithId(900001);
        assertEquals("", UBTLogUtil.getCurrentPage());
    }

    @Test
    public void aMobileNetworkOfUnknownSubtypeIsReportedUnknownNot5G() {
        // mNetworkInfo is static, so it is saved here and restored in the finally block.
        NetworkInfo before = NetworkStateUtil.mNetworkInfo;
        // Builds a connected mobile NetworkInfo whose subtype is NETWORK_TYPE_UNKNOWN.
        NetworkStateUtil.mNetworkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, true, NetworkInfo.State.CONNECTED);
        try {
            assertEquals(NetworkStateUtil.NETWORK_TYPE_Unknown, NetworkStateUtil.getNetworkTypeInfo());
        } finally {
            NetworkStateUtil.mNetworkInfo = before;
        }
    }

    @Test
    public void aDeniedInterfaceListsNoAddressesRatherThanNull() throws Exception {
        // The firewall context gets a provider with fixed answers: not in privacy mode and in the
        // foreground.
        FwBaseContext.init(RuntimeEnvironment.getApplication(), new FwBaseInfoProvider() {
            public Boolean isPrivacyMode() { return false; }
            public Boolean isOnForeground() { return true; }
            public String getClientID() { return "cid"; }
            public String getEnv() { return "FAT"; }
            public String getSid() { return "8892"; }
            public String getAppId() { return "5107"; }
            public String getInnerVersion() { return "873.006"; }
        });
        // The rule denies getInetAddresses for this package, with "*" matching any caller,
        // foreground state and privacy mode, and it expires 60,000 ms (one minute) from now.
        JSONObject deny = new JSONObject();
        deny.put("expireTime", System.currentTimeMillis() + 60_000);
        deny.put("packageName", RuntimeEnvironment.getApplication().getPackageName());
        deny.put("apiCaller", "*");
        deny.put("isForceGround", "*");
        deny.put("isPrivacyMode", "*");
        deny.put("ruleType", 0);
        deny.put("ifUploadLog", false);
        deny.put("action", "deny");
        // Rules are keyed by "class:method", here java.net.NetworkInterface:getInetAddresses.
        FirewallUtils.ruleMap.put("java.net.NetworkInterface:getInetAddresses", Collections.singletonList(deny));
        try {
            NetworkInterface intf = Collections.list(NetworkInterface.getNetworkInterfaces()).get(0);
            // A denied call is expected to give an empty enumeration, so callers can loop over it
            // without a null check.
            assertFalse(NetworkStateHooks.getNetworkInterfaceAddresses(intf).hasMoreElements());
        } finally {
            // Clearing the map removes the deny rule so it cannot affect other tests.
            FirewallUtils.ruleMap.clear();
        }
    }

    /**
     * Item adds an array field to ViewModel. The test checks only that each copy is a different
     * object, not how deep the copy goes.
     */
    static class Item extends ViewModel {
        int[] values = {1};
    }

    @Test
    public void viewModelListsCloneItemByItem() {
        ArrayList<Item> list = new ArrayList<>();
        list.add(new Item());
        ArrayList<Item> copy = ListUtil.cloneViewModelList(list);
        assertEquals(1, copy.size());
        // The check is on reference identity: the cloned item must not be the same instance as the
        // original.
        assertFalse(copy.get(0) == list.get(0));
    }
}
