/*
 * Shows a sticker menu as a full-size dialog anchored to the bottom of the window, with a
 * CTImageEditStickerMenuView as its content. create builds the dialog, passes the sticker model
 * and item-click listener to the menu view, wires the view's close action to dismiss, and relays
 * show and dismiss events to an OnDialogShowListener. On dismiss, the menu view clears its red
 * dots and resets its height before the listener is told. show, dismiss and cancel swallow any
 * exception thrown by the platform dialog.
 */
package ctrip.base.ui.imageeditor.multipleedit.stickerv2.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import ctrip.android.ctimageeditor.R;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerModel;

public class CTImageEditStickerMenuDialog extends Dialog {
    private OnDialogShowListener mOnDialogShowListener;

    public CTImageEditStickerMenuDialog(Context context) {
        // A theme id of 0 makes Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    public CTImageEditStickerMenuDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static CTImageEditStickerMenuDialog create(Activity activity,
                                           StickerModel resourcesModel,
                                           OnDialogShowListener showListener,
                                           StickerListAdapter.OnItemClickListener onItemClickListener) {
        final CTImageEditStickerMenuDialog dialog = new CTImageEditStickerMenuDialog(activity, R.style.CTImageEditDialogStyle);

        final CTImageEditStickerMenuView menuView = new CTImageEditStickerMenuView(activity);

        // create is static but inside the same class, so it can set the private listener field
        // directly.
        dialog.mOnDialogShowListener = showListener;

        menuView.setData(resourcesModel, onItemClickListener);
        menuView.setMenuViewEvent(new CTImageEditStickerMenuView.MenuViewEvent() {
            @Override
            public void onCloseClick() {
                dialog.dismiss();
            }

        });

        dialog.setContentView(menuView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Touching outside or pressing back cancels the dialog, which also dismisses it, so the
        // onDismiss cleanup below runs on those paths too.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                menuView.clearAllRedDot();
                menuView.resetHeight();
                if (dialog.mOnDialogShowListener != null) {
                    dialog.mOnDialogShowListener.onDialogDismiss();
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (dialog.mOnDialogShowListener != null) {
                    dialog.mOnDialogShowListener.onDialogShow();
                }
            }
        });
        // The window is set up after setContentView so that full width and height, bottom gravity
        // and the slide animation apply to the menu content.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.CTMultipleImagesEditDialogAnimation);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        return dialog;
    }

    public interface OnDialogShowListener {
        void onDialogShow();
        void onDialogDismiss();
    }

    /**
     * If showing fails, for example because the activity's window is gone, the exception is
     * dropped and onShow is not reported to the listener.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        // If the platform dismiss throws, the exception is dropped and the dismiss listener may
        // not run.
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
}
