/*
 * Dismisses the dialog first, then either opens this app's system details page and reports denial,
 * or asks the owner to request the still-missing permissions again.
 */
package com.lantalio.faceverify.cameraperm;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Positive button of the denial dialog: opens the app's settings page, or asks again.
 */
class PositiveClickListener implements DialogInterface.OnClickListener {
    final PermissionRequester owner;
    final boolean goSettings;

    PositiveClickListener(PermissionRequester owner, boolean goSettings) {
        this.owner = owner;
        this.goSettings = goSettings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Denial is reported right after settings is launched, so a grant made on that page is not
        // seen by this listener.
        if (goSettings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", owner.activity.getPackageName(), null));
            owner.activity.startActivity(intent);
            PermissionRequester.fireDeniedCallback(owner);
        } else {
            owner.requestMissingPermissions();
        }
    }
}
