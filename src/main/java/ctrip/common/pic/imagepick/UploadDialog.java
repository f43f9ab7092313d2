/*
 * Builds a new dialog in code on each showUploadDialog, with a state line above a close label;
 * afterwards setDialogState changes only the state text. The caller drives progress. State 1
 * rewrites the count text. State 2 hides the dialog and reports success. State 3 keeps the dialog
 * open with a failure text and reports failure. Calls to setDialogState before the first show
 * change nothing.
 */
package ctrip.common.pic.imagepick;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.common.R;
import ctrip.foundation.util.DeviceUtil;

/**
 * Progress dialog of the picker's upload: state 1 uploading ("n/total"), 2 done, 3 failed; the
 * close button cancels the upload.
 */
public class UploadDialog {

    public interface CloseUpload {
        void onCloseDialog();

        void onDialogFailed();

        void onDialogSuccess();
    }

    private Dialog dialog;
    private TextView stateText;
    private CloseUpload mCloseUpload;
    private int total;

    public void setmCloseUpload(CloseUpload closeUpload) {
        this.mCloseUpload = closeUpload;
    }

    public void showUploadDialog(Activity activity, int state, int total) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Stored for the progress text that setDialogState formats later.
        this.total = total;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = DeviceUtil.getPixelFromDip(20);
        layout.setPadding(padding, padding, padding, padding);
        stateText = new TextView(activity);
        stateText.setGravity(Gravity.CENTER);
        layout.addView(stateText);
        TextView close = new TextView(activity);
        close.setText(R.string.media_pic_upload_close);
        close.setGravity(Gravity.CENTER);
        close.setPadding(padding, padding / 2, padding, 0);
        // With a listener set, the close label only notifies it and leaves hiding to the listener;
        // without one, it hides the dialog itself.
        close.setOnClickListener(v -> {
            if (mCloseUpload != null) {
                mCloseUpload.onCloseDialog();
            } else {
                hideDialog();
            }
        });
        layout.addView(close);
        dialog = new Dialog(activity);
        // Not cancelable, so back presses and outside taps do nothing; the close label is the only
        // way out.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        // The first text uses a completed count of 0, e.g. state 1 with total 5 shows 0 of 5.
        setDialogState(state, 0);
        dialog.show();
    }

    public void setDialogState(int state, int completeCount) {
        // Null until the first showUploadDialog, so earlier calls are ignored.
        if (stateText == null) {
            return;
        }
        if (state == 1) {
            stateText.setText(stateText.getContext().getString(R.string.media_pic_upload_progress, completeCount, total));
        } else if (state == 2) {
            stateText.setText(R.string.media_pic_upload_done);
            // The dialog is hidden before onDialogSuccess runs, so the done text is set on a
            // dialog that is closing.
            hideDialog();
            if (mCloseUpload != null) {
                mCloseUpload.onDialogSuccess();
            }
        } else if (state == 3) {
            stateText.setText(R.string.media_pic_upload_failed);
            if (mCloseUpload != null) {
                mCloseUpload.onDialogFailed();
            }
        }
    }

    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
