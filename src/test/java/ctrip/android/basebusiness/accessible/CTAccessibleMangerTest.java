/*
 * Checks CTAccessibleManger.getTextZoomWithUrl with a context whose font scale is 1.3. The zoom
 * follows that scale as a percentage, 130, unless the query disables scaling, which gives 100. A
 * maxFontSizeMultiplier of 1.5 in the query gives 150. An empty URL gives 100.
 */
package ctrip.android.basebusiness.accessible;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CTAccessibleMangerTest {

    @Test
    public void webPageTextZoomFollowsTheSystemFontUnlessThePageSaysOtherwise() {
        // Copies the configuration so the application's own configuration is left unchanged; only
        // the derived context carries the 1.3 scale.
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.fontScale = 1.3f;
        Context bigFont = RuntimeEnvironment.getApplication().createConfigurationContext(config);
        CTAccessibleManger manager = CTAccessibleManger.INSTANCE;

        assertEquals(130, manager.getTextZoomWithUrl(bigFont, "https://m.giftcard.example/home"));
        assertEquals(100, manager.getTextZoomWithUrl(bigFont, "https://m.giftcard.example/home?disableFontScaling=1"));
        assertEquals(150, manager.getTextZoomWithUrl(bigFont, "https://m.giftcard.example/home?maxFontSizeMultiplier=1.5"));
        assertEquals(100, manager.getTextZoomWithUrl(bigFont, ""));
    }
}
