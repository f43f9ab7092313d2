/*
 * Drives the SOTP sender that initNetwork installs against a local GatewayStandInServer whose
 * received list records each request it gets. A login service code is expected to reach the server
 * through the login bus, and a JSON request to reach it directly. An unrouted binary code is
 * refused without any request. A request whose thread state is set to cancel reports cancel. Each
 * request is given a token and marked active first, so the sender treats it as under way.
 */
package ctrip.common.sotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.basebusiness.sotp.ISOTPSenderBusiness;
import ctrip.android.bus.BusManager;
import ctrip.android.basebusiness.sotp.SOTPSenderConfig;
import ctrip.android.login.network.sender.LoginSenderBusinessRequestEntityBuilder;
import ctrip.android.network.GatewayTestSupport;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.ThreadStateEnum;
import ctrip.business.model.ClientIDRequest;
import ctrip.business.model.ClientIDResponse;
import ctrip.business.ThreadStateManager;
import ctrip.business.util.CommEncodingType;
import ctrip.common.bus.BusInit;
import ctrip.common.net.CTNetworkInitializer;
import ctrip.foundation.FoundationContextHolder;
import standin.gateway.GatewayStandInServer;

/** The SOTP sender the network set-up installs routes binary requests by their service code. */
@RunWith(RobolectricTestRunner.class)
public class SOTPBusinessHandlerTest {
    /**
     * Started fresh before each test and closed after it, so received holds only that test's
     * requests.
     */
    private GatewayStandInServer server;
    /**
     * Fetched in setUp after initNetwork has run.
     */
    private ISOTPSenderBusiness sender;

    @Before
    public void setUp() throws Exception {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        // The server is started before the network set-up, the bus is initialised after it, and
        // the sender is read last.
        server = GatewayTestSupport.start();
        CTNetworkInitializer.initNetwork();
        BusManager.init(new BusInit());
        sender = SOTPSenderConfig.instance().getSenderBusiness();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void loginCodeGoesThroughTheLoginBusToTheServer() {
        // A user summary request built by the login builder, carrying "vouch".
        BusinessResponseEntity response = sender.excuteData(started(LoginSenderBusinessRequestEntityBuilder.GenerateUserSummaryInfoRequestEntity("vouch"), "t-0"));
        // The server must have received a line starting with "sotp:95009701 ". The message
        // argument prints every received line if the check fails.
        assertTrue(String.valueOf(server.received), server.received.stream().anyMatch(r -> r.startsWith("sotp:95009701 ")));
        assertEquals("1", response.getResponseState());
    }

    @Test
    public void jsonRequestGoesStraightToTheServer() {
        ClientIDRequest request = new ClientIDRequest();
        request.deviceID = "device-2";
        // JSON encoding with ClientIDResponse as the expected response class.
        BusinessResponseEntity response = sender.excuteData(started(BusinessRequestEntity.getInstance(request, CommEncodingType.Json, ClientIDResponse.class), "t-3"));
        String json = ((CtripBusinessBean) response.getResponseBean()).getJsonBody();
        // The response bean's JSON body must hold a clientID of exactly 20 characters.
        assertEquals(20, JSON.parseObject(json).getString("clientID").length());
    }

    @Test
    public void unroutedCodeIsRefusedAndACancelledRequestReportsCancel() {
        // No route handles code 95001201, so the sender answers itself with state "1" and error
        // code 91002.
        BusinessResponseEntity refused = sender.excuteData(started(binary("95001201"), "t-1"));
        assertEquals("1", refused.getResponseState());
        assertEquals(91002, refused.getErrorCode());

        BusinessRequestEntity cancelled = started(binary("95001201"), "t-2");
        // The state is switched to cancel after started has marked the token active. The sender
        // then returns state "2".
        ThreadStateManager.setThreadState("t-2", ThreadStateEnum.cancel);
        assertEquals("2", sender.excuteData(cancelled).getResponseState());
        // Neither the refused nor the cancelled request may have reached the server.
        assertTrue(server.received.isEmpty());
    }

    /**
     * A PB-encoded entity whose bean has only its real service code set.
     */
    private static BusinessRequestEntity binary(String code) {
        CtripBusinessBean bean = new CtripBusinessBean();
        bean.setRealServiceCode(code);
        return BusinessRequestEntity.getInstance(bean, CommEncodingType.PB, BusinessResponseEntity.class);
    }

    /** a request under way, as SOTPClient marks it */
    private static BusinessRequestEntity started(BusinessRequestEntity entity, String token) {
        // The token set here must be the same one whose thread state is set on the next line,
        // since the cancel case looks it up again by token.
        entity.setToken(token);
        ThreadStateManager.setThreadState(token, ThreadStateEnum.activite);
        return entity;
    }
}
