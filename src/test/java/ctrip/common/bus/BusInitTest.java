/*
 * Checks Bus routing after BusManager is initialised with BusInit: a host/action key reaches the
 * BusObject registered for that host, both sync and async, and an unknown host gives null or code
 * -1. EchoBusObject counts its creation callback and echoes the key it receives, so each assertion
 * shows the key as passed.
 */
package ctrip.common.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.bus.BusObject;

@RunWith(RobolectricTestRunner.class)
public class BusInitTest {

    /** Serves "demoHost/..." keys by echoing the key and its first argument. */
    static class EchoBusObject extends BusObject {
        /**
         * Still 1 after two calls, so onBundleCreate runs once, not on every call.
         */
        int created;

        EchoBusObject(String host) {
            super(host);
        }

        @Override
        public void onBundleCreate() {
            created++;
        }

        @Override
        public Object doDataJob(Context context, String key, Object... params) {
            // Echoes the key as given: "demoHost/echo" with "a" returns "demoHost/echo:a".
            return key + ":" + params[0];
        }

        @Override
        public void doAsyncDataJob(Context context, String key, AsyncCallResultListener listener, Object... params) {
            // Answers code "0" with the key as the only result object.
            listener.asyncCallResult("0", key);
        }
    }

    @Before
    public void setUp() {
        BusManager.init(new BusInit());
    }

    @Test
    public void keyReachesTheRegisteredHostWhateverItsCase() {
        EchoBusObject echo = new EchoBusObject("demoHost");
        Bus.register(echo);

        assertEquals("demoHost/echo:a", Bus.callData(null, "demoHost/echo", "a"));
        // A lowercase host still reaches the object registered as demoHost, while the key reaches
        // it unchanged in its lowercase form.
        assertEquals("demohost/echo:b", Bus.callData(null, "demohost/echo", "b"));
        assertEquals(1, echo.created);

        List<Object> results = new ArrayList<>();
        Bus.asyncCallData(null, "demoHost/async", (code, objects) -> results.add(code + objects[0]));
        assertEquals("0demoHost/async", results.get(0));
    }

    @Test
    public void unknownHostGivesNothing() {
        assertNull(Bus.callData(null, "nosuchhost/any"));
        List<String> codes = new ArrayList<>();
        Bus.asyncCallData(null, "nosuchhost/any", (code, objects) -> codes.add(code));
        assertEquals("-1", codes.get(0));
    }
}
