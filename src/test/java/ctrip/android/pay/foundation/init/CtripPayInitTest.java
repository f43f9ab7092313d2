package ctrip.android.pay.foundation.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.pay.view.bus.PaymentBusProxy;
import ctrip.foundation.FoundationContextHolder;

/**
 * Pay SDK init as the app starts it (Bus payment/init with the app id, the WeChat app id and the
 * Alipay scheme): the schemes the wallets call back on come from the app's own scheme.
 */
@RunWith(RobolectricTestRunner.class)
public class CtripPayInitTest {

    @Test
    public void appStartInitSetsTheAppsSchemes() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        PaymentBusProxy.init(app, "5107", "", "welfarectripalipay://authorize");

        CtripPayInit init = CtripPayInit.INSTANCE;
        assertEquals("5107", init.getAppId());
        assertFalse(init.isCtripAPP());
        assertEquals("welfarectripalipay://authorize", init.getAliScheme());
        assertEquals("welfarectripalipay://newalipayauthorize", init.getReturnUrl());
        assertEquals("welfarectripalipay://newalipayauthorize_cancel", init.getCancelUrl());
        assertEquals("welfarectripalipay://uniwalletpay", init.getUniWalletPayScheme());
    }
}
