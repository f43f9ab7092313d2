/*
 * Checks that a CtripUIButton built from attributes with enabled set to false starts disabled and
 * with the grey color_999999 text, with no later setEnabled call.
 */
package ctrip.android.basecupui.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.basecupui.R;
import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class CtripUIButtonTest {

    @Test
    public void aButtonInflatedDisabledIsBuiltWithTheGreyText() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.context = app;
        // The attribute set carries only android:enabled=false, as a layout would.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.enabled, "false").build();

        CtripUIButton button = new CtripUIButton(app, attrs);

        assertFalse(button.isEnabled());
        // The grey is read from resources with ContextCompat, so the check follows the resource
        // value.
        assertEquals(ContextCompat.getColor(app, R.color.color_999999), button.getCurrentTextColor());
    }
}
