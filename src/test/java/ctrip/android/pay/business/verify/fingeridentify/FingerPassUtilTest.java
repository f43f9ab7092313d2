/*
 * Asks the Bus route payment/isDeviceSupportFinger whether fingerprint pay is supported, first on
 * a default Robolectric device. It asks again after the shadow FingerprintManager reports hardware
 * and one enrolled print and the permission is granted. DeviceInfos holds an enabled flag and a
 * native-support flag. resetCache sets them back to null and false before each test, between the
 * two questions and after each test, so every question starts from the same state.
 */
package ctrip.android.pay.business.verify.fingeridentify;

import static org.junit.Assert.assertEquals;

import android.hardware.fingerprint.FingerprintManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.pay.business.common.util.DeviceInfos;
import ctrip.common.MainApplication;
import ctrip.common.bus.BusInit;

/**
 * Fingerprint pay support as other modules ask for it (Bus payment/isDeviceSupportFinger): a
 * device with a fingerprint sensor and an enrolled finger supports it, one without does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FingerPassUtilTest {
    /**
     * Activity the Bus calls run against, rebuilt for each test.
     */
    private CtripBaseActivity activity;

    @Before
    public void setUp() {
        // The Bus table must be filled before the route can be called.
        BusManager.init(new BusInit());
        activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        resetCache();
    }

    @After
    public void resetCache() {
        // Null leaves the enabled flag unset rather than false.
        DeviceInfos.getInstance().setFingerPassEnabled(null);
        DeviceInfos.getInstance().setNativeSupportFinger(false);
    }

    @Test
    public void enrolledSensorSupportsFingerPay() {
        // The default shadow device reports no sensor hardware, so the answer is false.
        assertEquals(false, Bus.callData(activity, "payment/isDeviceSupportFinger"));

        // Cleared again so the second question does not start from state the first one stored.
        resetCache();
        FingerprintManager fingerprints = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        sensor.setIsHardwareDetected(true);
        // One enrolled fingerprint alongside the detected hardware.
        sensor.setDefaultFingerprints(1);
        // the system grants the manifest's normal permission at install; Robolectric does not
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.USE_FINGERPRINT");
        // With hardware, an enrolled print and the permission, the same route now answers true.
        assertEquals(true, Bus.callData(activity, "payment/isDeviceSupportFinger"));
    }
}
