/*
 * Shows a block toast on the UI thread and closes it after three seconds. The outer task creates
 * and shows a BlockToastDialog only when the context is an Activity. Either way, a second
 * UI-thread task with a 3000 ms delay then dismisses any dialog and calls the listener, so
 * onDismiss fires even when nothing was shown.
 */
package ctrip.android.basecupui.blocktoast;

import android.app.Activity;
import android.content.Context;

import ctrip.foundation.util.threadUtils.ThreadUtils;

public class BlockToastManager {

    public static void showBlockToast(final Context context, final String text, final OnBlockToastStatusListener listener) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlockToastDialog dialog = null;
                if (context instanceof Activity) {
                    dialog = BlockToastDialog.createDialog(context, text);
                    dialog.show();
                }
                // The dialog is copied into a final local so the delayed task can capture it; it
                // stays null for a non-Activity context.
                final BlockToastDialog finalDialog = dialog;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalDialog != null) {
                            finalDialog.dismiss();
                        }
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                }, 3000);
            }
        });
    }

    public interface OnBlockToastStatusListener {
        void onDismiss();
    }

}
