package ctrip.android.loginbase.api;

import static org.junit.Assert.assertEquals;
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
import ctrip.android.loginbase.model.service.data.FrontRiskInfo;
import ctrip.android.loginbase.model.service.data.PwdLoginReq;
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData;
import ctrip.android.network.GatewayTestSupport;
import ctrip.foundation.FoundationContextHolder;
import standin.gateway.GatewayStandInServer;
import standin.login.PassportStandIn;

/** The account SDK's password login against the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSDKTest {
    private GatewayStandInServer gateway;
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
        gateway.close();
    }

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
}
