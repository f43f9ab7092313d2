/*
 * Checks how CRNURL parses a page address and how RNUtils carries one through an intent. A local
 * package address, a path segment followed by _crn_config, yields the product name, module name,
 * flags and dependency list. An http bundle address counts as online with an empty product name. A
 * plain html path is not a CRN address at all.
 */
package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.junit.Before;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ctrip.android.reactnative.utils.RNUtils;

/** How a CRN page address is read: package, module, options and dependencies. */
@RunWith(RobolectricTestRunner.class)
public class CRNURLTest {

    @Before
    public void setUp() {
        CRNTestApp.init();
    }

    @Test
    public void packageAddressGivesProductModuleAndOptions() {
        CRNURL url = new CRNURL("/rn_hotel/_crn_config?CRNModuleName=Hotel&CRNType=1&isTransparentBg=YES&dependencyPackages=rn_a,rn_b");
        assertTrue(CRNURL.isCRNURL(url.urlStr));
        assertEquals("rn_hotel", url.getProductName());
        assertEquals("Hotel", url.getModuleName());
        // isTransparentBg=YES turns the transparent background on; animation stays enabled because
        // the address has no option for it.
        assertTrue(url.needTransparentBackground());
        assertFalse(url.disableAnimation());
        assertEquals(Arrays.asList("rn_a", "rn_b"), url.getDependencyPackagesList());
        // With true, the product itself comes first, then the dependencies in their query order:
        // "rn_hotel,rn_a,rn_b".
        assertEquals("rn_hotel,rn_a,rn_b", url.getDependencyPackagesStr(true));
        assertEquals(CRNURL.SourceType.Local, url.getRnSourceType());
    }

    @Test
    public void onlineBundleHasNoProductAndPlainUrlIsNoPage() {
        CRNURL online = new CRNURL("http://127.0.0.1:5389/index.android.bundle?CRNModuleName=Demo&CRNType=1");
        assertEquals("", online.getProductName());
        assertEquals(CRNURL.SourceType.Online, online.getRnSourceType());
        assertFalse(CRNURL.isCRNURL("/rn_hotel/index.html?name=1"));
    }

    @Test
    public void pageAddressSurvivesTheContainerIntent() {
        CRNURL url = new CRNURL("/rn_a/_crn_config?CRNModuleName=A&CRNType=1");
        // initParams is set on the object outside the address string, so the intent has to carry
        // it separately for it to come back.
        url.initParams = "{\"k\":1}";
        Intent intent = new Intent();
        RNUtils.fillIntentWithCRNURL(intent, url);
        CRNURL back = RNUtils.getCRNURLFromIntent(intent);
        assertEquals(url.urlStr, back.urlStr);
        assertEquals("{\"k\":1}", back.initParams);
    }
}
