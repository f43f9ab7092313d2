/*
 * Gets the number keyboard dialog through the payment/initKeyboard bus call, after registering the
 * bus modules and storing a keyboard config under rn_payment. It checks that the dialog's tip
 * shows the stored safeTip text. It then drives the keyboard's action listener directly: typing 1
 * and 2, deleting, then typing 7 must leave the edit text reading 17.
 */
package ctrip.android.pay.business.component.keyboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.pay.business.R;
import ctrip.common.MainApplication;
import ctrip.common.bus.BusInit;

/**
 * The secure number keyboard CRN edit texts get through Bus payment/initKeyboard
 * (BaseLibInit): it shows the cashier's safety tip and its keys edit the text at the cursor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayNumberKeyboardUtilTest {

    @Test
    public void keysTypeAndDeleteUnderTheCashiersTip() throws Exception {
        BusManager.init(new BusInit());
        // The config is stored before the dialog is built, so the dialog can read the tip from it.
        CTStorage.getInstance().set("rn_payment", "keyboardData", "{\"safeTip\":\"安全键盘\"}", -1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);

        Dialog dialog = (Dialog) Bus.callData(activity, "payment/initKeyboard", activity, edit);
        assertEquals("安全键盘", ((TextView) dialog.findViewById(R.id.pay_secure_num_keyboard_tip)).getText().toString());
        KeyboardView keys = dialog.findViewById(R.id.pay_num_keyboard);
        // KeyboardView does not expose its listener getter, so reflection reaches it to send key
        // codes without touch events.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView.OnKeyboardActionListener action = (KeyboardView.OnKeyboardActionListener) listener.invoke(keys);
        // Trace: 1 gives "1", 2 gives "12", delete removes the character before the cursor and
        // gives "1", and 7 gives "17".
        action.onKey('1', null);
        action.onKey('2', null);
        action.onKey(Keyboard.KEYCODE_DELETE, null);
        action.onKey('7', null);
        assertEquals("17", edit.getText().toString());
    }
}
