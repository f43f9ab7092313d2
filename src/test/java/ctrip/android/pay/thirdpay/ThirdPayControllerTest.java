package ctrip.android.pay.thirdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.android.pay.thirdpay.viewmodel.ThirdPaymentVO;
import ctrip.android.pay.view.sdk.thirdpay.ThirdPayActivity;
import ctrip.business.pay.ThirdPayResultCallback;
import ctrip.common.MainApplication;
import ctrip.foundation.FoundationContextHolder;
import standin.pay.PayGatewayStandInServer;

/**
 * A third-party payment other modules start over Bus payment/buildThirdPay (its main path is in
 * ThirdPayActivityTest): the controller's parameter rules run on the third-pay host screen before
 * any request, so an order missing its request id ends cancelled without asking the gateway.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ThirdPayControllerTest {
    private PayGatewayStandInServer gateway;
    private CtripBaseActivity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the libraries start as after the privacy consent (Bus table, HTTP client, pay init)
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // nativeLibraryDir is set to the first java.library.path entry before initCtripLibs runs,
        // so libraries looked up there are found on the test JVM.
        app.getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        app.initCtripLibs();
        gateway = new PayGatewayStandInServer();
        CtripPayInit.INSTANCE.setEnv(true);
        // Both SystemParams entries are written before any request is made, so the pay services
        // send their requests to the local server.
        PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
        PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", gateway.getPort());
        activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        FoundationContextHolder.correctCurrentActivity(activity);
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    private void startThirdPay(JSONObject order) {
        // Each status is stored as a string, so a cancelled order shows up as "2" in results.
        ThirdPayResultCallback callback = (status, result) -> results.add(String.valueOf(status));
        Bus.callData(activity, "payment/buildThirdPay", order.toString(), callback);
        Intent host = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThirdPayActivity.class.getName(), host.getComponent().getClassName());
        // The Bus call only starts the host screen; building it with setup runs its creation, and
        // that is where the controller's parameter checks happen.
        Robolectric.buildActivity(ThirdPayActivity.class, host).setup();
    }

    @Test
    public void orderWithoutRequestIdIsRefusedUnasked() throws Exception {
        startThirdPay(new JSONObject().put("payToken", "PT-1").put("orderId", 77).put("merchantId", "M-1"));
        ShadowLooper.idleMainLooper();
        // There is exactly one callback, with status 2, and the gateway has received nothing: the
        // missing request id stops the flow before any request is sent.
        assertEquals(List.of("2"), results);
        assertTrue(gateway.received.isEmpty());
    }

    @Test
    public void alipayFlagIsSetApartFromTheAppBeingOpened() {
        ThirdPayController.newInstance(activity, new ThirdPaymentVO(), (status, result) -> results.add(String.valueOf(status)));
        ThirdPayController controller = (ThirdPayController) GlobalDataController.getPayController(ThirdPayController.class.getName());
        controller.setAliPay(true);
        assertTrue(controller.getAliPay());
        assertFalse(controller.isInvokedApp());
    }
}
