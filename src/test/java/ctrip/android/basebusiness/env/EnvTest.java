/*
 * Checks how Env picks the network environment: from the manifest when nothing was saved, and from
 * a saved choice once saveNetworkEnv has run. It also checks the development-package test in
 * Package. The static networkEnvType is cleared by reflection so each read starts fresh.
 */
package ctrip.android.basebusiness.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class EnvTest {

    @Before
    public void setUp() {
        FoundationContextHolder.context = RuntimeEnvironment.getApplication();
        // Clearing the cached type makes the next query look the environment up again instead of
        // reusing what an earlier test left.
        ReflectionHelpers.setStaticField(Env.class, "networkEnvType", null);
    }

    @After
    public void tearDown() {
        // other tests expect the environment the manifest gives
        ReflectionHelpers.setStaticField(Env.class, "networkEnvType", null);
    }

    @Test
    public void startsFromTheManifestEnvironment() {
        // the manifest's CTRIP_ENV meta-data is FAT
        assertEquals(Env.eNetworkEnvType.FAT, Env.getNetworkEnvType());
        assertTrue(Env.isFAT());
        assertTrue(Env.isTestEnv());
        assertFalse(Env.isProductEnv());
    }

    @Test
    public void savedEnvironmentOutlivesARestart() {
        Env.saveNetworkEnv(Env.eNetworkEnvType.UAT);
        // With the cache cleared, as after a restart, isUAT can only be true if the saved choice
        // is read back from storage.
        ReflectionHelpers.setStaticField(Env.class, "networkEnvType", null);

        assertTrue(Env.isUAT());
        Env.saveNetworkEnv(Env.eNetworkEnvType.PRD);
        assertTrue(Env.isProductEnv());
        assertFalse(Env.isTestEnv());
    }

    @Test
    public void buildWithoutBuildTimeIsADevelopmentPackage() {
        assertTrue(Package.isDEVPackage());
        assertFalse(Package.isMCDReleasePackage());
    }
}
