/*
 * Checks the CallBusObject registered under the call host, driven through Bus as the app would.
 * The goCall action turns a number into a dial intent. The consultwidget action reads a JSON
 * description of contact rows and shows them in an alert dialog. It then reports show success and
 * dials a row's number when the row is tapped. Each test sets the context, installs the Bus
 * registry and registers the object itself.
 */
package ctrip.android.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.common.bus.BusInit;
import ctrip.common.MainApplication;
import ctrip.android.bus.BusObject;
import ctrip.foundation.FoundationContextHolder;

/** The "call" Bus host: dialing a number, and the consult widget's phone row and its answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CallBusObjectTest {

    @Test
    public void goCallOpensTheDialerWithTheNumber() {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        BusManager.init(new BusInit()); // the Bus registry the app's start installs
        // Registering under the name call is what lets paths starting with call/ reach this
        // object.
        Bus.register(new CallBusObject("call"));
        CtripBaseActivity activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();

        // After the path come the activity, the number and two more strings; the dashes in the
        // number do not reach the dial URI.
        Bus.callData(activity, "call/goCall", activity, "400-123-4567", "GiftCard", "page1");

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void consultWidgetShowsItsRowsAndAPhoneRowDials() {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        BusManager.init(new BusInit()); // the Bus registry the app's start installs
        Bus.register(new CallBusObject("call"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> status = new AtomicReference<>();
        // One module holds one PSTN item, whose title and destinationNumber become the dialog row
        // and the number dialled.
        String widget = "{\"widgetTitle\":\"Contact us\",\"pageId\":\"p1\",\"consultModuleDataList\":[{\"moduleTitle\":\"Phone\","
                + "\"consultItemDataList\":[{\"itemType\":\"PSTN\",\"itemTitle\":\"Service line\",\"destinationNumber\":\"02100000001\"}]}]}";

        Bus.asyncCallData(activity, "call/consultwidget", new BusObject.AsyncCallResultListener() {
            @Override
            public void asyncCallResult(String tag, Object... objects) {
                status.set(tag);
            }
        }, widget);
        // The looper is drained so posted work has run before the tag and the dialog are checked.
        ShadowLooper.idleMainLooper();

        assertEquals("show success", status.get());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = dialog.getListView();
        assertEquals(1, rows.getAdapter().getCount());
        // The row text begins with the item's title; anything after it is not checked.
        assertTrue(String.valueOf(rows.getAdapter().getItem(0)).startsWith("Service line"));
        shadowOf(rows).performItemClick(0);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:02100000001", dial.getDataString());
    }
}
