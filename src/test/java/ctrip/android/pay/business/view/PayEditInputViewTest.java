/*
 * Builds a PayEditInputView from an AttributeSet carrying pay_edit_input_hint and
 * pay_edit_input_max_length, as a layout would pass them. It checks that the inner edit text gets
 * the hint and that input is cut to the max length.
 */
package ctrip.android.pay.business.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ctrip.android.pay.business.R;
import ctrip.common.MainApplication;

/**
 * The pay input row as a layout declares it: its hint and max length attributes reach the field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayEditInputViewTest {

    @Test
    public void layoutHintAndMaxLengthReachTheField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attribute values are given as strings and parsed by the view, so "6" becomes a length
        // limit of six.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pay_edit_input_hint, "请输入验证码")
                .addAttribute(R.attr.pay_edit_input_max_length, "6")
                .build();
        PayEditInputView view = new PayEditInputView(activity, attrs);

        assertEquals("请输入验证码", String.valueOf(view.getPayEditText().getmEditText().getHint()));
        // Ten digits against a limit of 6: only the first six remain, so getInputInfo returns
        // 123456.
        view.setEditTextStr("1234567890");
        assertEquals("123456", view.getInputInfo());
    }
}
