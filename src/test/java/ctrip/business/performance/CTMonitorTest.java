/*
 * Exercises three parts of the performance monitor with fixed inputs. The first is init given a
 * memory and a back-event config. The second is the malfunction handler's per-category counts. The
 * third is the memory module's decision to report. The init test reads modules back through
 * CTMonitor.getModule and checks the shared singletons init switches on; the other two tests build
 * their objects directly.
 */
package ctrip.business.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import ctrip.business.malfunctioncenter.CTMalfunctionCenter;
import ctrip.business.performance.config.CTMonitorBackEventConfig;
import ctrip.business.performance.config.CTMonitorConfig;
import ctrip.business.performance.config.CTMonitorMemoryConfig;
import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class CTMonitorTest {
    /**
     * One mebibyte, 1,048,576 bytes, held as a long so products like 512 * MB are computed in long
     * arithmetic.
     */
    private static final long MB = 1024 * 1024;

    /**
     * Shared memory config in which only the report threshold varies; the Java rate 0.8 and native
     * value 300 are the limits the sample test crosses.
     */
    private static CTMonitorMemoryConfig memoryConfig(int threshold) {
        return new CTMonitorMemoryConfig.Builder().setEnabled(true).setCheckedInterval(60_000).setJavaRate(0.8)
                .setNativeUsed(300).setReportThreshold(threshold).setReportSize(5).setListMaxSize(10).build();
    }

    @Test
    public void initBuildsTheConfiguredModulesAndJoinsTheBackEventMonitor() {
        // Application and context are both set on the foundation holder before init runs.
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.context = RuntimeEnvironment.getApplication();
        CTMonitor.init(new CTMonitorConfig.Builder()
                .setEnvCallback(new CTMonitorConfig.EnvCallback() {
                    public Map<String, Object> getApmExtMap() { return new HashMap<>(); }
                    public String getMCDAppId() { return "5107"; }
                })
                .setMemoryConfig(memoryConfig(3))
                .setBackEventConfig(new CTMonitorBackEventConfig.Builder().build())
                .build());

        // Only memory and back-event configs were given: the memory module is built, a common
        // module exists anyway, and no block module is created without a block config.
        assertTrue(CTMonitor.getModule(CTMonitorConstants.MODULE_MEMORY) instanceof CTMonitorMemoryModule);
        assertNotNull(CTMonitor.getModule(CTMonitorConstants.MODULE_COMMON));
        assertNull(CTMonitor.getModule(CTMonitorConstants.MODULE_BLOCK));
        assertTrue(CTBackEventMonitor.INSTANCE.isEnable());
        // The app id is the value the env callback's getMCDAppId returned.
        assertEquals("5107", CTMonitorContext.getAppId());
        assertTrue(CTMalfunctionCenter.INSTANCE.isEnable());
    }

    @Test
    public void malfunctionsAreCountedPerCategoryUntilTheAppGoesToTheBackground() {
        CTMonitorMalfunctionHandler handler = new CTMonitorMalfunctionHandler();
        handler.collect("o_crash_happened", 1, "Crash", new HashMap<String, String>(), new HashMap<String, Object>(), null);
        handler.collect("o_crash_happened", 1, "Crash", new HashMap<String, String>(), new HashMap<String, Object>(), null);
        handler.collect("o_hy_load_failed", 2.5, "PageLoad", new HashMap<String, String>(), new HashMap<String, Object>(),
                new IllegalStateException("x"));
        // Counts are keyed by category, not metric name: two Crash calls give 2, and the PageLoad
        // call with its exception gives 1.
        assertEquals(Integer.valueOf(2), handler.getCounts().get("Crash"));
        assertEquals(Integer.valueOf(1), handler.getCounts().get("PageLoad"));
        // Going to the background empties all counts.
        handler.onBackground();
        assertTrue(handler.getCounts().isEmpty());
    }

    @Test
    public void memoryIsReportedAfterThresholdSamplesOverLimitInARow() {
        CTMonitorMemoryModule module = new CTMonitorMemoryModule(memoryConfig(3));
        long max = 512 * MB;
        // With a 512 MB max, 450 MB is about 0.88 of it, above the 0.8 rate, so this is the first
        // sample over a limit and 460 MB the second.
        assertFalse(module.checkSample(450 * MB, max, 10 * MB));
        assertFalse(module.checkSample(460 * MB, max, 10 * MB));
        // a sample under every limit starts the count again
        assertFalse(module.checkSample(100 * MB, max, 10 * MB));
        // Java use is now low (100 of 512), but native values 400, 401 and 402 are over 300,
        // giving three samples in a row; the third meets the threshold of 3.
        assertFalse(module.checkSample(100 * MB, max, 400 * MB));
        assertFalse(module.checkSample(100 * MB, max, 401 * MB));
        assertTrue(module.checkSample(100 * MB, max, 402 * MB));
        // After a report the count starts again, so the next sample over the limit only begins a
        // new run.
        assertFalse(module.checkSample(100 * MB, max, 403 * MB));
    }
}
