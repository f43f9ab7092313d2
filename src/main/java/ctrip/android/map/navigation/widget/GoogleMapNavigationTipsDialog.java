/*
 * A modal dialog that shows a rounded white card with a negative and a positive button. Tapping
 * either button dismisses the dialog and then calls the matching callback method. showDialog
 * builds and shows it in one call. The buttons are looked up in onCreate, so onClick can only
 * match them after the dialog has been created. show and dismiss swallow any exception from the
 * base Dialog.
 */
package ctrip.android.map.navigation.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ctrip.android.mapnavigation.R;
import ctrip.foundation.util.DeviceUtil;

public class GoogleMapNavigationTipsDialog extends Dialog implements View.OnClickListener {

    /**
     * May be null; every call through it is guarded.
     */
    private final GoogleMapNavigationTipsDialog.DialogClickCallback callback;
    /**
     * Assigned in onCreate and matched by identity in onClick to decide which callback fires.
     */
    private TextView negativeBtn, positiveBtn;

    public GoogleMapNavigationTipsDialog(Context context, DialogClickCallback callback) {
        super(context, R.style.GoogleMapNavigationTipsDialogStyle);
        this.callback = callback;
    }

    public static void showDialog(Activity activity, DialogClickCallback callback) {
        new GoogleMapNavigationTipsDialog(activity, callback).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_map_navigation_google_map_tips_dialog);
        // The card background is drawn in code, not taken from the layout.
        findViewById(R.id.rootView).setBackground(createBg());
        negativeBtn = findViewById(R.id.negative_btn);
        positiveBtn = findViewById(R.id.positive_btn);

        negativeBtn.setOnClickListener(this);
        positiveBtn.setOnClickListener(this);

        // Only outside taps are blocked. Cancelable is left at its default, so the back key can
        // still close the dialog without calling either callback.
        setCanceledOnTouchOutside(false);
    }

    private Drawable createBg() {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setGradientType(GradientDrawable.RECTANGLE);
        bgDrawable.setColor(Color.WHITE);
        // The 8 dp corner radius is converted to pixels for the current screen density.
        bgDrawable.setCornerRadius(DeviceUtil.getPixelFromDip(8));
        return bgDrawable;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the callback runs, so the dialog is already closing when
        // the caller reacts.
        if (view == positiveBtn) {
            dismiss();
            if (callback != null) {
                callback.onPositiveBtnClick();
            }
        } else if (view == negativeBtn) {
            dismiss();
            if (callback != null) {
                callback.onNegativeBtnClick();
            }
        }
    }

    @Override
    public void show() {
        // Any exception from the base show is caught and dropped, so a failed show simply leaves
        // no dialog on screen.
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

    /**
     * Receives the user's choice; exactly one method is called per button tap.
     */
    public interface DialogClickCallback {
        void onPositiveBtnClick();

        void onNegativeBtnClick();
    }


}
