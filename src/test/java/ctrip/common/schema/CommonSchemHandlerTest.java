/*
 * Registers CommonSchemHandler with CtripSchemaUtil and opens four kinds of link through
 * CtripSchemaUtil.openUrl, checking the return value and any activity the page then starts. A CRN
 * page and a PDF are taken and start an activity. An h5 scheme link and an ordinary web page are
 * declined.
 */
package ctrip.common.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ctrip.android.bus.BusManager;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.common.bus.BusInit;
import ctrip.foundation.schema.CtripSchemaUtil;

/** Links the app opens through its schema handler, as the foundation start registers it. */
@RunWith(RobolectricTestRunner.class)
public class CommonSchemHandlerTest {

    @Test
    public void crnPagesOpenInTheContainerPdfsInAViewerAndOtherLinksAreLeft() {
        CRNTestApp.init();
        BusManager.init(new BusInit());
        // The CRN test app and the bus are set up before the handler is added, and the handler is
        // added before any openUrl call.
        CtripSchemaUtil.addSchemaHandler(new CommonSchemHandler());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        // A relative CRN config path with CRNType=1.
        String crn = "/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1";
        assertTrue(CtripSchemaUtil.openUrl(page, crn, ""));
        // The started intent must carry the exact URL given, read back through RNUtils.
        assertEquals(crn, RNUtils.getCRNURLFromIntent(shadowOf(page).getNextStartedActivity()).urlStr);

        // A link ending in .pdf is taken and leads to an ACTION_VIEW intent.
        assertTrue(CtripSchemaUtil.openUrl(page, "https://m.example/doc/terms.pdf", ""));
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());

        // A false result means the link was not taken. This holds for the h5 scheme link and for
        // an https page that is not a PDF.
        assertFalse(CtripSchemaUtil.openUrl(page, "ctrip://wireless/h5?url=x", ""));
        assertFalse(CtripSchemaUtil.openUrl(page, "https://m.example/webapp/welfare/index", ""));
    }
}
