/*
 * Checks the failure paths of remote bundle loading under Robolectric. Loading a bundle that was
 * never installed returns false, and installing a dex into the test's class loader fails with a
 * message. A blank bundle name is rejected with a status change and a failed result. Each listener
 * is answered before the call returns, since no looper is run.
 */
package ctrip.android.basebusiness.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.remote.bean.RemoteLoadConst;
import ctrip.android.basebusiness.remote.bean.RemoteLoadResult;
import ctrip.android.basebusiness.remote.manager.RemoteInstallManager;
import ctrip.android.basebusiness.remote.status.RemoteLoadStatus;
import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoadManagerTest {

    @Before
    public void setUp() {
        FoundationContextHolder.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void withoutAnInstalledBundleNothingIsLoaded() {
        // No bundle named CTTripTools has been installed in this fresh app, so loadLocal reports
        // false.
        assertFalse(RemoteLoadManager.getInstance().loadLocal(RuntimeEnvironment.getApplication(), "CTTripTools"));
    }

    @Test
    public void anInstallIntoALoaderThatIsNoDexClassLoaderIsReportedAsFailed() throws Exception {
        File bundle = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bundle");
        bundle.mkdirs();
        // An empty file under the expected dex name is enough to reach the install step. As the
        // test name puts it, the failure comes from the class loader not being a DexClassLoader,
        // not from the file's content.
        new File(bundle, RemoteLoadConst.DEX_FILE_NAME).createNewFile();
        final List<String> seen = new ArrayList<>();
        RemoteInstallManager.getInstance().bundleInstall(RuntimeEnvironment.getApplication(), "CTTripTools", bundle.getPath(),
                new RemoteInstallManager.IRemoteInstallListener() {
                    @Override
                    public void installSuccess() {
                        seen.add("success");
                    }

                    @Override
                    public void installFailed(String errorMessage) {
                        seen.add(errorMessage);
                    }
                });
        // Only installFailed is called, once, with this message; installSuccess never runs.
        assertEquals("[Dex Install Failed]", seen.toString());
    }

    @Test
    public void missingBundleNameFailsWithAParamError() {
        final List<String> seen = new ArrayList<>();
        RemoteLoadManager.getInstance().loadRemoteBundle(RuntimeEnvironment.getApplication(), "", new IRemoteLoadListener() {
            @Override
            public void onLoadResult(RemoteLoadResult result, String name, String errorMessage, String data) {
                seen.add(result + ":" + errorMessage);
            }

            @Override
            public void onStatusChange(RemoteLoadStatus status, String name, String errorMessage, String data) {
                seen.add(status.name());
            }

            @Override
            public void onDownloadProgress(float progress) {
            }
        });
        // The status callback comes first, then the result, each once.
        assertEquals("[STATUS_FAILED, RESULT_FAILED:Param Error]", seen.toString());
    }
}
