/*
 * Styles the status bar for the web screen. One method pads the content view below the bar and
 * colours the bar. The other switches the status bar icons between light and dark, using MIUI or
 * Flyme window flags found by reflection plus the standard system UI visibility flags. Both
 * methods first ask shouldApplyStatusBarStyle, which skips devices whose brand is in the exclusion
 * list. The dark mode path relies on RomUtil2 to pick the vendor branch.
 */
package com.lantalio.faceverify.web;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    /**
     * Brand substrings for which no styling is applied; they are matched case-sensitively against
     * Build.BRAND.
     */
    private static String[] brandExclusions = new String[]{"essential"};

    public StatusBarUtil() {
    }

    public static void setStatusBarColor2(Activity activity, int statusColor) {
        if(!shouldApplyStatusBarStyle()) {
            return;
        }

        int statusHeight = 0;
        if (shouldApplyStatusBarStyle() && shouldApplyStatusBarStyle()) {
            // The height comes from the platform dimension resource; if the resource cannot be
            // found, the padding stays 0.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if(resourceId > 0) {
                statusHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        ViewGroup contentView = (ViewGroup)((ViewGroup)activity.getWindow().getDecorView()).findViewById(android.R.id.content);
        if(contentView == null) {
            return;
        }
        // Top padding equal to the bar height keeps content from being drawn under a bar that the
        // window lets content extend behind.
        contentView.setPadding(0, statusHeight, 0, 0);

        if (shouldApplyStatusBarStyle()) {
            activity.getWindow().setStatusBarColor(statusColor);
        }
    }

    public static void setStatusBarDarkMode(Activity activity, boolean darkmode) {
        if(!shouldApplyStatusBarStyle()) {
            return;
        }

        // MIUI's setExtraFlags(value, mask) writes only the masked bit: passing 0 clears the
        // dark-mode flag when darkmode is true, and passing the flag itself sets it otherwise.
        if(RomUtil2.isRom("MIUI")) {
            try {
                Window rom = activity.getWindow();
                Class darkFlag = rom.getClass();
                Class field = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = ((Integer)field.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").get(field)).intValue();
                Method extraFlagField = darkFlag.getMethod("setExtraFlags", new Class[]{Integer.TYPE, Integer.TYPE});
                if(darkmode) {
                    extraFlagField.invoke(rom, new Object[]{Integer.valueOf(0), Integer.valueOf(darkModeFlag)});
                } else {
                    extraFlagField.invoke(rom, new Object[]{Integer.valueOf(darkModeFlag), Integer.valueOf(darkModeFlag)});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(RomUtil2.isRom("FLYME")) {
            try {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Flyme keeps the dark icon bit in a private meizuFlags field; the bit is cleared
                // when darkmode is true and set otherwise, then written back through
                // setAttributes.
                Field darkIconField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkIconField.setAccessible(true);
                meizuFlagsField.setAccessible(true);
                int bit = darkIconField.getInt((Object)null);
                int curValue = meizuFlagsField.getInt(attributes);
                if(darkmode) {
                    curValue = curValue & ~bit;
                } else {
                    curValue |= bit;
                }

                meizuFlagsField.setInt(attributes, curValue);
                window.setAttributes(attributes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // True leaves out LIGHT_STATUS_BAR so the icons stay light; false adds it for dark icons,
        // matching the vendor branches above.
        if(darkmode) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    /**
     * Returns false for a null brand or one containing any excluded substring; for example a brand
     * of "essential" returns false and "google" returns true.
     */
    private static boolean shouldApplyStatusBarStyle() {
        String currentBrand = Build.BRAND;
        if(currentBrand != null) {
            String[] exclusions;
            int count = (exclusions = brandExclusions).length;

            for(int index = 0; index < count; ++index) {
                String ex = exclusions[index];
                if(currentBrand.contains(ex)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
