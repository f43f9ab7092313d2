/*
 * Checks the shared CTStorage singleton under Robolectric. Values are filed per domain and key,
 * read back with a fallback default, and dropped either by remove or by expiry. A whole domain can
 * also be listed through an asynchronous callback. Each test uses its own domain names because the
 * same instance serves all of them.
 */
package ctrip.android.basebusiness.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class CTStorageTest {

    @Before
    public void setUp() {
        // Each test starts with the static context pointing at the Robolectric application.
        FoundationContextHolder.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void valuesAreKeptPerDomainUntilRemoved() {
        CTStorage storage = CTStorage.getInstance();
        storage.set("pay", "order", "1001", -1L);
        // The same key under another domain is a separate entry, as the two different reads below
        // show.
        storage.set("hotel", "order", "2002", -1L);

        assertEquals("1001", storage.get("pay", "order", ""));
        assertEquals("2002", storage.get("hotel", "order", ""));
        storage.remove("pay", "order");
        assertEquals("none", storage.get("pay", "order", "none"));
    }

    @Test
    public void expiredValueGivesTheDefault() throws Exception {
        CTStorage storage = CTStorage.getInstance();
        // Sleeping 1100 ms outlasts the lifetime of 1 given here; after that, get falls back to
        // its default, which is null in this case.
        storage.set("crn", "token", "abc", 1L);
        assertEquals("abc", storage.get("crn", "token", null));
        Thread.sleep(1100);
        assertNull(storage.get("crn", "token", null));
    }

    @Test
    public void allKeysOfADomainArriveOnTheMainThread() throws Exception {
        CTStorage storage = CTStorage.getInstance();
        storage.set("flight", "from", "SHA", -1L);
        // The longer form, with two extra flags, still files the value under the same domain,
        // which the check on memo confirms.
        storage.set("flight", "memo", "window", -1L, false, true);
        AtomicReference<Map<String, Map<String, String>>> all = new AtomicReference<>();
        storage.getAllKeysAsync("flight", all::set);
        // The result comes through a callback run on the main looper, so the looper is drained
        // every 20 ms for up to 100 rounds, about two seconds; on a timeout all stays null and the
        // asserts below throw.
        for (int i = 0; i < 100 && all.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The map is keyed first by domain, then by key.
        assertEquals("SHA", all.get().get("flight").get("from"));
        assertEquals("window", all.get().get("flight").get("memo"));
    }
}
