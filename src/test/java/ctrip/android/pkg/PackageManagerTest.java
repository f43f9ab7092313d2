/*
 * Checks downloading and installing hybrid packages against a local gateway server that is started
 * before each test and closed after it. Each test registers packages with putPackage, giving
 * product name, version, type, a forced flag and a zip built by zip. It then drives PackageManager
 * and reads the installed state back through PackageUtil, using GatewayTestSupport.await to wait
 * on conditions.
 */
package ctrip.android.pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ctrip.android.network.GatewayTestSupport;
import ctrip.android.pkg.util.PackageUtil;
import standin.gateway.GatewayStandInServer;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerTest {
    private GatewayStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = GatewayTestSupport.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds an in-memory zip with one entry, product/index.html, holding the page as UTF-8.
     * Closing the stream in try-with-resources finishes the archive before its bytes are read.
     */
    private static byte[] zip(String product, String page) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(product + "/index.html"));
            zip.write(page.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    public void newerPackageIsDownloadedAndInstalled() throws Exception {
        server.putPackage("hy_welfare", 7, "Hybrid", false, zip("hy_welfare", "<html>7</html>"));
        final AtomicReference<Object[]> result = new AtomicReference<>();
        PackageManager.downloadNewestPackageForProduct("hy_welfare", true, "0", new PackageDownloadListener() {
            @Override
            public void onPackageDownloadCallback(PackageModel model, Error error) {
                // Model, error and calling thread are stored in one array, so a single non-null
                // check shows the callback ran and all three can be read together.
                result.set(new Object[]{model, error, Thread.currentThread()});
            }
        });
        GatewayTestSupport.await(() -> result.get() != null);
        assertNull(result.get()[1]);
        // the result comes on the main thread, where a page that waits for it may touch its views
        assertEquals(android.os.Looper.getMainLooper().getThread(), result.get()[2]);
        // The in-use package id is the version as a string, and the unzipped index.html lies under
        // the product's module directory, whose URL maps back to the product name.
        assertEquals("7", PackageUtil.inUsePkgIdForProduct("hy_welfare"));
        assertTrue(new File(PackageUtil.getHybridModuleDirectoryPath("hy_welfare"), "index.html").exists());
        assertEquals("hy_welfare", PackageUtil.getHybridModuleNameByURL(PackageUtil.getHybridModuleURL("hy_welfare") + "index.html"));
    }

    @Test
    public void atStartOnlyForcedNewerPackagesAreDownloaded() throws Exception {
        // hy_forced is marked forced and hy_later is not; the startup request must download only
        // the forced one.
        server.putPackage("hy_forced", 3, "Hybrid", true, zip("hy_forced", "<html>3</html>"));
        server.putPackage("hy_later", 4, "Hybrid", false, zip("hy_later", "<html>4</html>"));
        PackageManager.requestAndDownloadNewestPackagesIfNeed();
        GatewayTestSupport.await(() -> "3".equals(PackageUtil.inUsePkgIdForProduct("hy_forced")));
        assertEquals("3", PackageUtil.inUsePkgIdForProduct("hy_forced"));
        // The newer unforced package is known from the cached response, yet the server got no
        // request under /packages/hy_later, so it was never downloaded.
        assertTrue(PackageManager.hasCachedResponsePackageModelFroProductName("hy_later"));
        assertFalse(server.received.stream().anyMatch(r -> r.startsWith("/packages/hy_later")));
    }

    @Test
    public void cleaningOldVersionsKeepsTheZipsOfAProductWhoseNameStartsTheSame() throws Exception {
        // Cleaning product hy must match only hy_ followed by a version: hy_3.zip is deleted and
        // hy_welfare_5.zip, whose name merely starts the same, is kept.
        PackageUtil.webAppDownloadDir.mkdirs();
        File old = new File(PackageUtil.webAppDownloadDir, "hy_3.zip");
        File other = new File(PackageUtil.webAppDownloadDir, "hy_welfare_5.zip");
        assertTrue(old.createNewFile() && other.createNewFile());
        PackageUtil.cleanOldVersionFullPackage("hy");
        assertFalse(old.exists());
        assertTrue(other.exists());
    }
}
