package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.content.Context;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;

/**
 * The last soft keyboard height seen, kept across starts so the panel opens at the keyboard's
 * height; 0 until a keyboard has shown.
 */
public class KPSwitchConfig {

    private static final String SP_NAME = "emoticon_keyboard_kpswitch";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    private static int keyboardHeight = -1;

    public static int getKeyboardHeight() {
        if (keyboardHeight < 0) {
            Context context = EmoticonKeyboardUtils.getApp();
            keyboardHeight = context == null ? 0 : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(KEY_KEYBOARD_HEIGHT, 0);
        }
        return keyboardHeight;
    }

    /**
     * Stores a new height; false when it is the one already stored.
     */
    static boolean saveKeyboardHeight(int height) {
        if (getKeyboardHeight() == height) {
            return false;
        }
        keyboardHeight = height;
        Context context = EmoticonKeyboardUtils.getApp();
        if (context != null) {
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
        }
        return true;
    }
}
