/*
 * Exercises the login module only through Bus.callData on "login/..." paths, after
 * BusManager.init(new BusInit()) registers the hosts; the Robolectric application is set as the
 * foundation context and application before each test. The first test covers status and ticket
 * updates. The second restores a login from a user model cached in LoginSharePrefs. The third
 * follows a full hand-over: the success response sets cookies, clearing the in-memory session
 * still lets a restore bring the login back, and a logout by login check removes the ticket
 * cookie, after which a restore answers "F".
 */
package ctrip.android.login.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.webkit.CookieManager;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.LoginSharePrefs;
import ctrip.android.login.manager.LoginManager;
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
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        BusManager.init(new BusInit());
    }

    @Test
    public void statusAndSessionValuesGoThroughTheBus() {
        // Status 1 reads back as a member login that is not logged out; status 0 below reads back
        // as logged out.
        Bus.callData(null, "login/updateLoginStatus", 1);
        assertEquals(Boolean.TRUE, Bus.callData(null, "login/isMemberLogin"));
        assertEquals(Boolean.FALSE, Bus.callData(null, "login/isLoginOut"));

        Bus.callData(null, "login/updateLoginTicket", "T-1");
        assertEquals("T-1", Bus.callData(null, "login/getLoginTicket"));
        // A ticket set over the Bus is also written to LoginSharePrefs as the session ticket
        // value.
        assertEquals("T-1", LoginSharePrefs.getInstance(RuntimeEnvironment.getApplication()).getSessionValueForTicket());

        Bus.callData(null, "login/updateLoginStatus", 0);
        assertEquals(Boolean.TRUE, Bus.callData(null, "login/isLoginOut"));
        // Logging out also empties the ticket, which reads back as "" and not null.
        assertEquals("", Bus.callData(null, "login/getLoginTicket"));
    }

    @Test
    public void restoreLoginStatusLogsInFromTheCachedUserModelOnly() {
        // The (Object) cast passes null as one argument to callData's trailing arguments, not as
        // the argument array. With nothing cached, restore answers "F" and the user stays logged
        // out.
        assertEquals("F", Bus.callData(null, "login/restoreLoginStatus", (Object) null));
        assertTrue((Boolean) Bus.callData(null, "login/isLoginOut"));

        LoginUserInfoViewModel model = new LoginUserInfoViewModel();
        model.userID = "U1";
        model.authentication = "TICKET";
        // The model is encoded with LoginUtil.EncodeUserModel and stored under
        // OPTION_USERMODEL_CACHE. With that entry present, the same restore call answers "T".
        LoginSharePrefs.getInstance(RuntimeEnvironment.getApplication())
                .setSession("OPTION_USERMODEL_CACHE", LoginUtil.EncodeUserModel(model));

        assertEquals("T", Bus.callData(null, "login/restoreLoginStatus", (Object) null));
        assertTrue((Boolean) Bus.callData(null, "login/isMemberLogin"));
        assertEquals("U1", ((LoginUserInfoViewModel) Bus.callData(null, "login/getUserModel")).userID);
        assertFalse((Boolean) Bus.callData(null, "login/isNonMemberLogin"));
    }

    @Test
    public void aLoginHandedOverTheBusOutlivesARestartUntilLogoutEndsItAndItsCookies() {
        LoginUserInfoViewModel model = new LoginUserInfoViewModel();
        model.userID = "U2";
        model.dUID = "DU2";
        model.authentication = "TICKET2";
        // A success response passed over the Bus logs the user in and writes cticket and DUID
        // cookies for the login cookie domain.
        Bus.callData(null, "login/handleLoginSuccessResponse", model);
        assertTrue(CookieManager.getInstance().getCookie(CtripLoginManager.getCookieDomain()).contains("cticket=TICKET2"));
        assertTrue(CookieManager.getInstance().getCookie(CtripLoginManager.getCookieDomain()).contains("DUID=DU2"));

        // Clearing the session drops the in-memory user model, but the cached one survives, so
        // restore brings back both ticket and user ID.
        LoginManager.clearLoginSession();
        assertNull(Bus.callData(null, "login/getUserModel"));
        assertEquals("T", Bus.callData(null, "login/restoreLoginStatus", (Object) null));
        assertEquals("TICKET2", CtripLoginManager.getLoginTicket());
        assertEquals("U2", CtripLoginManager.getUserID());

        // After a logout by login check with reason "h5logout", the ticket cookie is gone and no
        // cached login remains to restore.
        Bus.callData(null, "login/logOutByLoginCheck", "h5logout");
        assertTrue(CtripLoginManager.isLoginOut());
        assertFalse(CookieManager.getInstance().getCookie(CtripLoginManager.getCookieDomain()).contains("cticket=TICKET2"));
        assertEquals("F", Bus.callData(null, "login/restoreLoginStatus", (Object) null));
    }
}
