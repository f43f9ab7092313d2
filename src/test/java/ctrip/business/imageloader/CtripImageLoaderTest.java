/*
 * Loads images through the singleton CtripImageLoader from a local gateway server's file service.
 * A PNG is first uploaded by HTTP POST to get its URL, then displayed with chosen options while a
 * listener reports a bitmap or a failure. The tests check that a load is decoded down to the
 * requested size and that a repeated load comes from memory without a new request. They also check
 * that a full-size load is not served the smaller copy, and that a failed load sets the fail
 * drawable on the view. show blocks until the listener reports.
 */
package ctrip.business.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.network.GatewayTestSupport;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.foundation.FoundationContextHolder;
import standin.gateway.GatewayStandInServer;

/** A network image is downloaded, decoded down to the asked size and shown; a missing one shows the fail image. */
@RunWith(RobolectricTestRunner.class)
public class CtripImageLoaderTest {
    private GatewayStandInServer server;

    @Before
    public void setUp() throws Exception {
        // The loader takes its context from FoundationContextHolder, so it is set before the
        // server starts and before any load.
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        server = GatewayTestSupport.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Displays url in view and waits until the listener stores a Bitmap on success or the
     * Throwable on failure. The start event is ignored.
     */
    private AtomicReference<Object> show(String url, ImageView view, DisplayImageOptions options) throws Exception {
        final AtomicReference<Object> got = new AtomicReference<>();
        CtripImageLoader.getInstance().displayImage(url, view, options, new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String imageUri, ImageView v) {
            }

            @Override
            public void onLoadingComplete(String imageUri, ImageView v, Bitmap bitmap) {
                got.set(bitmap);
            }

            @Override
            public void onLoadingFailed(String imageUri, ImageView v, Throwable failReason) {
                got.set(failReason);
            }
        });
        GatewayTestSupport.await(() -> got.get() != null);
        return got;
    }

    @Test
    public void networkImageIsShownAtTheAskedSizeThenServedFromMemory() throws Exception {
        // The image is 64×32 and the requested size 16×8 has the same 2:1 ratio, so the decoded
        // bitmap is a quarter as wide.
        String url = upload(png(64, 32));
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .setImageResizeOptions(new ImageResizeOptions(16, 8)).build();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Object shown = show(url, view, options).get();
        assertTrue(String.valueOf(shown), shown instanceof Bitmap);
        assertEquals(16, ((Bitmap) shown).getWidth());
        // The view shows the very bitmap the listener received, not a copy.
        assertSame(shown, ((BitmapDrawable) view.getDrawable()).getBitmap());

        // The number of requests before the second load is recorded. An unchanged count afterwards
        // shows the memory cache answered without a request.
        int asked = server.received.size();
        assertSame(shown, show(url, new ImageView(RuntimeEnvironment.getApplication()), options).get());
        assertEquals(asked, server.received.size());
    }

    @Test
    public void aFullSizeLoadAfterAResizedOneGetsTheWholeImage() throws Exception {
        String url = upload(png(64, 32));
        // The 16-wide bitmap is put in the memory cache first. A later load without resize options
        // must decode the whole 64-wide image instead of reusing it.
        show(url, new ImageView(RuntimeEnvironment.getApplication()), new DisplayImageOptions.Builder().cacheInMemory(true)
                .setImageResizeOptions(new ImageResizeOptions(16, 8)).build());
        Object full = show(url, new ImageView(RuntimeEnvironment.getApplication()),
                new DisplayImageOptions.Builder().cacheInMemory(true).build()).get();
        assertEquals(64, ((Bitmap) full).getWidth());
    }

    @Test
    public void missingImageShowsTheFailImage() throws Exception {
        // assertSame needs this exact drawable instance to end up on the view.
        ColorDrawable fail = new ColorDrawable(Color.RED);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // No file was uploaded under this name, so the download fails and the listener receives a
        // Throwable.
        Object shown = show(server.getBaseUrl() + "/files/none.png", view,
                new DisplayImageOptions.Builder().showImageOnFail(fail).build()).get();
        assertTrue(String.valueOf(shown), shown instanceof Throwable);
        assertSame(fail, view.getDrawable());
    }

    private static byte[] png(int w, int h) {
        // A solid blue ARGB_8888 bitmap is compressed as PNG at quality 100, so the content
        // decodes back exactly.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** puts the image on the stand-in's file service, as an upload does */
    private String upload(byte[] data) throws Exception {
        // The raw image bytes form the POST body, with the file name passed as a query parameter.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/file/v2/api/upload?filename=blue.png").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream o = c.getOutputStream()) {
            o.write(data);
        }
        // Reading the response sends the request. The server answers with JSON whose "url" field
        // is the address the loader fetches, and getInputStream throws on an error status.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getString("url");
        }
    }
}
