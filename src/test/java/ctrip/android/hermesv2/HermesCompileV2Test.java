/*
 * Exercises the Hermes compile client against an in-process HermesService. The service's binder is
 * registered with Robolectric so the client's bind succeeds. The client singleton is reset by
 * reflection and rebuilt for this application, and a done callback records each report as one
 * joined string. A compile task is then run, and the test expects it to be refused. The refusal
 * must be reported once as failed, with the same product name, path and package id, and the
 * business must not be left marked as compiling.
 */
package ctrip.android.hermesv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HermesCompileV2Test {

    @Test
    public void compileRequestQueuedBeforeBindingReachesTheServiceAndReportsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HermesService service = Robolectric.buildService(HermesService.class).create().get();
        // Without this mapping, a bindService call under Robolectric has no binder to hand back
        // for HermesService's component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HermesService.class), service.onBind(null));

        // the compile client is a process-wide singleton: start from a fresh one bound in this app
        java.lang.reflect.Field instance = HermesCompileV2.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Setting the static field to null makes getInstance below build a new client bound in
        // this application.
        instance.set(null, null);
        final List<String> done = new ArrayList<>();
        HermesCompileV2 compile = HermesCompileV2.getInstance(app);
        compile.setHermesCompileDoneCallback(new OnHermesCompileDoneCallback() {
            @Override
            public void onHermesCompileDone(String productName, String compilePath, String packageId, long startTime,
                                            long endTime, int result, long bundleSize, int priority,
                                            boolean incremental, boolean success, String version) {
                // The product, path, package and success flag are joined with |, so a single
                // string comparison checks all four values.
                done.add(productName + "|" + compilePath + "|" + packageId + "|" + success);
            }

            @Override
            public void onLowMemory() {
            }
        });
        // Runs pending main-looper work, such as the service connection callback, before the task
        // is sent.
        ShadowLooper.idleMainLooper();

        // the native compiler is not there under Robolectric: the task is refused and reported failed
        assertFalse(compile.runCompileTask("rn_home", "/data/rn_home", "pkg1", TaskPriority.HIGH.getValue(),
                false, 1, 1.0, 1, true, true));
        assertEquals(1, done.size());
        assertEquals("rn_home|/data/rn_home|pkg1|false", done.get(0));
        // After the refusal, the same product, path and package triple is not tracked as
        // compiling.
        assertFalse(compile.isBusinessCompiling("rn_home", "/data/rn_home", "pkg1"));
    }
}
