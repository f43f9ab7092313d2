/*
 * Downloads through the singleton FileDownloader from a local gateway server that is started
 * before each test and closed after it. One test serves a known byte pattern and compares the
 * saved file with it byte for byte. The other requests a package that was never put and expects an
 * HTTP error. Each callback stores either the saved path or the exception in one AtomicReference,
 * and GatewayTestSupport.await polls until one of them is present.
 */
package ctrip.business.filedownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.network.GatewayTestSupport;
import standin.gateway.GatewayStandInServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private GatewayStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = GatewayTestSupport.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void downloadedFileHasTheServedBytes() throws Exception {
        // 300 KiB is 307200 bytes. The value i*7 is truncated to a byte, so the content is not
        // uniform and a misplaced chunk would show up in the comparison.
        byte[] data = new byte[300 * 1024];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        // The package is registered on the server so it answers the packages URL requested below.
        server.putPackage("apk_test", 1, "Hybrid", false, data);
        // The reference holds either the file path as a String on success or the DownloadException
        // on error.
        final AtomicReference<Object> result = new AtomicReference<>();
        FileDownloader.getInstance().enqueue(new DefaultDownloadConfig.Builder()
                .setUrl(server.getBaseUrl() + "/packages/apk_test_1.zip")
                .setCallback(new DownloadCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        result.set(filePath);
                    }

                    @Override
                    public void onError(DownloadException e) {
                        result.set(e);
                    }
                }).build());
        GatewayTestSupport.await(() -> result.get() != null);
        assertNotNull(result.get());
        // The cast to String fails if an error arrived instead, and readAllBytes compares the
        // whole file with what was served.
        assertArrayEquals(data, Files.readAllBytes(new File((String) result.get()).toPath()));
    }

    @Test
    public void aMissingFileIsReportedAsAnError() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        // Nothing was put under this name, so the server answers with an HTTP error status.
        FileDownloader.getInstance().enqueue(new DefaultDownloadConfig.Builder()
                .setUrl(server.getBaseUrl() + "/packages/none_1.zip")
                .setCallback(new DownloadCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        result.set(filePath);
                    }

                    @Override
                    public void onError(DownloadException e) {
                        result.set(e);
                    }
                }).build());
        GatewayTestSupport.await(() -> result.get() != null);
        // The message shows what actually arrived, a path or another object, when the check fails.
        assertTrue(String.valueOf(result.get()), result.get() instanceof DownloadException);
        assertEquals(DownloadException.HTTP_ERROR, ((DownloadException) result.get()).getType());
    }
}
