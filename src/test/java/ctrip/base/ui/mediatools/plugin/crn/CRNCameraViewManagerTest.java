/*
 * Creates the camera view through its manager and sends it two JS commands, each with a JSON
 * string as its only argument. It then reads the React context's recorded JS calls to find the
 * events the view sent back. The flash event must come second to last and the camera event last,
 * so the order of the commands is part of the check.
 */
package ctrip.base.ui.mediatools.plugin.crn;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ctrip.foundation.FoundationContextHolder;

/** The "CRNCameraView" the app registers with its CRN view managers: JS commands switch flash and camera, and the view answers with events. */
@RunWith(RobolectricTestRunner.class)
public class CRNCameraViewManagerTest {

    @Test
    public void flashAndCameraCommandsAnswerWithTheirNewState() {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ThemedReactContext themedContext = new ThemedReactContext(context, RuntimeEnvironment.getApplication(), "Test", 1);
        CRNCameraViewManager manager = new CRNCameraViewManager();
        CRNCameraView view = (CRNCameraView) manager.createView(7, themedContext, JavaOnlyMap.of("crnParamData", "{\"source\":\"test\"}"));
        // The view keeps the tag it was created with, 7, as its id.
        view.setId(7);

        // State 1 and position 2 are expected back unchanged in the two answering events.
        manager.receiveCommand(view, "switchFlash", JavaOnlyArray.of("{\"state\":1}"));
        manager.receiveCommand(view, "switchCamera", JavaOnlyArray.of("{\"position\":2}"));

        // Each recorded call keeps the event name at index 3 and its payload map at index 4.
        List<Object[]> calls = context.getJSCalls();
        Object[] flash = calls.get(calls.size() - 2);
        assertEquals("onFlashStateChangedCallback", flash[3]);
        assertEquals(1, ((ReadableMap) flash[4]).getInt("state"));
        Object[] camera = calls.get(calls.size() - 1);
        assertEquals("onCameraPositionChangedCallback", camera[3]);
        assertEquals(2, ((ReadableMap) camera[4]).getInt("position"));
    }
}
