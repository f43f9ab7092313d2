/*
 * Dismisses the dialog and then reports a denial through the owning PermissionRequester's callback
 * when the negative button is pressed.
 */
package com.lantalio.faceverify.cameraperm;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final PermissionRequester owner;

    CancelClickListener(PermissionRequester owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PermissionRequester.fireDeniedCallback(owner);
    }
}
