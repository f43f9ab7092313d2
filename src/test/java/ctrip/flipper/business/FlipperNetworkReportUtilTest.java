/*
 * Reports one HTTP request and its response under the same id through FlipperNetworkReportUtil. It
 * then checks that DevClientManager's last record pairs them: id, decoded bodies, status code and
 * headers. Both the app console switch and the dev client switch are turned on first.
 */
package ctrip.flipper.business;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import ctrip.flipper.appconsole.DevClientManager;
import ctrip.flipper.appconsole.NetworkClientData;
import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class FlipperNetworkReportUtilTest {

    @Test
    public void appConsoleRecordsARequestAndPairsItsResponse() {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        // The holder's context field is assigned directly here, alongside the application setter.
        FoundationContextHolder.context = RuntimeEnvironment.getApplication();
        FlipperBusinessUtil.setAppConsoleEnable(true);
        // Both switches are turned on before reporting.
        DevClientManager.getInstance().setDevPhoneClientEnable(true);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        FlipperNetworkReportUtil.reportRequest("req-1", "HTTP", "12538/createclientid.json", 1000L, headers, "POST",
                "http://127.0.0.1:8080/restapi/soa2/12538/createclientid.json", "{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        // The response uses the same id "req-1" as the request, which is how the two are paired in
        // one record.
        FlipperNetworkReportUtil.reportResponse("req-1", "HTTP", "12538/createclientid.json", 1200L, 200, null, headers,
                "35", "{\"ClientID\":\"x\"}".getBytes(StandardCharsets.UTF_8));

        // getLast is the most recent record, the one created by this request.
        NetworkClientData data = DevClientManager.getInstance().getDevClientData().getLast();
        assertEquals("req-1", data.requestID);
        // The body bytes are stored as UTF-8 text.
        assertEquals("{\"a\":1}", data.requestBody);
        assertEquals("{\"ClientID\":\"x\"}", data.responseBody);
        assertEquals(200, data.responseClientData.statusCode);
        // One header was sent, so the stored headers hold one entry.
        assertEquals(1, data.requestHeaders.length());
    }
}
