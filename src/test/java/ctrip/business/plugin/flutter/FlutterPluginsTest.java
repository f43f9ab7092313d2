package ctrip.business.plugin.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.ctrip.b.welfare.SplashActivity;
import ctrip.android.flutter.callnative.CTBaseFlutterPlugin;
import ctrip.base.ui.ctcalendar.CalendarPageSelectActivity;
import ctrip.base.ui.ctcalendar.CalendarSelectViewHelper;
import ctrip.base.ui.ctcalendar.CtripCalendarViewForSingle;
import ctrip.base.ui.videoplayer.page.CTVideoPlayerActivity;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.ui.PicSelectActivity;
import ctrip.business.plugin.flutter.calendar.FlutterCalendarPlugin;
import ctrip.common.MainApplication;
import ctrip.foundation.storage.CTKVStorage;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import standin.gateway.GatewayStandInServer;

/**
 * The Flutter bridges, with this test as the Flutter host (the app embeds no engine): on a page
 * of the started app, each plugin is named by getPluginName and its methods are called by name
 * with JSON arguments, as a Flutter page calls them; the test reads what they answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FlutterPluginsTest {

    /** What a plugin answered on the channel. */
    private static class Answer implements MethodChannel.Result {
        /**
         * Every report is kept in the order it arrives; errors and notImplemented are stored as
         * strings so that one list holds every outcome.
         */
        final List<Object> answers = new ArrayList<>();

        @Override
        public void success(Object result) {
            answers.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // An error is stored as text so that a failing assertion shows its code and message.
            answers.add("error " + errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            answers.add("notImplemented");
        }
    }

    /**
     * The home activity that the app opens after start; each plugin call runs against it.
     */
    private Activity page;
    /**
     * One engine instance is passed to every plugin call.
     */
    private final FlutterEngine engine = new FlutterEngine();

    /**
     * Returns null when the plugin has not answered by the time the looper is idle; callers that
     * cast the result expect an answer within that time.
     */
    private Object call(CTBaseFlutterPlugin plugin, String method, String arguments) throws Exception {
        Answer answer = new Answer();
        plugin.invokeMethod(method, page, engine, new JSONObject(arguments), answer);
        // Idling runs anything the plugin posted to the main thread before the answers are read.
        ShadowLooper.idleMainLooper();
        return answer.answers.isEmpty() ? null : answer.answers.get(0);
    }

    @Test
    public void eachPluginAnswersItsMethodsCalledByName() throws Exception {
        // the app's start: launcher, first-start consent agreed, the home page hosts the Flutter page
        GatewayStandInServer gateway = new GatewayStandInServer();
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", gateway.getPort());
        // The native library directory is set to the first entry of java.library.path so that the
        // app's native loading looks where the JVM's libraries are.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        // Launching SplashActivity with the launcher intent runs the app's normal start.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The first-start consent dialog is accepted by clicking its confirm view.
        ShadowDialog.getLatestDialog().findViewById(com.ctrip.b.welfare.R.id.tv_confirm).performClick();
        // Five seconds of main-looper time let the delayed steps of the start run until the home
        // page is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The home activity class is loaded by the name in the started intent and built with that
        // same intent.
        page = Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();
        // Draining the queue of started activities means that the next intent the test reads is
        // one a plugin started.
        while (shadowOf(page).getNextStartedActivity() != null) {
            // screens the start opened
        }

        FlutterVideoPlugin video = new FlutterVideoPlugin();
        assertEquals("TripVideoPlayer", video.getPluginName());
        // Saving mute as true and then false, and reading each back, shows that fetchVideoMute
        // reflects the latest save.
        call(video, "saveGlobaMuteStatus", "{\"isMute\":true}");
        assertEquals(true, ((JSONObject) call(video, "fetchVideoMute", "{}")).getBoolean("isMute"));
        call(video, "saveGlobaMuteStatus", "{\"isMute\":false}");
        assertEquals(false, ((JSONObject) call(video, "fetchVideoMute", "{}")).getBoolean("isMute"));
        call(video, "showVideoPlayer", "{\"videoUrl\":\"https://m.example/v.mp4\"}");
        assertEquals(CTVideoPlayerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // A method name that no plugin handler knows answers notImplemented.
        assertEquals("notImplemented", call(video, "noSuchMethod", "{}"));

        FlutterImagePlugin images = new FlutterImagePlugin();
        assertEquals("Images", images.getPluginName());
        // The suffix is joined with ? when the URL has no query and with & when it already has
        // one.
        JSONArray urls = (JSONArray) call(images, "combinePreviewImageUrl",
                "{\"urls\":[\"https://m.example/a.jpg\",\"https://m.example/b.jpg?x=1\"],\"urlSuffix\":\"w=100\"}");
        assertEquals("https://m.example/a.jpg?w=100", urls.getString(0));
        assertEquals("https://m.example/b.jpg?x=1&w=100", urls.getString(1));

        FlutterPhotoBrowserPlugin browser = new FlutterPhotoBrowserPlugin();
        assertEquals("PhotoBrowser", browser.getPluginName());
        call(browser, "showWithScrollCallback", "{\"photoList\":[{\"imageUrl\":\"https://m.example/p.jpg\"}],\"showPhotoIndex\":0}");
        // Opening the browser must start some activity; its class is not checked.
        assertNotNull(shadowOf(page).getNextStartedActivity());

        // the album's pick answers the page
        FlutterAlbumPlugin album = new FlutterAlbumPlugin();
        assertEquals("Photo", album.getPluginName());
        Answer picked = new Answer();
        // selectImage answers only after the album reports a pick, so its result object is kept
        // and checked later rather than going through call.
        album.invokeMethod("selectImage", page, engine, new JSONObject("{\"maxSelectableCount\":2,\"needBase64\":false}"), picked);
        ShadowLooper.idleMainLooper();
        Intent albumPage = shadowOf(page).getNextStartedActivity();
        assertEquals(PicSelectActivity.class.getName(), albumPage.getComponent().getClassName());
        // Instead of tapping in the album, the test hands an image straight to the callback filed
        // under the album intent's intent_id_key.
        ImagePickerImageInfo image = new ImagePickerImageInfo();
        image.imagePath = "/data/local/tmp/scaled_a.jpg";
        ArrayList<ImagePickerImageInfo> list = new ArrayList<>();
        list.add(image);
        AlbumCore.getAlbumCallbackByIntentId(albumPage.getStringExtra("intent_id_key")).imageSelected(list);
        // The pick is processed asynchronously, so the test polls for up to 100 rounds until the
        // plugin answers.
        for (int i = 0; i < 100 && picked.answers.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The answer's text must name the picked file; the whole answers list is the failure
        // message.
        assertTrue(String.valueOf(picked.answers), String.valueOf(picked.answers).contains("scaled_a.jpg"));

        // the calendar answers the day tapped on its page
        FlutterCalendarPlugin calendar = new FlutterCalendarPlugin();
        assertEquals("Calendar", calendar.getPluginName());
        // The shared calendar model is reset so that earlier selections in this process don't
        // carry over.
        CalendarSelectViewHelper.getInstance().resetCalendarModel();
        Answer day = new Answer();
        calendar.invokeMethod("showCalendar", page, engine,
                new JSONObject("{\"startDate\":\"20300110\",\"endDate\":\"20300320\",\"currentDate\":\"20300110\",\"configuration\":{\"selectType\":\"single\"}}"), day);
        // showCalendar must start the calendar page from the home activity.
        Intent calendarIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(CalendarPageSelectActivity.class.getName(), calendarIntent.getComponent().getClassName());
        CalendarPageSelectActivity calendarPage = Robolectric.buildActivity(CalendarPageSelectActivity.class, calendarIntent).setup().get();
        CtripCalendarViewForSingle view = null;
        for (Fragment fragment : calendarPage.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CtripCalendarViewForSingle) {
                view = (CtripCalendarViewForSingle) fragment;
            }
        }
        // the day cell's tap (protected members: the page's own views call them); 12 January 2030
        // is the second week's Saturday of Sunday-first weeks
        java.lang.reflect.Field allDates = ctrip.base.ui.ctcalendar.CtripCalendarViewBase.class.getDeclaredField("allDates");
        allDates.setAccessible(true);
        // The first entry of the outer list holds the first month's cells, and element 13 is the
        // day described above.
        Object cell = ((List<List<?>>) allDates.get(view)).get(0).get(13);
        java.lang.reflect.Method tap = CtripCalendarViewForSingle.class.getDeclaredMethod("onDateSelected", CalendarSelectViewHelper.CalendarModel.class);
        tap.setAccessible(true);
        tap.invoke(view, cell);
        ShadowLooper.idleMainLooper();
        gateway.close();
        // Exactly one answer must come back: the tap reports the day once.
        assertEquals(1, day.answers.size());
        // The answered dateString uses the same eight-digit form as the startDate argument.
        assertEquals("20300112", ((JSONObject) day.answers.get(0)).getString("dateString"));
    }
}
