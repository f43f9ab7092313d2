/*
 * Runs member login and logout through LoginSender and LoginUtil. Requests go to a gateway server,
 * which forwards them to PassportStandIn. Each test gets a fresh gateway and one account,
 * "traveller" with password "secret", bound to a phone number. The login helper waits for the
 * callback by sleeping and idling the main looper. The tests then read the ticket, user name and
 * encrypted account fields through CtripLoginManager statics. Other tests cover a wrong password,
 * an unreachable server after the gateway is closed, and the Bus ticket check.
 */
package ctrip.android.login.network.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.enums.LoginWidgetTypeEnum;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.network.serverapi.manager.LoginHttpServiceManager;
import ctrip.android.login.network.serverapi.model.LoginUserInfoModel;
import ctrip.common.bus.BusInit;
import ctrip.android.network.GatewayTestSupport;
import ctrip.foundation.FoundationContextHolder;
import standin.gateway.GatewayStandInServer;
import standin.login.PassportStandIn;

/** Member login and logout against the passport stand-in, reached through the debug gateway. */
@RunWith(RobolectricTestRunner.class)
public class LoginSenderTest {
    private GatewayStandInServer gateway;
    /**
     * JUnit makes a new test instance per test method, so each test gets a new passport with no
     * accounts or tickets left from another test.
     */
    private final PassportStandIn passport = new PassportStandIn();

    @Before
    public void setUp() throws Exception {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        BusManager.init(new BusInit());
        gateway = GatewayTestSupport.start();
        // Every request that reaches the gateway is also offered to passport.handle, which answers
        // the login paths.
        gateway.addHandler(passport::handle);
        passport.addAccount("traveller", "secret", "13800000000");
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    /**
     * Polls at most 250 times at 20 ms. It returns null both on timeout and on onFailed, because
     * the "failed" marker is not a model.
     */
    private static LoginUserInfoModel login(String name, String password) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        LoginSender.getInstance().sendMemberLogin(name, password, "", "", "", LoginWidgetTypeEnum.NormalType, false,
                new LoginHttpServiceManager.CallBack<LoginUserInfoModel>() {
                    public void onSuccess(LoginUserInfoModel data) { result.set(data); }
                    public void onFailed() { result.set("failed"); }
                });
        for (int i = 0; i < 250 && result.get() == null; i++) {
            Thread.sleep(20);
            // The callback may be posted to the main looper, which Robolectric runs only when it
            // is idled, so sleeping alone would not deliver it.
            ShadowLooper.idleMainLooper();
        }
        return result.get() instanceof LoginUserInfoModel ? (LoginUserInfoModel) result.get() : null;
    }

    @Test
    public void memberLoginSavesTheTicketAndLogoutEndsIt() throws Exception {
        LoginUserInfoModel answer = login("traveller", "secret");
        assertNotNull(answer);
        assertEquals(0, answer.resultStatus.returnCode);
        assertTrue(CtripLoginManager.isMemberLogin());
        String ticket = CtripLoginManager.getLoginTicket();
        assertTrue(passport.isTicketValid(ticket));
        assertEquals("traveller", CtripLoginManager.getUserName());
        // The account name and bound phone are stored encrypted under these session keys, and
        // decryptAccount gives back the plain values.
        assertEquals("traveller", CtripLoginManager.decryptAccount(CtripLoginManager.getLoginSessionForKey("AES_USER_ACCOUNT_NAME")));
        assertEquals("13800000000", CtripLoginManager.decryptAccount(CtripLoginManager.getLoginSessionForKey("LAST_BIND_AES_MOBILE_PHONE")));

        // The server learns of the logout asynchronously, so the loop waits until the passport no
        // longer accepts the ticket.
        LoginUtil.logOut();
        for (int i = 0; i < 250 && passport.isTicketValid(ticket); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(passport.isTicketValid(ticket));
        assertFalse(CtripLoginManager.isMemberLogin());
    }

    @Test
    public void aWrongPasswordOrAnUnreachableServerLeavesNobodyLoggedIn() throws Exception {
        // Sets logged out first, so the refused login cannot pass by relying on static login state
        // left from another test.
        CtripLoginManager.updateLoginStatus(0);
        LoginUserInfoModel answer = login("traveller", "wrong");
        assertNotNull(answer);
        assertEquals(PassportStandIn.WRONG_PASSWORD, answer.resultStatus.returnCode);
        assertFalse(CtripLoginManager.isMemberLogin());

        // With the gateway closed, the login gets no answer: the helper returns null and
        // LoginCacheBean records error code -1.
        gateway.close();
        assertNull(login("traveller", "secret"));
        assertEquals(-1, LoginCacheBean.getInstance().errorCode);
        assertFalse(CtripLoginManager.isMemberLogin());
    }

    /**
     * Asks "login/checkLogin" asynchronously over the Bus and returns its result code string once
     * the callback has set it.
     */
    private static String checkLogin() throws InterruptedException {
        final AtomicReference<String> code = new AtomicReference<>();
        Bus.asyncCallData(null, "login/checkLogin", (resultCode, results) -> code.set(resultCode));
        GatewayTestSupport.await(() -> code.get() != null);
        return code.get();
    }

    @Test
    public void theTicketCheckPassesOnTheServersCodeAndAnEndedTicketIsRefused() throws Exception {
        login("traveller", "secret");
        assertEquals("0", checkLogin());

        // the server ends the ticket (as at its expiry)
        passport.handle("/13191/logoutByTicket", "{\"Data\":{\"ticket\":\"" + CtripLoginManager.getLoginTicket() + "\"}}");
        assertEquals(String.valueOf(PassportStandIn.TICKET_INVALID), checkLogin());

        LoginManager.clearLoginSession();
        // With the local session cleared, the check answers "-1208", a code that differs from the
        // server's ones above.
        assertEquals("-1208", checkLogin());
    }
}
