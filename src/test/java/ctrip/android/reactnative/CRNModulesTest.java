/*
 * Calls the native modules of the first CRNProvider package through their JS-facing methods, on a
 * Robolectric ReactApplicationContext. setUp registers the created modules on the context, so
 * module(name) can fetch them by their JS name. Callbacks are lambdas that store their argument
 * array in lastCallback. Slot 0 is read as a status map and slot 1 as the payload. Tests whose
 * work is posted to the main thread idle the main looper before asserting, and the image-size test
 * polls with sleeps instead. Other tests read the JS calls recorded on the context or the
 * broadcasts kept by Robolectric's application shadow.
 */
package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import ctrip.android.reactnative.bus.CRNBusObject;
import ctrip.android.reactnative.modules.NativeApplicationModule;
import ctrip.android.reactnative.modules.NativeBirthdayPickerModule;
import ctrip.android.reactnative.modules.NativeCRNEventModule;
import ctrip.android.reactnative.modules.NativeCRNNativeCallModule;
import ctrip.android.reactnative.modules.NativeNotificationModule;
import ctrip.android.reactnative.modules.NativeStorageModule;
import ctrip.android.reactnative.modules.NativeTimeModule;
import ctrip.android.reactnative.modules.NativeUBTModule;
import ctrip.android.reactnative.modules.NativeZipPluginModule;

/** The core native modules as a CRN host registers them, driven the way JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class CRNModulesTest {
    /**
     * Rebuilt in every setUp. The last test makes a context of its own, because its extra module
     * is registered with CRNProvider after setUp has already run.
     */
    private ReactApplicationContext context;
    /**
     * Arguments of the most recent callback. JUnit makes a new instance for each test, so this
     * starts null, which the image-size wait loop relies on.
     */
    private Object[] lastCallback;

    @Before
    public void setUp() {
        CRNTestApp.init();
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Only the first package is used; every module named in these tests is expected to come
        // from it.
        List<NativeModule> modules = CRNProvider.provideReactPackages().get(0).createNativeModules(context);
        context.registerNativeModules(modules);
    }

    @SuppressWarnings("unchecked")
    private <T> T module(String name) {
        // Unchecked cast: the caller's variable picks T, so a wrong type fails with
        // ClassCastException at the assignment, not here.
        return (T) context.getNativeModule(name);
    }

    @Test
    public void zipPluginGzipsAndUnzipsThroughItsCallbacks() {
        NativeZipPluginModule zip = module("ZipPlugin");
        zip.gzip("hello crn", args -> lastCallback = args);
        // Status 0 is success, and slot 1 then holds the compressed text, which is fed straight
        // back to unzip for a round trip.
        assertEquals(0, ((ReadableMap) lastCallback[0]).getInt("status"));
        zip.unzip((String) lastCallback[1], args -> lastCallback = args);
        assertEquals("hello crn", lastCallback[1]);
        // Empty input is answered with status -1 instead of an empty result.
        zip.gzip("", args -> lastCallback = args);
        assertEquals(-1, ((ReadableMap) lastCallback[0]).getInt("status"));
    }

    @Test
    public void storageLoadsWhatWasSaved() {
        NativeStorageModule storage = module("Storage");
        // Entries are scoped by domain, so the load and the remove must name the same "test"
        // domain to reach this entry.
        storage.save(JavaOnlyMap.of("key", "city", "value", "Shanghai", "domain", "test"));
        ReadableMap loaded = storage.loadSync(JavaOnlyMap.of("key", "city", "domain", "test"));
        // The stored value comes back under "_crn_value", not under the "value" key it was saved
        // with.
        assertEquals("Shanghai", loaded.getString("_crn_value"));
        storage.remove(JavaOnlyMap.of("key", "city", "domain", "test"));
        // After removal, loadSync gives null rather than an empty map.
        assertEquals(null, storage.loadSync(JavaOnlyMap.of("key", "city", "domain", "test")));
    }

    @Test
    public void nativeCallDispatchesToTheRegisteredPlugin() {
        // Registers the plugins that CRNNativeCall looks up by name, here KeepAwake.
        CRNBusObject.initPlugins();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onHostResume makes this activity the context's current one; the keep-screen-on flag is
        // then checked on its window.
        context.onHostResume(activity);
        NativeCRNNativeCallModule nativeCall = module("CRNNativeCall");
        nativeCall.callNativeWithCallback("KeepAwake", "activate", new JavaOnlyMap(), args -> lastCallback = args);
        // The reply and the window change come through the main looper, so the looper is drained
        // before the assertions.
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ReadableMap) lastCallback[0]).getInt("status"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void crnEventReachesTheListeningPageAsInnerEvent() {
        NativeCRNEventModule events = module("CRNEvent");
        // The sequence id given when listening is echoed back inside the emitted data.
        events.addEventListener("orderPaid", "seq-1", args -> { });
        events.sendEvent("orderPaid", JavaOnlyMap.of("orderId", "42"));
        ShadowLooper.idleMainLooper();
        // Each recorded JS call is an array: index 1 is the method, 2 the event name and 3 the
        // data. The newest entry is the one this send produced.
        Object[] call = context.getJSCalls().get(context.getJSCalls().size() - 1);
        assertEquals("emit", call[1]);
        assertEquals("crn_inner_event", call[2]);
        ReadableMap data = (ReadableMap) call[3];
        assertEquals("42", data.getString("orderId"));
        assertEquals("seq-1", data.getString("sequenceId"));
    }

    @Test
    public void notificationIsSentAsABroadcast() {
        NativeNotificationModule notification = module("Notification");
        // Robolectric keeps every sent broadcast, so the newest intent in the list is the one just
        // posted.
        notification.post("ctrip.test.NOTICE", JavaOnlyMap.of("notificationInfo", "hello"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("ctrip.test.NOTICE", last.getAction());
        assertEquals("hello", last.getStringExtra("notificationInfo"));
    }

    @Test
    public void innerToolsReadsTheSizeOfALocalImage() throws Exception {
        CRNBusObject.initPlugins();
        java.io.File image = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "crn_size.png");
        // A 30 by 20 PNG is written to the cache dir; the plugin must report these numbers as
        // width and height.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        NativeCRNNativeCallModule nativeCall = module("CRNNativeCall");
        // The uri is the file scheme followed by the absolute path.
        nativeCall.callNativeWithCallback("InnerTools", "getImageSize", JavaOnlyMap.of("uri", "file://" + image.getAbsolutePath()), args -> lastCallback = args);
        // Polls rather than idling the looper, for up to 200 × 10 ms, about two seconds. If no
        // reply arrives, lastCallback stays null and the next line fails with
        // NullPointerException.
        for (int i = 0; i < 200 && lastCallback == null; i++) {
            Thread.sleep(10);
        }
        ReadableMap size = (ReadableMap) lastCallback[1];
        assertEquals(30, size.getInt("width"));
        assertEquals(20, size.getInt("height"));
    }

    @Test
    public void applicationModuleGivesTheAppsIdentity() {
        NativeApplicationModule application = module("Application");
        // The appId and version are the values passed to FoundationLibConfig.init in CRNTestApp,
        // and sandboxPath is the app's files directory.
        ReadableMap constants = application.getConstantsV2();
        assertEquals("5107", constants.getString("appId"));
        assertEquals("4.0.5", constants.getString("version"));
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), constants.getString("sandboxPath"));
    }

    @Test
    public void birthdayPickerAnswersWithThePickedDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The picker is shown over the context's current activity, so one must be resumed first.
        context.onHostResume(activity);
        NativeBirthdayPickerModule picker = module("BirthdayPicker");
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Calendar.set keeps the current time of day, so the millis carry it along; that is why
        // only year, month and day are compared.
        day.set(1990, java.util.Calendar.MAY, 20);
        // The date is sent as a double, the number type JS uses, while minDisplayYear is an int.
        picker.selectDate(JavaOnlyMap.of("minDisplayYear", 1950, "date", (double) day.getTimeInMillis()), args -> lastCallback = args);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The positive button accepts the preset day unchanged, and the result comes back in slot
        // 1 as epoch millis.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        java.util.Calendar picked = java.util.Calendar.getInstance();
        picked.setTimeInMillis(((Number) lastCallback[1]).longValue());
        assertEquals(1990, picked.get(java.util.Calendar.YEAR));
        assertEquals(java.util.Calendar.MAY, picked.get(java.util.Calendar.MONTH));
        assertEquals(20, picked.get(java.util.Calendar.DAY_OF_MONTH));
    }

    @Test
    public void ubtModuleReportsThePageTheAppIsOn() {
        // The module reports whatever page the shared agent last started; here that page is set
        // directly.
        UBTMobileAgent.getInstance().startPageView("crn_demo_page", null, null);
        NativeUBTModule ubt = module("UBT");
        ReadableMap page = ubt.getCurrentPageInfoSync();
        assertEquals("crn_demo_page", page.getString("page"));
    }

    @Test
    public void tripTimeReadsServerTimeAndGivesZeroForOtherText() throws Exception {
        NativeTimeModule time = module("TripTime");
        // Parsed with the JVM's default time zone, so the exact match below holds only when the
        // module reads the text with the same pattern and zone.
        long expected = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-01 08:30:00").getTime();
        assertEquals(expected, time.getTimeStampSync("2026-03-01 08:30:00"), 0);
        // Text that does not fit the pattern yields 0 rather than an exception; a delta of 0 makes
        // both comparisons exact.
        assertEquals(0, time.getTimeStampSync("tomorrow"), 0);
    }

    @Test
    public void businessModulesWinOverCoreModulesOfTheSameName() {
        // Registers a business module named "Location" before the fresh context is built. The
        // anonymous ZipPlugin subclass only renames itself, so its class shows which module won.
        CRNProvider.registerCRNTurboModule(new CRNTurboModule() {
            @Override
            public NativeModule getModule(ReactApplicationContext reactContext) {
                return new NativeZipPluginModule(reactContext) {
                    @Override
                    public String getName() {
                        return "Location";
                    }
                };
            }

            @Override
            public com.facebook.react.module.model.ReactModuleInfo getReactModuleInfo() {
                return null;
            }

            @Override
            public String getName() {
                return "Location";
            }
        });
        // A new context is needed because the one from setUp was filled before this registration.
        ReactApplicationContext fresh = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        fresh.registerNativeModules(CRNProvider.provideReactPackages().get(0).createNativeModules(fresh));
        // The core package's own "Location" module gives way to the registered one.
        assertTrue(fresh.getNativeModule("Location") instanceof NativeZipPluginModule);
    }
}
