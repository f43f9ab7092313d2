/*
 * Menu action that opens the hybrid debug activity, found by class name at run time. It starts the
 * activity only if an activity resolves for the intent, otherwise it logs an error, and a missing
 * class only prints its stack trace.
 */
package com.ctrip.base;

import android.app.Activity;
import android.content.Intent;

import ctrip.foundation.util.LogUtil;

public class HybridModuleEntry implements MainActivity.ItemActionImpl {

    @Override
    public void action(Activity activity) {
        try {
            Intent intent = new Intent(activity, Class.forName("ctrip.android.debug.DebugHybridActivity"));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                LogUtil.e("Activity not found.");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
