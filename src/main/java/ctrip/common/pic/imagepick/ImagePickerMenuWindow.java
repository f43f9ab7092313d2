/*
 * Inflates the menu layout into a focusable, full-width popup and routes clicks on the three items
 * to onClick. onClick maps the clicked view id to a position and passes it to the listener. The
 * popup is shown at the bottom, anchored to the activity's decor view. When a listener is set, the
 * window does not dismiss itself, so the listener decides when to call dismissPopupWindow.
 */
package ctrip.common.pic.imagepick;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import ctrip.common.R;

/**
 * Bottom menu of the image picker: take a photo (position 0), pick from the album (1), cancel (2).
 */
public class ImagePickerMenuWindow extends PopupWindow implements View.OnClickListener {

    public interface OnMenuListener {
        void selected(View view, int position);
    }

    private final Activity activity;
    private OnMenuListener onMenuListener;

    public ImagePickerMenuWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.common_image_picker_menu_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        // A PopupWindow needs a background drawable, here a transparent one, to close on outside
        // touches and back presses on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0));
        View content = getContentView();
        content.findViewById(R.id.image_picker_menu_camera).setOnClickListener(this);
        content.findViewById(R.id.image_picker_menu_album).setOnClickListener(this);
        content.findViewById(R.id.image_picker_menu_cancel).setOnClickListener(this);
    }

    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    public void showPopupWindow() {
        // A finishing activity's window can no longer host the popup, so the call is skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismissPopupWindow() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id other than the camera or album item, which means the cancel item, maps to 2.
        int position = id == R.id.image_picker_menu_camera ? 0 : id == R.id.image_picker_menu_album ? 1 : 2;
        if (onMenuListener != null) {
            onMenuListener.selected(v, position);
        } else {
            // Without a listener, every item, camera and album included, only closes the menu.
            dismissPopupWindow();
        }
    }
}
