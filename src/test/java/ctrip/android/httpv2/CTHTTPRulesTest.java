/*
 * Tests two CTHTTP rules without any network. The first is how exceptions are turned into client
 * error codes. The second is how the on-load handler makes a request that shares a cache key with
 * one already loading wait behind it.
 */
package ctrip.android.httpv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import ctrip.android.httpv2.onroad.CTHTTPOnLoadHandler;

@RunWith(RobolectricTestRunner.class)
public class CTHTTPRulesTest {

    @Test
    public void transportFailuresMapToClientCodes() {
        assertEquals(-109, CTHTTPException.parseHTTPExceptionToCode(new SocketTimeoutException()));
        assertEquals(-101, CTHTTPException.parseHTTPExceptionToCode(new UnknownHostException()));
        assertEquals(-9002, CTHTTPException.parseHTTPExceptionToCode(new CTHTTPException(-9002, "ack", null)));
        // A wrapped UnknownHostException still maps to -101, so the cause is looked at, not just
        // the outer type.
        assertEquals(-101, CTHTTPException.parseHTTPExceptionToCode(new RuntimeException(new UnknownHostException())));
    }

    @Test
    public void identicalCachedRequestsWaitForTheFirst() {
        CTHTTPOnLoadHandler handler = new CTHTTPOnLoadHandler();
        CTHTTPClient.RequestDetail first = detail("a", "key1");
        CTHTTPClient.RequestDetail second = detail("b", "key1");
        // The first request with key1 returns false, meaning it should go out; a second with the
        // same key returns true and is queued behind it.
        assertFalse(handler.requestOnLoad(first, null));
        assertTrue(handler.requestOnLoad(second, null));
        List<CTHTTPOnLoadHandler.OnLoadData> waiting = handler.getOnLoadCallbacks(first);
        // The list for the first request holds that request followed by the waiting one, in
        // arrival order.
        assertEquals(2, waiting.size());
        assertSame(second, waiting.get(1).requestDetail);
        assertFalse(handler.requestOnLoad(detail("c", "key1"), null));
    }

    /**
     * Every detail shares one URL and enables caching with the given key; the tag is what tells
     * requests apart.
     */
    private static CTHTTPClient.RequestDetail detail(String tag, String cacheKey) {
        CTHTTPClient.RequestDetail d = new CTHTTPClient.RequestDetail();
        d.url = "https://m.app.example/restapi/soa2/1/a.json";
        d.requestTag = tag;
        d.cacheConfig = new CTHTTPClient.CacheConfig(true);
        d.cacheConfig.cacheKey = cacheKey;
        return d;
    }
}
