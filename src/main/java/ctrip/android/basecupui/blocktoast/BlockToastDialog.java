/*
 * Builds a modal dialog whose only content is a styled TextView showing a message, and which the
 * user cannot cancel. createDialog assembles the dialog and sizes its window to fit the text.
 * getToastTextView supplies the rounded dark bubble. The show and dismiss overrides swallow any
 * exception the base Dialog throws, so callers can fire them without guarding.
 */
package ctrip.android.basecupui.blocktoast;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ctrip.android.basecupui.R;
import ctrip.foundation.util.DeviceUtil;

public class BlockToastDialog extends Dialog {

    public BlockToastDialog(Context context) {
        super(context, R.style.BlockToastDialogTheme);
    }

    /**
     * Both the back key and outside taps are disabled, so the dialog closes only through
     * dismiss(). The window is centred, and WRAP_CONTENT in both axes makes it exactly as large as
     * the padded text view.
     */
    public static BlockToastDialog createDialog(Context mContext, String message) {
        BlockToastDialog dialog = new BlockToastDialog(mContext);
        dialog.setContentView(getToastTextView(mContext, message), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialogWindow.setGravity(Gravity.CENTER);

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int heigth = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setLayout(width, heigth);
        return dialog;
    }

    private static TextView getToastTextView(Context mContext, String message) {
        // The background is a rectangle with 6dp corners, filled with black at partial alpha so
        // the screen behind stays faintly visible.
        GradientDrawable toastBg = new GradientDrawable();
        toastBg.setGradientType(GradientDrawable.RECTANGLE);
        toastBg.setCornerRadius(DeviceUtil.getPixelFromDip(6));
        toastBg.setColor(Color.parseColor("#B3000000"));

        TextView textView = new TextView(mContext);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(toastBg);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setLineSpacing(0, 1.1f);
        // Padding is 25dp on the left and right and 14dp on the top and bottom, converted to
        // pixels for the device density.
        textView.setPadding(DeviceUtil.getPixelFromDip(25), DeviceUtil.getPixelFromDip(14), DeviceUtil.getPixelFromDip(25), DeviceUtil.getPixelFromDip(14));
        textView.setText(message);
        return textView;
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ex) {

        }
    }
}
