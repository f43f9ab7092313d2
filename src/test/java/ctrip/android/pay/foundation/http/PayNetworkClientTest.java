package ctrip.android.pay.foundation.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.android.pay.http.model.QueryPayResultRequest;
import ctrip.android.pay.http.model.QueryPayResultResponse;
import ctrip.foundation.FoundationContextHolder;
import ctrip.android.network.GatewayTestSupport;
import standin.gateway.GatewayStandInServer;
import standin.pay.PayGatewayStandInServer;
import ctrip.common.MainApplication;
import ctrip.common.net.CTNetworkInitializer;

/**
 * The pay HTTP client, as the pay result query uses it, against the pay gateway stand-in that
 * the debug environment's payment server setting points at: an order is unpaid until the test
 * marks it paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayNetworkClientTest {
    private PayGatewayStandInServer gateway;
    /**
     * Set by the success callback on the main looper; cleared at the start of each query so a
     * previous response cannot end the wait early.
     */
    private QueryPayResultResponse answer;

    @Before
    public void setUp() throws Exception {
        // The application context is set before the network start, which runs next.
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        gateway = new PayGatewayStandInServer();
        CTNetworkInitializer.initNetwork();
        // Debug mode is set before the server keys so the pay client reads the IP and port written
        // below.
        CtripPayInit.INSTANCE.setEnv(true);
        PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
        PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", gateway.getPort());
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    private int queryPayResult(String payToken) throws Exception {
        answer = null;
        QueryPayResultRequest body = new QueryPayResultRequest();
        body.payToken = payToken;
        // Service code, body and response class define the call; the loading flag is off.
        PayRequest request = new PayRequest.Builder().serviceCode("queryPayResult").setBodyData(body)
                .responseClass(QueryPayResultResponse.class).needPayLoading(false).build();
        PayNetworkClient.INSTANCE.sendRequest(request, new PayHttpCallback<QueryPayResultResponse>() {
            @Override
            public void onSucceed(QueryPayResultResponse response) {
                answer = response;
            }

            @Override
            public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
                // A failed request throws from the looper callback, which surfaces in the test
                // while the looper is idled.
                throw new AssertionError("pay request failed: " + (error == null ? null : error.exception));
            }
        }, null);
        // Up to 100 rounds of a 50 ms sleep plus main looper idling, ending once a response
        // arrives.
        for (int i = 0; i < 100 && answer == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(answer);
        return answer.head.code;
    }

    @Test
    public void orderIsUnpaidUntilMarkedPaid() throws Exception {
        // The recorded request starts with the service name and carries the payToken and the
        // android platform in its body.
        assertEquals(2, queryPayResult("TOKEN-1"));
        String sent = gateway.received.get(0);
        assertTrue(sent, sent.startsWith("queryPayResult ") && sent.contains("\"payToken\":\"TOKEN-1\""));
        assertTrue(sent, sent.contains("\"platform\":\"android\""));

        gateway.markPaid("TOKEN-1");
        // Same token after markPaid: the code changes from 2 to 100000.
        assertEquals(100000, queryPayResult("TOKEN-1"));
    }

    @Test
    public void withTheDebugGatewaySetThePayServicesReachThePayStandInThere() throws Exception {
        // the start points the debug gateway at the gateway stand-in: every URL goes there, and
        // the pay stand-in added to it answers the pay paths
        GatewayStandInServer front = GatewayTestSupport.start();
        try {
            front.addHandler(gateway::handle);
            assertEquals(2, queryPayResult("TOKEN-2"));
            // The front's last recorded request is the restful SOA path for queryPayResult,
            // followed by a space.
            assertTrue(front.received.get(front.received.size() - 1).startsWith("/restful/soa2/22888/json/queryPayResult "));
            assertTrue(gateway.received.get(0).startsWith("queryPayResult "));
        } finally {
            front.close();
        }
    }
}
