/*
 * Tests the app's CRN plugins through the CRNNativeCall module, the way JS calls them. setUp
 * registers four plugins with the plugin dispatcher, builds a new ReactApplicationContext holding
 * the first package's native modules, and resumes a plain activity. Each test calls
 * callNativeWithCallback with a plugin name, a function and a params map. The callback stores its
 * arguments in answer, and the test then checks answer or the intents that were started. Tests
 * that need another plugin or a Bus object register it first.
 */
package ctrip.common.crn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.call.CallBusObject;
import ctrip.android.login.bus.LoginBusObject;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.modules.NativeCRNNativeCallModule;
import ctrip.android.reactnative.plugins.CRNLogPlugin;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.common.MainApplication;
import ctrip.common.hybrid.H5PreRender;

/**
 * The CRN plugins the app's CRN config adds, registered with the plugin dispatcher as at start and
 * called through the CRNNativeCall module as JS calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class CRNPluginsTest {
    private NativeCRNNativeCallModule nativeCall;
    private Activity activity;
    /**
     * Holds the last callback's arguments; the tests read it right after the call, so they rely on
     * these plugins answering synchronously.
     */
    private Object[] answer;

    @Before
    public void setUp() {
        CRNTestApp.init();
        // The URL, ServerPush, Log and Location plugins are registered for every test; the Call
        // and User plugins are added only in their own tests.
        CRNPluginManager.get().registFunctions(Arrays.<CRNPlugin>asList(new CRNURLPlugin(), new CRNServerPushPlugin(),
                new CRNLogPlugin(), new CRNLocatePlugin()));
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Only the modules of the first package from provideReactPackages are registered, and the
        // CRNNativeCall module is among them.
        context.registerNativeModules(CRNProvider.provideReactPackages().get(0).createNativeModules(context));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(activity);
        nativeCall = (NativeCRNNativeCallModule) context.getNativeModule("CRNNativeCall");
    }

    @Test
    public void urlPluginOpensWebPagesInTheH5ContainerAndDialsPhoneNumbers() {
        nativeCall.callNativeWithCallback("URL", "openURL", JavaOnlyMap.of("url", "https://m.example/page"), args -> { });
        ShadowLooper.idleMainLooper();
        // A web URL is opened in H5PreRender, started from the application, so the intent is read
        // from the application's shadow instead of from the activity.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(H5PreRender.class.getName(), web.getComponent().getClassName());
        nativeCall.callNativeWithCallback("URL", "openURL", JavaOnlyMap.of("url", "tel:4001234567"), args -> { });
        // A tel: URL starts an ACTION_DIAL intent from the resumed activity.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void serverPushPluginReportsTheConnectionUnderItsFunction() {
        nativeCall.callNativeWithCallback("ServerPush", "getConnectionStatus", new JavaOnlyMap(), args -> answer = args);
        // The first argument names the function that was answered, and the second carries the
        // result.
        assertEquals("getConnectionStatus", ((ReadableMap) answer[0]).getString("function"));
        assertEquals(false, ((ReadableMap) answer[1]).getBoolean("isConnected"));
    }

    @Test
    public void locatePluginTellsWhetherThePageMayLocate() {
        nativeCall.callNativeWithCallback("Location", "hasLocationPermission", new JavaOnlyMap(), args -> answer = args);
        // The answer is false until ACCESS_FINE_LOCATION is granted, then true for the same call.
        assertEquals(false, answer[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        nativeCall.callNativeWithCallback("Location", "hasLocationPermission", new JavaOnlyMap(), args -> answer = args);
        assertEquals(true, answer[0]);
    }

    @Test
    @Config(application = MainApplication.class)
    public void callPluginDialsFromTheAppsCurrentPage() {
        // The Call plugin needs the "call" Bus object registered too. The CtripBaseActivity built
        // after setUp becomes the current page that the dial intent starts from.
        CRNPluginManager.get().registFunctions(Arrays.<CRNPlugin>asList(new CRNCallPlugin()));
        Bus.register(new CallBusObject("call"));
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        nativeCall.callNativeWithCallback("Call", "makeCall", JavaOnlyMap.of("phoneNumber", "400-123-4567"), args -> answer = args);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ReadableMap) answer[0]).getInt("status"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dashes in "400-123-4567" are dropped, giving tel:4001234567.
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void userPluginSignsInTheMemberAPageLoggedIn() {
        // The login Bus object is registered before the User plugin is called.
        Bus.register(new LoginBusObject("login"));
        CRNPluginManager.get().registFunctions(Arrays.<CRNPlugin>asList(new CRNUserPlugin()));
        // finishedLogin sends the login broadcast checked below. getUserInfo then returns the
        // stored uname as UserName.
        nativeCall.callNativeWithCallback("User", "finishedLogin", JavaOnlyMap.of("userInfo", JavaOnlyMap.of("uid", "U9", "uname", "Wang", "auth", "T9")), args -> answer = args);
        assertEquals(0, ((ReadableMap) answer[0]).getInt("status"));
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("ctrip.android.view.broadcast.action.login", sent.get(sent.size() - 1).getAction());
        nativeCall.callNativeWithCallback("User", "getUserInfo", new JavaOnlyMap(), args -> answer = args);
        assertEquals("Wang", ((ReadableMap) answer[1]).getMap("data").getString("UserName"));
    }

    @Test
    public void logPluginRefusesAnActionItDoesNotKnow() {
        // An unknown function is answered with status -1 and its own name, not ignored.
        nativeCall.callNativeWithCallback("Log", "logSomethingNew", new JavaOnlyMap(), args -> answer = args);
        ReadableMap failed = (ReadableMap) answer[0];
        assertEquals(-1, failed.getInt("status"));
        assertEquals("logSomethingNew", failed.getString("function"));
    }

    @Test
    public void videoPlayerPluginTakesAudioFocusForThePage() {
        // VideoPlayer is not among the plugins setUp registers; this test registers the business
        // turbo modules before calling it.
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        nativeCall.callNativeWithCallback("VideoPlayer", "audioSessionActive", JavaOnlyMap.of("active", true), args -> { });
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        // active=true requests transient audio focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
    }
}
