package ctrip.business.plugin.crn.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableNativeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import ctrip.android.network.GatewayTestSupport;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.base.ui.videoplayer.cache.HttpProxyCacheServer;
import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;
import ctrip.common.crn.CRNTurboModuleInit;
import standin.gateway.GatewayStandInServer;

/** The CRN module "VideoPlayer": startPreload downloads a page's next video into the player's cache. */
@RunWith(RobolectricTestRunner.class)
public class NativeVideoPlayerModuleTest {
    /**
     * Kept as a field so that tearDown can close the server even after a failed assertion.
     */
    private GatewayStandInServer gateway;

    @After
    public void tearDown() throws Exception {
        if (gateway != null) {
            gateway.close();
        }
    }

    @Test
    public void startPreloadFillsThePlayersCache() throws Exception {
        CRNTestApp.init();
        gateway = GatewayTestSupport.start();
        // (byte)(i * 31) gives a repeating pattern, for example i = 9 gives 279, stored as 23, so
        // a truncated or shifted cache file would not match.
        byte[] video = new byte[300 * 1024];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        // a video on the served file store
        HttpURLConnection post = (HttpURLConnection) new URL(gateway.getBaseUrl() + "/file/v2/api/upload?filename=next.mp4").openConnection();
        // setDoOutput lets the connection send a request body, which HttpURLConnection sends as a
        // POST.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(video);
        }
        String url;
        // Reading the input stream completes the request; the url field of the JSON reply is the
        // stored video's address.
        try (InputStream in = post.getInputStream()) {
            url = new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("url");
        }
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        ReadableNativeMap params = new ReadableNativeMap();
        params.putArray("urls", JavaOnlyArray.of(url));

        ((NativeVideoPlayerModule) context.getNativeModule("VideoPlayer")).startPreload(params, args -> { });
        HttpProxyCacheServer cache = CTVideoCacheManager.getInstance().getCacheServerProxy();
        final String asked = url;
        // Preloading is asynchronous, so the test polls the proxy's isCached for that same URL.
        GatewayTestSupport.await(() -> cache.isCached(asked));

        assertTrue(cache.isCached(url));
        // The cache file must match the upload byte for byte.
        assertArrayEquals(video, Files.readAllBytes(cache.getCacheFile(url).toPath()));
    }
}
