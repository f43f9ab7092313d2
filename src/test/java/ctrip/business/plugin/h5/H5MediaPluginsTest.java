/*
 * Drives the media bridges of a pre-rendered H5 page the way the page's script would, and checks
 * which screen each bridge opens and what it answers. The @Before step initialises the bus and the
 * hybrid layer, opens H5PreRender on a URL and keeps its web view. send looks up a bridge object
 * registered as a JavaScript interface on that view, calls the named method reflectively with a
 * JSON command, drains the main looper and returns the next started screen. The album and file
 * chooser tests then play the opened screen's part and poll until the page's answer arrives.
 */
package ctrip.business.plugin.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.util.ArrayList;

import ctrip.android.view.h5v2.view.H5Container;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.base.ui.ctcalendar.CalendarPageSelectActivity;
import ctrip.base.ui.videoplayer.page.CTVideoPlayerActivity;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.camera.SystemCameraHoldActivity;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.ui.PicSelectActivity;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;
import ctrip.common.HybridInitV2;
import ctrip.common.MainApplication;
import ctrip.common.hybrid.H5PreRender;

/** The media bridges HybridInitV2 registers on a page (Photo_a, VideoPlayer_a, Calendar_a), called as the page's script calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class H5MediaPluginsTest {
    /**
     * The page under test; its h5Fragment holds the web view, and its shadow records the screens
     * the bridges start.
     */
    private H5PreRender page;
    /**
     * Read from the page's fragment after setup; every bridge lookup and evaluated-script check
     * goes through its shadow.
     */
    private H5WebView webView;

    @Before
    public void openPage() {
        // The bus and then the hybrid layer are initialised before any page exists, so the page
        // built below gets its bridges registered.
        ctrip.android.bus.BusManager.init(new ctrip.common.bus.BusInit());
        HybridInitV2.initHybrid();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5PreRender.class)
                .putExtra(H5Container.URL_LOAD, "https://m.example/webapp/welfare/index");
        // setup() runs create, start and resume, so the fragment and its web view exist when the
        // next line reads them.
        page = Robolectric.buildActivity(H5PreRender.class, open).setup().get();
        webView = page.h5Fragment.mWebView;
        // Drains work posted during page start before a test sends anything to a bridge.
        ShadowLooper.idleMainLooper();
    }

    /** window.bridge.method(command), answer tag cb_method; returns the next screen it opened. */
    private Intent send(String bridge, String method, String args) throws Exception {
        // Returns the object registered under the bridge name; a name with no registered object
        // gives null and the reflective call on the next line throws.
        Object plugin = shadowOf(webView).getJavascriptInterface(bridge);
        // Builds the command a page sends; for example send("Calendar_a", "showCalendar", args)
        // passes
        // {"service":"Calendar_a","action":"showCalendar","callback_tagname":"cb_showCalendar","args":...},
        // with args spliced in unquoted, so it must already be JSON.
        plugin.getClass().getMethod(method, String.class).invoke(plugin, "{\"service\":\"" + bridge + "\",\"action\":\"" + method
                + "\",\"callback_tagname\":\"cb_" + method + "\",\"args\":" + args + "}");
        // The bridge may post its work to the main thread, so the looper is drained before the
        // started screen is read.
        ShadowLooper.idleMainLooper();
        // Gives null when nothing was started; each call consumes the intent it returns.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void photoSelectImageAnswersThePageWithTheAlbumsPick() throws Exception {
        Intent album = send("Photo_a", "selectImage", "{\"maxSelectableCount\":2,\"needBase64\":false}");
        // The album intent carries an intent_id_key extra, which is what keys its callback in
        // AlbumCore below.
        assertEquals(PicSelectActivity.class.getName(), album.getComponent().getClassName());
        ImagePickerImageInfo picked = new ImagePickerImageInfo();
        picked.imagePath = "/data/local/tmp/scaled_a.jpg";
        ArrayList<ImagePickerImageInfo> list = new ArrayList<>();
        list.add(picked);
        // Plays the album's part: the callback registered under the intent's id receives the one
        // picked image, as on a confirmed pick.
        AlbumCore.getAlbumCallbackByIntentId(album.getStringExtra("intent_id_key")).imageSelected(list);
        String js = "";
        // The answer reaches the page off the main thread, so this polls up to 100 times at 20 ms
        // (about two seconds) until the last evaluated script names the callback tag.
        for (int i = 0; i < 100 && !js.contains("cb_selectImage"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            js = String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
        }

        // js is the failure message, so a failed run shows what the page last received.
        assertTrue(js, js.contains("cb_selectImage") && js.contains("imagePathList") && js.contains("scaled_a.jpg"));
    }

    @Test
    public void videoPlayerOpensThePlayerPageWithTheVideo() throws Exception {
        Intent player = send("VideoPlayer_a", "showVideoPlayer", "{\"videoUrl\":\"https://m.example/v.mp4\",\"isMute\":true}");
        assertEquals(CTVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The bridge's args become a serialized CTVideoPlayerPagerParams under the params extra,
        // with videoUrl and isMute carried over as sent.
        CTVideoPlayerPagerParams params = (CTVideoPlayerPagerParams) player.getSerializableExtra("params");
        assertEquals("https://m.example/v.mp4", params.videoUrl);
        assertTrue(params.isMute);
    }

    @Test
    public void calendarOpensTheCalendarPage() throws Exception {
        // The dates go in as yyyyMMdd strings; only the screen that opens is checked.
        Intent calendar = send("Calendar_a", "showCalendar", "{\"startDate\":\"20300101\",\"endDate\":\"20300331\",\"selectedDate\":\"20300110\"}");
        assertEquals(CalendarPageSelectActivity.class.getName(), calendar.getComponent().getClassName());
    }

    @Test
    public void imageFileChooserHandsThePageTheSystemCamerasPhoto() throws Exception {
        // The camera permission is granted before the chooser runs; the path checked below goes
        // straight to SystemCameraHoldActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A one-slot array lets the lambda store the chooser's answer; it stays null until the
        // page's callback fires, which the loop below waits for.
        final Uri[][] chosen = new Uri[1][];
        // Calls the page's WebChromeClient as the WebView would for an image file input, with
        // hand-made params: a single file (MODE_OPEN), image types only, capture off.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        ShadowLooper.idleMainLooper();
        Intent hold = shadowOf(page).getNextStartedActivity();
        assertEquals(SystemCameraHoldActivity.class.getName(), hold.getComponent().getClassName());
        // The holder is built from the intent the page started, so it launches the camera capture
        // as it would on a device.
        SystemCameraHoldActivity holder = Robolectric.buildActivity(SystemCameraHoldActivity.class, hold).setup().get();
        ShadowLooper.idleMainLooper();

        // the system camera writes its photo where the app's file provider points it
        Intent capture = shadowOf(holder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes a 40x30 JPEG to the EXTRA_OUTPUT URI through the content resolver, doing the
        // camera app's part, so the file has content before the result is delivered.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data intent, so the holder has to take the photo from the output
        // URI it set.
        shadowOf(holder).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        // Polls up to 100 times at 20 ms for the page's callback to receive the URIs.
        for (int i = 0; i < 100 && chosen[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, chosen[0].length);
        // The single URI's path must point at a non-empty file, the photo written above.
        assertTrue(new java.io.File(chosen[0][0].getPath()).length() > 0);
    }
}
