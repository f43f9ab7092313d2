package com.lantalio.atom.meglive.facelib.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.lantalio.atom.meglive.facelib.R;

import java.lang.reflect.Field;

/**
 * 简单对话框
 */
public class SimpleDialog extends DialogFragment {

    private static final String DIALOG_TAG = "SimpleDialog";
    private String mMessage;
    private String mNegativeButtonText;
    private String mPositiveButtonText;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private DialogInterface.OnClickListener mPositiveButtonListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setTitle(R.string.facelib_dialog_title).setMessage(mMessage);
        // Buttons whose text is empty are left out of the dialog.
        if (!TextUtils.isEmpty(mNegativeButtonText)) {
            alertDialog.setNegativeButton(mNegativeButtonText, mNegativeButtonListener);
        }
        if (!TextUtils.isEmpty(mPositiveButtonText)) {
            alertDialog.setPositiveButton(mPositiveButtonText, mPositiveButtonListener);
        }
        // Not cancelable: the back key and touches outside do not dismiss it; only the buttons
        // close it.
        setCancelable(false);
        return alertDialog.create();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    /**
     * 设置对话框显示信息
     *
     * @param message 显示信息
     * @return 对话框实例
     */
    public SimpleDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    /**
     * 设置左侧按钮内容
     *
     * @param leftText 左侧按钮内容
     * @return 对话框实例
     */
    public SimpleDialog setNegativeButton(String leftText, DialogInterface.OnClickListener listener) {
        mNegativeButtonText = leftText;
        mNegativeButtonListener = listener;
        return this;
    }

    /**
     * 设置右侧按钮内容
     *
     * @param rightText 右侧按钮内容
     * @return 对话框实例
     */
    public SimpleDialog setPositiveButton(String rightText, DialogInterface.OnClickListener listener) {
        mPositiveButtonText = rightText;
        mPositiveButtonListener = listener;
        return this;
    }

    /**
     * Display the dialog, adding the fragment to the given FragmentManager. This
     * is a convenience for explicitly creating a transaction, adding the
     * fragment to it with a fixed tag, and committing it. This does
     * <em>not</em> add the transaction to the back stack. When the fragment
     * is dismissed, a new transaction will be executed to remove it from the
     * activity.
     *
     * @param manager The FragmentManager this fragment will be added to.
     */
    public void show(FragmentManager manager) {
        try {
            // DialogFragment.show sets these two flags before committing; they are set here by
            // reflection so the fragment is tracked as shown while this method commits on its own.
            // A failure is only logged, and the dialog is still added.
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, DIALOG_TAG);
        // commitAllowingStateLoss lets the dialog be shown after the activity has saved its state,
        // where commit would throw. The transaction is not added to the back stack.
        ft.commitAllowingStateLoss();
    }

}
