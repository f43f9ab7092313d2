/*
 * Checks with Robolectric that, once setOpenDefaultDialog(true) is set, the effective jump config
 * does not skip the dialog for "pay". It skips it after "pay" is put in the config's ignoreKeys,
 * and still does not skip it for an empty key.
 */
package ctrip.android.view.h5v2.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When leaving for another app asks the user first. */
@RunWith(RobolectricTestRunner.class)
public class ThirdAppJumpSchemaUtilsTest {
    @Test
    public void theDefaultRuleAsksUnlessTheBusinessIsExempt() {
        ThirdAppJumpSchemaUtils.setOpenDefaultDialog(true);
        ThirdAppJumpSchemaUtils.ThirdAppJumpDataConfig config = ThirdAppJumpSchemaUtils.getEffectiveThirdAppJumpConfig();
        assertNotNull(config);
        assertFalse(ThirdAppJumpSchemaUtils.ignoreWeiXinMiniAppDialog("pay", config));
        config.ignoreKeys.add("pay");
        assertTrue(ThirdAppJumpSchemaUtils.ignoreWeiXinMiniAppDialog("pay", config));
        // An empty key gets no exemption even when ignoreKeys has an entry.
        assertFalse(ThirdAppJumpSchemaUtils.ignoreWeiXinMiniAppDialog("", config));
    }
}
