/*
 * A small popup with a single delete button, placed just above a sticker view and allowing for the
 * sticker's rotation. Clicking delete calls the listener's onItemClick and then dismisses the
 * popup. Every dismissal reports to the listener's onDismiss through the popup's own dismiss
 * listener. showAsDropDownCenter waits for the anchor's first layout when its width is still zero,
 * then computes the drop-down offsets from the anchor's size and rotation.
 */
package ctrip.business.pic.edit.stickerv2.action;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import ctrip.android.commoncomponent.R;
import ctrip.foundation.util.DeviceUtil;

/**
 * 操作弹框
 */
public class CTImageEditStickerV2PopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {


    private View deleteBtn;
    private OnStickerV2PopupWindowListener listener;

    /**
     * Wrap-content size and a plain background, dismissible by touches outside. The popup does not
     * take focus.
     */
    public CTImageEditStickerV2PopupWindow(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.common_multiple_images_edit_sticker_pop_layout, null);
        deleteBtn = popupView.findViewById(R.id.edit_images_sticker_pop_delete_btn);
        deleteBtn.setOnClickListener(this);

        setContentView(popupView);

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new ColorDrawable());

        setOutsideTouchable(true);
        setFocusable(false);
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View view) {
        // The listener hears onItemClick before dismiss, so it also receives onDismiss right
        // after.
        if (view == deleteBtn) {
            if (listener != null) {
                listener.onItemClick();
            }
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Any exception thrown while dismissing is discarded, so callers such as onClick never see
        // it.
        try {
            super.dismiss();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void showAsDropDownCenter(final View anchor) {
        // Fixed 82×56 dp popup size, converted to pixels. It is used to center the popup, since
        // the wrap-content size is not known before showing.
        int popupWidth = DeviceUtil.getPixelFromDip(82f);
        int popupHeight = DeviceUtil.getPixelFromDip(56f);
        // A zero width means the anchor has not been laid out yet. The listener removes itself, so
        // the popup is placed only once, after the next layout pass.
        if (anchor.getWidth() == 0) {
            final int finalPopupWidth = popupWidth;
            final int finalPopupHeight = popupHeight;
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showAsDropDownCenterWith(anchor, finalPopupWidth, finalPopupHeight);
                }
            });
        } else {
            showAsDropDownCenterWith(anchor, popupWidth, popupHeight);
        }
    }

    private void showAsDropDownCenterWith(View anchor, int popupWidth, int popupHeight) {
        int viewWidth = anchor.getWidth();
        int viewHeight = anchor.getHeight();

        float rotation = anchor.getRotation();

        // Never read; only the locally computed x and y feed the offsets below.
        int mOffsetX = anchor.getWidth() / 2;

        double x = 0, y = 0;

        // Java's % keeps the sign, so the result lies strictly between -360 and 360. Negative
        // angles take the else branch.
        float rel_rotation = rotation % 360;
        double radian = Math.toRadians(rel_rotation);
        if (rel_rotation > 0) {
            // Base terms are half the width scaled by sin and cos of the angle, with the width
            // halved by integer division first. For example, at 90 degrees x is w/2 and y is 0.
            x = viewWidth / 2 * Math.sin(radian);
            y = viewWidth * Math.cos(radian) / 2.0;
            // Between 90 and 180 degrees, and between 180 and 270, the height is folded in with
            // the angle measured from that quarter's start. Angles above 270 use only the base
            // terms.
            if (rel_rotation > 90 && rel_rotation <= 180) {
                //第二象限
                double radian2 = Math.toRadians(rel_rotation - 90);
                x = x
                        - (Math.sin(radian2) * viewHeight);
                y = y
                        - (viewHeight * Math.cos(radian2));
            } else if (rel_rotation > 180 && rel_rotation <= 270) {
                double radian2 = Math.toRadians(rel_rotation - 180);
                x = x
                        - (Math.cos(radian2) * viewHeight);
                y = y
                        + (viewHeight * Math.sin(radian2));
            }
        } else {

            x = viewWidth / 2 * Math.sin(radian);
            y = viewWidth * Math.cos(radian) / 2.0;

            // The negative quarters mirror the positive ones, measuring the angle from -90 or
            // -180.
            if (rel_rotation < -90 && rel_rotation >= -180) {
                double radian2 = Math.toRadians(rel_rotation + 90);
                x = x
                        + (Math.sin(radian2) * viewHeight);
                y = y
                        + (viewHeight * Math.cos(radian2));
            } else if (rel_rotation < -180 && rel_rotation >= -270) {
                double radian2 = Math.toRadians(rel_rotation + 180);
                x = x
                        - (Math.cos(radian2) * viewHeight);
                y = y
                        + (viewHeight * Math.sin(radian2));
            }
        }
        // At rotation 0, x is 0 and y is w/2. The x offset w/2 − popupWidth/2 centers the popup on
        // the anchor, and the y offset −h − popupHeight lifts it from below the anchor to just
        // above its top edge.
        showAsDropDown(anchor, (int) ((y) - (popupWidth / 2)), (int) (-(anchor.getHeight()) - popupHeight + x));
    }

    public void setOnStickerV2PopupWindowListener(OnStickerV2PopupWindowListener listener) {
        this.listener = listener;
    }

    public interface OnStickerV2PopupWindowListener {
        /**
         * 删除按钮点击
         */
        void onItemClick();

        // 窗口消失
        void onDismiss();
    }
}
