/*
 * Sets up CTRouter with two handlers of different priority and a listener that records error
 * codes. It checks that openUri asks the higher-priority handler first, falls through to the next
 * when a handler declines, and returns whether any handler took the URL. A URL no handler takes
 * reports 404. An empty URL reports 400 followed by 404. The seen list records which handlers were
 * asked and in what order.
 */
package ctrip.foundation.crouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.foundation.TestBaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.crouter.core.CTUriRequest;
import ctrip.foundation.crouter.core.CTUrlHandlerConfig;
import ctrip.foundation.crouter.core.CtripUriHandler;
import ctrip.foundation.crouter.core.ICTRouterCompleteListener;

@RunWith(RobolectricTestRunner.class)
public class CTRouterTest {

    @Test
    public void urlGoesToTheFirstHandlerThatTakesIt() {
        // The foundation config is set up before the router is initialised.
        FoundationLibConfig.init(RuntimeEnvironment.getApplication(), "5107", "com.ctrip.b.welfare", "4.0.5", "873.006",
                "32", "Ctrip", "8892", new TestBaseInfoProvider());
        final List<String> seen = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        // Maps each handler to its priority, 0 for the http handler and 5 for the CRN one.
        Map<CtripUriHandler, Integer> handlers = new HashMap<>();
        handlers.put(new CtripUriHandler() {
            @Override
            protected boolean handleUri(CTUriRequest request) {
                seen.add("low:" + request.getParams().getTitle());
                return request.getUrl().startsWith("http");
            }
        }, 0);
        handlers.put(new CtripUriHandler() {
            @Override
            protected boolean handleUri(CTUriRequest request) {
                // Accepts only URLs containing "CRNType=1".
                seen.add("high");
                return request.getUrl().contains("CRNType=1");
            }
        }, 5);
        CTRouter.init(new CTUrlHandlerConfig.Builder().handlers(handlers).globalCompleteListener(new ICTRouterCompleteListener() {
            @Override
            public void onStart(CTUriRequest request) {
            }

            @Override
            public void onSuccess(CTUriRequest request) {
            }

            @Override
            public void onError(CTUriRequest request, int resultCode) {
                errors.add(resultCode);
            }
        }).build());

        assertTrue(CTRouter.openUri(null, "/rn_demo/index.android.bundle?CRNType=1"));
        // The priority 5 handler accepts, so the priority 0 handler is never asked.
        assertEquals("[high]", seen.toString());
        seen.clear();
        assertTrue(CTRouter.openUri(null, "https://m.travel.example/page", "Title"));
        // The https page is declined by the priority 5 handler, then taken by the priority 0
        // handler, which receives the title "Title".
        assertEquals("[high, low:Title]", seen.toString());
        assertFalse(CTRouter.openUri(null, "demo://nothing"));
        // Neither handler takes the demo scheme, so openUri returns false and the listener gets
        // 404.
        assertEquals("[404]", errors.toString());
        assertFalse(CTRouter.openUri(null, ""));
        // The empty URL adds two codes, 400 then 404, after the earlier 404.
        assertEquals("[404, 400, 404]", errors.toString());
    }
}
