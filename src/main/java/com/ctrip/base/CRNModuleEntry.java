/*
 * Menu action that starts the CRN debug activity, found by class name at run time; a missing class
 * only prints its stack trace.
 */
package com.ctrip.base;

import android.app.Activity;
import android.content.Intent;

public class CRNModuleEntry implements MainActivity.ItemActionImpl {

    @Override
    public void action(Activity activity) {
        try {
            activity.startActivity(new Intent(activity, Class.forName("ctrip.android.debug.DebugCRNActivity")));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
