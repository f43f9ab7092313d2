/*
 * Drives the image-picker module's upload and preview-address methods through a running React
 * host. A local gateway server answers the upload calls. Each test initialises the test app,
 * starts the gateway where network calls are needed, registers the business modules and only then
 * starts the host. It then calls the module directly with a callback that stores its arguments in
 * a one-slot array. Results are read from the callback's second argument.
 */
package ctrip.common.crn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import ctrip.android.network.GatewayTestSupport;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.common.crn.CRNTurboModuleInit;
import standin.gateway.GatewayStandInServer;

/** The CRN "ImagePicker" module uploads a page's image through the app's uploader to the upload service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeImagePickerModuleTest {
    /**
     * Started only by the upload tests and still null in the preview test, hence the null check
     * before closing.
     */
    private GatewayStandInServer gateway;

    @After
    public void tearDown() throws Exception {
        if (gateway != null) {
            gateway.close();
        }
    }

    @Test
    public void uploadImagesAnswersTheUploadedAddress() throws Exception {
        CRNTestApp.init();
        gateway = GatewayTestSupport.start();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 JPEG on disk, so the upload has readable bytes; native graphics mode
            // makes compress write actual image data.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        // A one-slot holder the lambda can write into, since a captured local must be effectively
        // final; it stays null until the module answers.
        final Object[][] answer = new Object[1][];

        ((NativeImagePickerModule) context.getNativeModule("ImagePicker")).uploadImages(
                JavaOnlyArray.of(JavaOnlyMap.of("imagePath", photo.getAbsolutePath(), "channelName", "test", "isPublic", true)),
                new JavaOnlyMap(), args -> answer[0] = args);
        // The upload answers asynchronously, so the test polls until the callback has filled the
        // slot.
        GatewayTestSupport.await(() -> answer[0] != null);

        // Argument 1 of the callback holds the result map, whose images array has one entry per
        // requested image.
        ReadableMap image = ((ReadableMap) answer[0][1]).getArray("images").getMap(0);
        assertTrue(image.getBoolean("success"));
        String remote = image.getString("remoteUrl");
        assertTrue(remote, remote.startsWith(gateway.getBaseUrl() + "/files/"));
        // The gettoken request shows that a token was fetched from the gateway as part of the
        // upload.
        assertTrue(gateway.received.stream().anyMatch(r -> r.startsWith("/image/v1/api/gettoken")));
        // Downloading the returned address proves the bytes were stored, not just given a name.
        try (InputStream in = new URL(remote).openStream()) {
            ByteArrayOutputStream stored = new ByteArrayOutputStream();
            in.transferTo(stored);
            assertTrue(stored.size() > 0);
        }
    }

    @Test
    public void anUnreadableImageIsAnsweredAsFailedWithoutAnUpload() throws Exception {
        CRNTestApp.init();
        gateway = GatewayTestSupport.start();
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        final Object[][] answer = new Object[1][];

        ((NativeImagePickerModule) context.getNativeModule("ImagePicker")).uploadImages(
                JavaOnlyArray.of(JavaOnlyMap.of("imagePath", "/no/such/photo.jpg", "channelName", "test")),
                new JavaOnlyMap(), args -> answer[0] = args);
        GatewayTestSupport.await(() -> answer[0] != null);

        ReadableMap image = ((ReadableMap) answer[0][1]).getArray("images").getMap(0);
        // A path with no file is answered with success false, and no request reaches the upload
        // path.
        assertFalse(image.getBoolean("success"));
        assertFalse(gateway.received.stream().anyMatch(r -> r.startsWith("/image/v1/api/upload")));
    }

    @Test
    public void previewAddressesCarryTheUploadsTail() {
        CRNTestApp.init();
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        // No gateway here: the addresses are built locally and the answer is read right after the
        // call, so there is no polling.
        final Object[][] answer = new Object[1][];

        ((NativeImagePickerModule) context.getNativeModule("ImagePicker")).combinePreviewImageUrl(
                JavaOnlyMap.of("urls", JavaOnlyArray.of("https://m.example/a.jpg", "https://m.example/b.jpg?v=2"), "urlSuffix", "w=100"),
                args -> answer[0] = args);

        // Worked example: an address with no query gets ?w=100, while one already holding ?v=2
        // gets &w=100, so the suffix is joined by ? or & depending on the existing query.
        ReadableArray urls = ((ReadableMap) answer[0][1]).getArray("urls");
        assertEquals("https://m.example/a.jpg?w=100", urls.getString(0));
        assertEquals("https://m.example/b.jpg?v=2&w=100", urls.getString(1));
    }
}
