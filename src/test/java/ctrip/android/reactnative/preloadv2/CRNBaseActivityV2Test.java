/*
 * Exercises the V2 page container, which Robolectric builds from an intent carrying a CRN URL and
 * a callback key. With a key but no ready instance, the container shows its loading cover; a null
 * key makes it finish. Native modules registered on a context resumed with the activity act on the
 * container's cover and on its screenshot setting. Handing the page fragment a ready preload
 * entity shows the page, forwards page events to the JS side and releases toasts held during
 * pre-rendering. Tests idle the main looper before asserting, so that queued main-thread work has
 * run.
 */
package ctrip.android.reactnative.preloadv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

import ctrip.android.reactnative.CRNTestApp;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.bus.Bus;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.modules.NativeLoadingModule;
import ctrip.android.reactnative.modules.NativeToastModule;
import ctrip.android.reactnative.modules.NativeScreenshotFeedbackModule;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.bus.CRNBusObject;
import ctrip.android.reactnative.utils.RNUtils;

/** The V2 page container: it hosts the page fragment under its loading cover. */
@RunWith(RobolectricTestRunner.class)
public class CRNBaseActivityV2Test {

    @Before
    public void setUp() {
        CRNTestApp.init();
        // Registering the bus object under reactnative lets the reactnative/... bus calls below
        // reach it.
        Bus.register(new CRNBusObject("reactnative"));
    }

    /**
     * Builds the container intent for the Demo module, where callbackKey is the key the container
     * looks up; passing null makes the container finish, as the second test shows.
     */
    private Intent pageIntent(String callbackKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRNBaseActivityV2.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1"));
        intent.putExtra("CRNCallbackKey", callbackKey);
        return intent;
    }

    @Test
    public void pageWaitingForItsInstanceShowsLoadingAndIsAContainer() {
        CRNBaseActivityV2 activity = Robolectric.buildActivity(CRNBaseActivityV2.class, pageIntent("waiting-key")).setup().get();
        assertNotNull(activity.getCRNBaseFragment());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.promotion_loading_content).getVisibility());
        // The bus answers true for this activity, so code that asks through the bus treats it as
        // an RN container.
        assertEquals(true, Bus.callData(activity, "reactnative/isRNContainer", activity));
    }

    @Test
    public void intentWithoutPreloadKeyFinishesTheContainer() {
        CRNBaseActivityV2 activity = Robolectric.buildActivity(CRNBaseActivityV2.class, pageIntent(null)).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingModuleShowsAndHidesTheContainersCover() {
        CRNBaseActivityV2 activity = Robolectric.buildActivity(CRNBaseActivityV2.class, pageIntent("waiting-key")).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.registerNativeModules(CRNProvider.provideReactPackages().get(0).createNativeModules(context));
        // Resuming the context with this activity ties the Loading and ScreenshotFeedback modules
        // to this container, so their calls change its cover and its setting.
        context.onHostResume(activity);
        NativeLoadingModule loading = (NativeLoadingModule) context.getNativeModule("Loading");
        View cover = activity.findViewById(R.id.promotion_loading_content);
        // The cover starts visible, so hiding first and then showing checks both transitions.
        loading.hide();
        // Runs the queued main-thread work, so any UI change the module posted has happened before
        // the visibility is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, cover.getVisibility());
        loading.show(JavaOnlyMap.of("tips", "please wait"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    @Test
    public void screenshotFeedbackIsTurnedOffOnlyByABooleanDisable() {
        CRNBaseActivityV2 activity = Robolectric.buildActivity(CRNBaseActivityV2.class, pageIntent("waiting-key")).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.registerNativeModules(CRNProvider.provideReactPackages().get(0).createNativeModules(context));
        context.onHostResume(activity);
        NativeScreenshotFeedbackModule feedback = (NativeScreenshotFeedbackModule) context.getNativeModule("ScreenshotFeedback");
        Object[][] result = new Object[1][];
        // The string "true" is refused with errorDesc noParam and leaves the setting off; only the
        // boolean true below returns status 0 and turns it on.
        feedback.disableScreenshotFeedback(JavaOnlyMap.of("disable", "true"), args -> result[0] = args);
        assertEquals("noParam", ((ReadableMap) result[0][0]).getString("errorDesc"));
        assertEquals(false, activity.disableScreenShotFeedback());
        feedback.disableScreenshotFeedback(JavaOnlyMap.of("disable", true), args -> result[0] = args);
        assertEquals(0, ((ReadableMap) result[0][0]).getInt("status"));
        assertEquals(true, activity.disableScreenShotFeedback());
    }

    @Test
    public void readyInstanceShowsThePageAndReceivesPageEvents() {
        CRNBaseActivityV2 activity = Robolectric.buildActivity(CRNBaseActivityV2.class, pageIntent("waiting-key")).setup().get();
        CRNPreloadInstanceEntity entity = new CRNPreloadInstanceEntity();
        // An entity with error code 0 and a host set is what the fragment takes as a ready
        // instance.
        entity.mErrorCode = 0;
        entity.mReactHost = CRNTestApp.startHost();
        activity.getCRNBaseFragment().onInstanceReady(entity);
        ShadowLooper.idleMainLooper();
        // After the idle, the page's instance is the entity's host and the loading cover is gone.
        assertEquals(entity.mReactHost, activity.getReactInstance());
        assertEquals(View.GONE, activity.findViewById(R.id.promotion_loading_content).getVisibility());

        WritableNativeMap event = new WritableNativeMap();
        event.putString("name", "refresh");
        // A page event sent through the bus reaches the JS side as a crn_inner_page_event call.
        Bus.callData(activity, "reactnative/crnPageEvent", activity, event);
        java.util.List<Object[]> calls = entity.mReactHost.getCurrentReactContext().getJSCalls();
        // The last recorded JS call is the forwarded event, with the event name at index 2 and its
        // payload map at index 3.
        Object[] last = calls.get(calls.size() - 1);
        assertEquals("crn_inner_page_event", last[2]);
        assertEquals("refresh", ((ReadableMap) last[3]).getString("name"));
    }

    @Test
    public void preRenderedPageShowsTheToastItHeld() {
        CRNBaseActivityV2 activity = Robolectric.buildActivity(CRNBaseActivityV2.class, pageIntent("waiting-key")).setup().get();
        CRNPreloadInstanceEntity entity = new CRNPreloadInstanceEntity();
        entity.mErrorCode = 0;
        entity.mReactHost = CRNTestApp.startHost();
        // pre-rendered as CRNInstanceManagerV2 does it: a surface, and the Toast module holding its calls
        entity.mReactSurface = entity.mReactHost.createSurface(RuntimeEnvironment.getApplication(), "Demo", new Bundle(), true);
        NativeToastModule toast = (NativeToastModule) entity.mReactHost.getCurrentReactContext().getNativeModule("Toast");
        // With pre-rendering on, show holds the toast back, so no toast exists even after the
        // looper idles.
        toast.setPreRendering(true);
        toast.show(JavaOnlyMap.of("message", "welcome"));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getLatestToast());
        // Once the fragment receives the ready entity, the held toast is shown with its original
        // message.
        activity.getCRNBaseFragment().onInstanceReady(entity);
        ShadowLooper.idleMainLooper();
        assertEquals("welcome", ShadowToast.getTextOfLatestToast());
    }
}
