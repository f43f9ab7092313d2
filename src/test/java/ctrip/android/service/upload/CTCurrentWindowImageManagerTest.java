/*
 * Captures the window of an Activity built with Robolectric and uploads it to the gateway server's
 * file service. The file name is built from a tag and the channel is fixed. The callback reports
 * the captured bitmap and, separately, the upload's status and JSON. The test waits only on the
 * upload result and then checks both.
 */
package ctrip.android.service.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.network.GatewayTestSupport;
import standin.gateway.GatewayStandInServer;

/** The current window is captured as a JPEG and uploaded to the file service under its name. */
@RunWith(RobolectricTestRunner.class)
public class CTCurrentWindowImageManagerTest {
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
    public void windowImageIsUploadedUnderItsName() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CTUploadFileImageModel model = new CTUploadFileImageModel();
        // The generated name is kept on the model so the returned URL can be checked to end with
        // it.
        model.filename = CTCurrentWindowImageManager.createFileNameWithTag("quick-click");
        model.channel = "bbz_baseframework";
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // Set by onCaptureResult; it must already be non-null when the upload result arrives.
        final AtomicReference<Object> captured = new AtomicReference<>();
        CTCurrentWindowImageManager.uploadCurrentWindowImage(activity, model, new CTUploadFileImageCallback() {
            @Override
            public void onResult(ResultStatus status, JSONObject json) {
                result.set(new Object[]{status, json});
            }

            @Override
            public void onCaptureResult(android.graphics.Bitmap bitmap) {
                captured.set(bitmap);
            }
        });
        // Only the upload result is awaited, so the capture must have been reported by the time
        // this wait ends.
        GatewayTestSupport.await(() -> result.get() != null);
        assertNotNull(captured.get());
        assertEquals(CTUploadFileImageCallback.ResultStatus.SUCCESS, result.get()[0]);
        assertTrue(((JSONObject) result.get()[1]).getString("url").endsWith(model.filename));
        // The last request the server saw must be on the upload path; if not, the assertion
        // message shows the actual path.
        String upload = server.received.get(server.received.size() - 1);
        assertTrue(upload, upload.startsWith("/file/v2/api/upload"));
    }
}
