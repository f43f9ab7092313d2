/*
 * Shows a draggable 40dp floating image that opens a test entry point when tapped. The constructor
 * builds the image, and addImageView places it near the bottom-right of the window and attaches a
 * touch listener. That listener treats a drag as a move and a short press as a tap. A tap, or the
 * accessibility click action, calls the OnOpenListener. Callers can resize, reposition or tint the
 * image afterwards through the public setters, which edit the image's own FrameLayout params.
 */
package ctrip.android.basebusiness.debug;

import android.content.Context;
import android.graphics.ColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import ctrip.foundation.util.DeviceUtil;

public class CtripFloatDebugView extends FrameLayout {
    private ImageView imageView;
    /**
     * Stays null until setOnOpenListener is called; both the touch path and the accessibility path
     * check for null before calling it.
     */
    private OnOpenListener onOpenListener;

    public CtripFloatDebugView(Context context, int resId) {
        super(context);
        addImageView(resId);

        imageView.setClickable(true);
        imageView.setContentDescription("测试入口");
        // Replaces the default click action with a labelled one, so accessibility services open
        // the test page through the same listener that a finger tap reaches. This is needed
        // because the touch listener consumes every event.
        ViewCompat.replaceAccessibilityAction(imageView,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                "打开测试页面", new AccessibilityViewCommand() {
                    @Override
                    public boolean perform(View view, CommandArguments arguments) {
                        if (onOpenListener != null) {
                            onOpenListener.onOpen();
                        }
                        // Reports the action as handled even when no listener is set.
                        return true;
                    }
                });
    }

    private void addImageView(int resId) {
        // The frame itself wraps its content; the image is positioned only through its own margins
        // inside the frame.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView = new ImageView(getContext());
        imageView.setImageResource(resId);
        int customSize = DeviceUtil.getPixelFromDip(40);
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(customSize, customSize);
        // With a 1080px window at density 3, leftMargin is 1080 - 150 = 930, which leaves 30px
        // (10dp) between the 120px image and the right edge; topMargin likewise puts the image
        // 240dp above the bottom.
        imageViewParams.leftMargin = DeviceUtil.getWindowWidth() - DeviceUtil.getPixelFromDip(50);
        imageViewParams.topMargin = DeviceUtil.getWindowHeight() - DeviceUtil.getPixelFromDip(240);
        imageView.setLayoutParams(imageViewParams);
        addView(imageView);
        imageView.setOnTouchListener(new OnTouchListener() {
            // x and y hold the touch offset inside the image at ACTION_DOWN. org_x and org_y hold
            // the screen position at ACTION_DOWN, which is used to tell a tap from a drag.
            private float x;
            private float y;
            private float org_x;
            private float org_y;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // This is the image's live params object, so changing its margins and calling
                // requestLayout moves the image without a new params instance.
                LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        y = event.getY();
                        org_x = event.getRawX();
                        org_y = event.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Subtracting the grab offset keeps the same point of the image under the
                        // finger. Example: grabbed 20px into the image, finger at raw x 500 gives
                        // leftMargin 480; on a 1080px window with a 120px image, the result is
                        // clamped to 0..960.
                        lp.leftMargin = (int) (event.getRawX() - x);
                        lp.leftMargin = lp.leftMargin < 0 ? 0 : lp.leftMargin;
                        int maxLeft = DeviceUtil.getWindowWidth() - imageView.getWidth();
                        lp.leftMargin = lp.leftMargin > maxLeft ? maxLeft : lp.leftMargin;
                        lp.topMargin = (int) (event.getRawY() - y);
                        lp.topMargin = lp.topMargin < 0 ? 0 : lp.topMargin;
                        // The vertical limit also subtracts the status bar height, because raw
                        // coordinates are measured from the screen top.
                        int maxTop = DeviceUtil.getWindowHeight() - imageView.getHeight() - DeviceUtil.getStatusBarHeight(getContext());
                        lp.topMargin = lp.topMargin > maxTop ? maxTop : lp.topMargin;
                        imageView.requestLayout();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within 5dp of the press point on both axes counts as a tap.
                        // Anything farther was a drag and opens nothing.
                        int moveDis = DeviceUtil.getPixelFromDip(5);
                        if (Math.abs(event.getRawX() - org_x) < moveDis && Math.abs(event.getRawY() - org_y) < moveDis && onOpenListener != null) {
                            onOpenListener.onOpen();
                            // Called after onOpen so that click handling and accessibility click
                            // events still fire for the image.
                            imageView.performClick();
                        }
                        break;
                    default:
                        break;
                }
                // Consumes every event, including moves, so the image keeps receiving the rest of
                // the gesture.
                return true;
            }
        });
    }

    public void setImageBounds(int width, int height) {
        FrameLayout.LayoutParams imageViewParams = (LayoutParams) imageView.getLayoutParams();
        imageViewParams.height = height;
        imageViewParams.width = width;
        imageView.setLayoutParams(imageViewParams);
    }

    /**
     * Arguments come top first, then left; swapping them moves the image diagonally.
     */
    public void setImageMargin(int top, int left) {
        FrameLayout.LayoutParams imageViewParams = (LayoutParams) imageView.getLayoutParams();
        imageViewParams.leftMargin = left;
        imageViewParams.topMargin = top;
        imageView.setLayoutParams(imageViewParams);
    }

    public void setColorFilter(ColorFilter color) {
        try {
            // Any failure while applying the filter is printed and ignored, leaving the image
            // untinted.
            imageView.setColorFilter(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setOnOpenListener(OnOpenListener onOpenListener) {
        this.onOpenListener = onOpenListener;
    }

    public interface OnOpenListener {
        void onOpen();
    }
}
