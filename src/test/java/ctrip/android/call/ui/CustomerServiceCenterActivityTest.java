package ctrip.android.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import com.ctrip.b.welfare.SplashActivity;
import ctrip.android.call.R;
import ctrip.common.MainApplication;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.storage.CTKVStorage;
import standin.gateway.GatewayStandInServer;

/**
 * The customer-service centre as the started app reaches it: a page opens its link
 * (ctripxct://wireless/call_show_ivr) through the app's router, whose link handler hands it to the
 * call host, which opens the centre; a business row
 * opens the consult widget, whose phone row dials, and the Hong Kong row dials at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CustomerServiceCenterActivityTest {

    @Test
    public void theIvrLinkOpensTheCentreWhoseRowsCallTheServiceLines() throws Exception {
        // the app's start: launcher, first-start consent agreed; the gateway is the local stand-in
        GatewayStandInServer gateway = new GatewayStandInServer();
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", gateway.getPort());
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ShadowDialog.getLatestDialog().findViewById(com.ctrip.b.welfare.R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();

        // a page opens the centre's link through the app's router
        CTRouter.openUri(page, "ctripxct://wireless/call_show_ivr?pageid=P42", null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(CustomerServiceCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("P42", opened.getStringExtra(CustomerServiceCenterActivity.EXTRA_TRACE_CONTENT));

        CustomerServiceCenterActivity centre = Robolectric.buildActivity(CustomerServiceCenterActivity.class, opened).setup().get();
        centre.findViewById(R.id.call_hotel_inland).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog widget = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(widget);
        ListAdapter rows = widget.getListView().getAdapter();
        assertEquals(2, rows.getCount());
        // the service line's phone row shows its number; a tap dials it
        String number = String.valueOf(rows.getItem(0));
        shadowOf(widget.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());

        String hkNumber = ((TextView) centre.findViewById(R.id.text_hk_service_call)).getText().toString();
        centre.findViewById(R.id.call_honko_linearlayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent hkDial = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, hkDial.getAction());
        gateway.close();
        assertEquals("tel:" + Uri.encode(hkNumber.replace("-", "")), hkDial.getDataString());
    }
}
