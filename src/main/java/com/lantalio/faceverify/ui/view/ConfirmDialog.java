/*
 * Shows a confirmation dialog with a fixed title, a message and up to two buttons. Callers chain
 * setMessage2, setNegativeButton and setPositiveButton to store text and listeners, then call
 * showDialog. Later, onCreateDialog turns the stored values into a light-themed AlertDialog.
 */
package com.lantalio.faceverify.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.lantalio.faceverify.R;

import java.lang.reflect.Field;

public class ConfirmDialog extends DialogFragment {
    private String negativeText;
    private String positiveText;
    private String message;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.facelib_dialog_title).setMessage(message);
        // A button is added only when its text is non-empty, so with neither text set the dialog
        // has no buttons.
        if (!TextUtils.isEmpty(negativeText)) {
            dialog.setNegativeButton(negativeText, negativeListener);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            dialog.setPositiveButton(positiveText, positiveListener);
        }
        // This runs every time the dialog is built, so an earlier setCancelable(true) is
        // overwritten and back presses or outside taps do not dismiss it.
        super.setCancelable(false);
        return dialog.create();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    /**
     * Sets mDismissed to false and mShownByMe to true, as DialogFragment.show does, then adds the
     * fragment under the tag SimpleDialog. commitAllowingStateLoss lets the commit go ahead after
     * the activity's state is saved. A failed reflective write is only printed, and the
     * transaction still runs.
     */
    public void showDialog(FragmentManager fragmentManager) {
        try {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, "SimpleDialog");
        ft.commitAllowingStateLoss();
    }

    public ConfirmDialog setMessage2(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setNegativeButton(String negativeText, DialogInterface.OnClickListener negativeListener) {
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        return this;
    }

    public ConfirmDialog setPositiveButton(String positiveText, DialogInterface.OnClickListener positiveListener) {
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        return this;
    }
}
