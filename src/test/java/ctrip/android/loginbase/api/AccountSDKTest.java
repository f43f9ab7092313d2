/*
 * Drives AccountSDK logins, logout, ticket renewal and union login against PassportStandIn reached
 * through a gateway server started for each test. The shared LoginUser singleton is cleared after
 * each test. Two waiting helpers are used. await passes the callback setter and polls with
 * GatewayTestSupport.await. pwdLogin instead sleeps and idles the main looper. Server-side events
 * such as a ticket ending or a token exchange are produced by calling the passport directly, so
 * the SDK only learns of them through its own later requests.
 */
package ctrip.android.loginbase.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.loginbase.model.cache.LoginUser;
import ctrip.android.loginbase.model.service.ResultCallback;
import ctrip.android.loginbase.model.service.data.FrontRiskInfo;
import ctrip.android.loginbase.model.service.data.LogoutReq;
import ctrip.android.loginbase.model.service.data.PwdLoginReq;
import ctrip.android.loginbase.model.service.data.SendSMSReq;
import ctrip.android.loginbase.model.service.data.UnionLoginReq;
import ctrip.android.loginbase.model.service.data.ValidateTicketReq;
import ctrip.android.loginbase.model.service.data.VerifyCodeLoginReq;
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData;
import ctrip.android.loginbase.model.service.data.proguard.base.LoginResultData;
import ctrip.android.network.GatewayTestSupport;
import ctrip.foundation.FoundationContextHolder;
import standin.gateway.GatewayStandInServer;
import standin.login.PassportStandIn;

/** The account SDK's password login against the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSDKTest {
    private GatewayStandInServer gateway;
    /**
     * A new passport per test instance means accounts, codes and tickets never carry over between
     * tests.
     */
    private final PassportStandIn passport = new PassportStandIn();

    @Before
    public void setUp() throws Exception {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        gateway = GatewayTestSupport.start();
        gateway.addHandler(passport::handle);
        passport.addAccount("traveller", "secret", "13800000000");
    }

    @After
    public void tearDown() {
        // LoginUser is a singleton that outlives the test instance, so its local login is cleared
        // or the next test would start logged in.
        LoginUser.Companion.getInstance().clearLocal();
        gateway.close();
    }

    /**
     * Lets a lambda start any SDK request with the callback it is given, so await can supply a
     * setter and wait on it.
     */
    private interface Call<T> {
        void send(ResultCallback<T> callback);
    }

    /**
     * The wait ends only when a non-null result arrives; a callback delivering null leaves it
     * waiting until GatewayTestSupport.await gives up.
     */
    private static <T> T await(Call<T> call) throws InterruptedException {
        final AtomicReference<T> result = new AtomicReference<>();
        call.send(result::set);
        GatewayTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    private static LoginData verifyCodeLogin(String code) throws InterruptedException {
        return await(cb -> AccountSDK.INSTANCE.verifyCodeLogin(new VerifyCodeLoginReq.Builder().setAccessCode("ac")
                .setCountryCode("86").setMobilePhone("13800000000").setCertificateCode(code).build(), cb));
    }

    /**
     * Polls at most 250 times at 20 ms while idling the main looper, and returns null on timeout.
     */
    private LoginData pwdLogin(String password) throws InterruptedException {
        final AtomicReference<LoginData> result = new AtomicReference<>();
        AccountSDK.INSTANCE.pwdLogin(new PwdLoginReq("ac", "traveller", password, new FrontRiskInfo.Builder().build()),
                result::set);
        for (int i = 0; i < 250 && result.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return result.get();
    }

    @Test
    public void passwordLoginStoresTheTicketAndAWrongPasswordDoesNot() throws Exception {
        LoginData refused = pwdLogin("wrong");
        assertNotNull(refused);
        assertEquals(PassportStandIn.WRONG_PASSWORD, refused.returnCode);
        assertFalse(LoginUser.Companion.getInstance().isLogin());

        LoginData answer = pwdLogin("secret");
        assertNotNull(answer);
        assertEquals(0, answer.returnCode);
        assertTrue(LoginUser.Companion.getInstance().isLogin());
        assertTrue(passport.isTicketValid(LoginUser.Companion.getInstance().getTicket()));
    }

    @Test
    public void smsCodeLoginTakesOnlyTheCodeSentToThePhone() throws Exception {
        LoginResultData sent = await(cb -> AccountSDK.INSTANCE.sendVerifyCodeByPhone(new SendSMSReq.Builder()
                .setAccessCode("ac").setCountryCode("86").setMobilePhone("13800000000").build(), cb));
        assertEquals(0, sent.returnCode);
        // The passport records the last code sent to each phone, so the test reads the real code
        // and does not predict it.
        String code = passport.lastVerifyCode("13800000000");

        // The wrong code is chosen to differ from the sent one: "111111" if the sent code is
        // "000000", otherwise "000000", so it can never match by chance.
        assertEquals(PassportStandIn.WRONG_CODE, verifyCodeLogin(code.equals("000000") ? "111111" : "000000").returnCode);
        assertFalse(AccountSDK.isLogin());
        assertEquals(0, verifyCodeLogin(code).returnCode);
        assertTrue(AccountSDK.isLogin());
    }

    @Test
    public void logoutEndsTheTicketOnTheServerAndRenewingAnEndedTicketDropsTheLogin() throws Exception {
        pwdLogin("secret");
        String ticket = LoginUser.Companion.getInstance().getTicket();
        // The typed lambda parameter fixes T for await, which the bare lambda could not infer.
        assertEquals(0, await((ResultCallback<LoginResultData> cb) -> AccountSDK.INSTANCE.logout(
                new LogoutReq.Builder().setAccessCode("ac").setReason("user").build(), cb)).returnCode);
        assertFalse(AccountSDK.isLogin());
        // The logout callback can arrive before the server has ended the ticket, so this waits for
        // the passport.
        GatewayTestSupport.await(() -> !passport.isTicketValid(ticket));
        assertFalse(passport.isTicketValid(ticket));

        pwdLogin("secret");
        // the server ends the ticket (as at its expiry)
        passport.handle("/24862/logout", "{\"head\":{\"auth\":\"" + LoginUser.Companion.getInstance().getTicket() + "\"}}");
        ValidateTicketReq renew = new ValidateTicketReq.Builder().setAccessCode("ac").build();
        // Renewing an ended ticket returns TICKET_INVALID and also drops the local login.
        assertEquals(PassportStandIn.TICKET_INVALID,
                await((ResultCallback<LoginData> cb) -> AccountSDK.INSTANCE.renewTicket(renew, cb)).returnCode);
        assertFalse(AccountSDK.isLogin());
    }

    @Test
    public void aLoginDuringARenewalFailsItEvenWhenAnotherRenewalStartsMeanwhile() throws Exception {
        pwdLogin("secret");
        ValidateTicketReq renew = new ValidateTicketReq.Builder().setAccessCode("ac").build();
        final AtomicReference<LoginData> first = new AtomicReference<>();
        final AtomicReference<LoginData> second = new AtomicReference<>();
        // the main looper is not run until both are sent, so neither answer is handled before
        AccountSDK.INSTANCE.renewTicket(renew, first::set);
        // Waits until the gateway has the first validation, so the login event below falls while
        // that renewal is still unanswered.
        waitForValidations(1);
        // Posting the login event stands for another login made while the first renewal is in
        // flight.
        LoginUser.Companion.getInstance().postEvent(LoginUser.ACCOUNT_SDK_LOGIN_EVENT, "another");
        AccountSDK.INSTANCE.renewTicket(renew, second::set);
        waitForValidations(2);
        GatewayTestSupport.await(() -> first.get() != null && second.get() != null);

        // The first renewal, overlapped by the login, reports -1209 in place of the server's
        // answer, even though a second renewal started after the login.
        assertEquals(-1209, first.get().returnCode);
        // the second started after the login, so the server's answer stands
        assertNotEquals(-1209, second.get().returnCode);
    }

    /**
     * Counts gateway requests for 24862/validateTicket, at most 500 times at 20 ms. It does not
     * idle the main looper, so no answer is handled while waiting, and it returns quietly on
     * timeout.
     */
    private void waitForValidations(long count) throws InterruptedException {
        for (int i = 0; i < 500 && gateway.received.stream().filter(r -> r.contains("24862/validateTicket")).count() < count; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void unionLoginTakesAOneTimeTokenHandedOverByAnotherProduct() throws Exception {
        pwdLogin("secret");
        String ticket = LoginUser.Companion.getInstance().getTicket();
        // the other product, logged in with this ticket, exchanges it for a token for this app
        String token = new org.json.JSONObject(passport.handle("/24863/exchangeAuthToken",
                "{\"ticket\":\"" + ticket + "\"}")).getString("token");
        // Drops the local login, so the union login must set up a new ticket from the token alone.
        LoginUser.Companion.getInstance().clearLocal();

        UnionLoginReq union = new UnionLoginReq.Builder().setAccessCode("ac").setToken(token).build();
        assertEquals(0, await((ResultCallback<LoginData> cb) -> AccountSDK.INSTANCE.unionLogin(union, cb)).returnCode);
        assertTrue(AccountSDK.isLogin());
        assertTrue(passport.isTicketValid(LoginUser.Companion.getInstance().getTicket()));
        // The token works only once: the same request again gets TICKET_INVALID.
        assertEquals(PassportStandIn.TICKET_INVALID,
                await((ResultCallback<LoginData> cb) -> AccountSDK.INSTANCE.unionLogin(union, cb)).returnCode);
    }
}
