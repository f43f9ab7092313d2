package ctrip.android.pay.business.component;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ctrip.common.MainApplication;

/**
 * The phone row of the pay forms: built from a context alone it still has its field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayPhoneViewTest {

    @Test
    public void contextOnlyRowKeepsTheNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayPhoneView view = new PayPhoneView(activity);

        view.setEditTextValue("13800138000");
        assertEquals("13800138000", view.getEditTextValue());
    }
}
