package ctrip.android.login.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.login.LoginSharePrefs;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.common.bus.BusInit;
import ctrip.foundation.FoundationContextHolder;

/** Login state over the Bus host "login", as BusInit registers it. */
@RunWith(RobolectricTestRunner.class)
public class LoginBusObjectTest {

    @Before
    public void setUp() {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        BusManager.init(new BusInit());
    }

    @Test
    public void statusAndSessionValuesGoThroughTheBus() {
        Bus.callData(null, "login/updateLoginStatus", 1);
        assertEquals(Boolean.TRUE, Bus.callData(null, "login/isMemberLogin"));
        assertEquals(Boolean.FALSE, Bus.callData(null, "login/isLoginOut"));

        Bus.callData(null, "login/updateLoginTicket", "T-1");
        assertEquals("T-1", Bus.callData(null, "login/getLoginTicket"));
        assertEquals("T-1", LoginSharePrefs.getInstance(RuntimeEnvironment.getApplication()).getSessionValueForTicket());

        Bus.callData(null, "login/updateLoginStatus", 0);
        assertEquals(Boolean.TRUE, Bus.callData(null, "login/isLoginOut"));
    }

    @Test
    public void restoreLoginStatusLogsInFromTheCachedUserModelOnly() {
        assertEquals("F", Bus.callData(null, "login/restoreLoginStatus", (Object) null));
        assertTrue((Boolean) Bus.callData(null, "login/isLoginOut"));

        LoginUserInfoViewModel model = new LoginUserInfoViewModel();
        model.userID = "U1";
        model.authentication = "TICKET";
        LoginSharePrefs.getInstance(RuntimeEnvironment.getApplication())
                .setSession("OPTION_USERMODEL_CACHE", LoginUtil.EncodeUserModel(model));

        assertEquals("T", Bus.callData(null, "login/restoreLoginStatus", (Object) null));
        assertTrue((Boolean) Bus.callData(null, "login/isMemberLogin"));
        assertEquals("U1", ((LoginUserInfoViewModel) Bus.callData(null, "login/getUserModel")).userID);
        assertFalse((Boolean) Bus.callData(null, "login/isNonMemberLogin"));
    }
}
