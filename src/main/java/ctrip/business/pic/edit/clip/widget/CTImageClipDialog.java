/*
 * A full-screen dialog that hosts a CTImageClipWidget for cropping one bitmap. create builds the
 * widget and wires its close and confirm buttons to dismiss the dialog. A confirmed crop is
 * forwarded to the OnClipConfirmListener, and every dismissal releases the widget.
 */
package ctrip.business.pic.edit.clip.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.clip.CTImageClipScaleType;
import ctrip.business.pic.edit.imagesedit.CTMultipleImagesEditActivity;

import java.util.ArrayList;

public class CTImageClipDialog extends Dialog {
    public CTImageClipWidget mWidget;
    /**
     * Read when confirm is clicked, so it may be set after create returns.
     */
    public OnClipConfirmListener mListener;

    public CTImageClipDialog(Context context) {
        super(context);
    }

    public CTImageClipDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CTImageClipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static CTImageClipDialog create(CTMultipleImagesEditActivity context,
                                           Bitmap bitmap,
                                           ArrayList<CTImageClipScaleType> clipScaleTypes,
                                           CTImageClipScaleType currScaleType) {
        // The activity is also passed to the widget as its ICTMultipleImagesEdit, the source of
        // config and log data.
        final CTImageClipDialog dialog = new CTImageClipDialog(context, R.style.CTImageEditDialogStyle);
        final CTImageClipWidget widget = new CTImageClipWidget(context);
        widget.setData(context, bitmap, clipScaleTypes, currScaleType);
        widget.setImageClipWidgetListener(new CTImageClipWidget.ImageClipWidgetListener() {
            @Override
            public void onCloseClick() {
                dialog.dismiss();
            }

            @Override
            public void onConfirmClick(Bitmap bitmap, CTImageClipScaleType type) {
                // The dialog is dismissed before the listener receives the cropped bitmap.
                dialog.dismiss();
                if (dialog.mListener != null) {
                    dialog.mListener.callback(bitmap, type);
                }
            }
        });
        dialog.mWidget = widget;
        dialog.setContentView(dialog.mWidget, new ViewGroup.LayoutParams(-1, -1));
        // Touches outside never close the dialog, but the back key can cancel it, which also
        // triggers the dismiss listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every route to dismissal: close, confirm or cancel.
                widget.release();
            }
        });

        // 设置弹窗位置和大小
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.CTMultipleImagesEditDialogAnimation);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        window.setLayout(-1, -1);
        return dialog;
    }

    @Override
    public void show() {
        // Exceptions from the underlying call are swallowed here and in dismiss and cancel, so
        // none of the three throws to its caller.
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {

        }
    }

    public void setOnClipConfirmListener(OnClipConfirmListener listener) {
        this.mListener = listener;
    }

    /**
     * Receives the cropped bitmap and the scale type selected when confirm was tapped; that type
     * is null if no option was ever marked.
     */
    public interface OnClipConfirmListener {
        void callback(Bitmap bitmap, CTImageClipScaleType type);
    }
}
