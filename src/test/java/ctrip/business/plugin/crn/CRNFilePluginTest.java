package ctrip.business.plugin.crn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ctrip.android.network.GatewayTestSupport;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.android.reactnative.modules.NativeCRNNativeCallModule;
import ctrip.common.crn.CRNTurboModuleInit;
import standin.gateway.GatewayStandInServer;

/** The CRN plugin "File" the app registers with its business modules: uploadFiles stores a page's file on the upload service. */
@RunWith(RobolectricTestRunner.class)
public class CRNFilePluginTest {
    /**
     * Kept as a field so that tearDown can close the server even when an assertion fails partway
     * through the test.
     */
    private GatewayStandInServer gateway;

    @After
    public void tearDown() throws Exception {
        // The field is still null when the test failed before the server started.
        if (gateway != null) {
            gateway.close();
        }
    }

    @Test
    public void uploadFilesAnswersTheStoredFilesAddress() throws Exception {
        CRNTestApp.init();
        gateway = GatewayTestSupport.start();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        byte[] bytes = "a page's file".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        // Registration comes before startHost so that the modules exist in the context it creates.
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        // onHostResume gives the context a current activity for native calls that need a page.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        ReadableNativeMap params = new ReadableNativeMap();
        // Each file entry carries filePath and an isPublic value sent as the string "1".
        params.putArray("files", JavaOnlyArray.of(JavaOnlyMap.of("filePath", file.getAbsolutePath(), "isPublic", "1")));
        // A one-element holder array lets the lambda store the callback arguments, since captured
        // locals must be effectively final.
        final Object[][] answer = new Object[1][];

        ((NativeCRNNativeCallModule) context.getNativeModule("CRNNativeCall")).callNativeWithCallback("File", "uploadFiles", params, args -> answer[0] = args);
        // The answer arrives asynchronously, so the test polls until the callback has stored it.
        GatewayTestSupport.await(() -> answer[0] != null);

        // The second callback argument holds the result map, and its files array echoes each path
        // with an uploadedURL.
        ReadableMap uploaded = ((ReadableMap) answer[0][1]).getArray("files").getMap(0);
        assertEquals(file.getAbsolutePath(), uploaded.getString("filePath"));
        String url = uploaded.getString("uploadedURL");
        assertTrue(url, url.startsWith(gateway.getBaseUrl() + "/files/"));
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream stored = new ByteArrayOutputStream();
            // transferTo copies the whole response so that it can be compared byte for byte with
            // what was written.
            in.transferTo(stored);
            assertArrayEquals(bytes, stored.toByteArray());
        }
    }
}
