/*
 * Animates a view's layout height from the height it has when the animation is initialised to a
 * fixed target height, and sets a fixed width on every frame. Each frame rewrites the view's
 * layout params and then reports the interpolated time to an optional listener. A view with no
 * layout params keeps its size, but the listener is still called.
 */
package ctrip.base.ui.ctcalendar.timepicker.anima;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's height to a target (at a given width), telling a listener each step.
 */
public class ViewSizeChangeAnimation extends Animation {
    private final View view;
    private final int targetHeight;
    private final int width;
    private int startHeight;
    private AnimationTimeListener timeListener;

    public ViewSizeChangeAnimation(View view, int targetHeight, int width) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.width = width;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Read here rather than in the constructor, so the animation starts from the height the
        // view has when it runs; a view not yet laid out reports 0.
        startHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // This is a linear blend by interpolated time: going from 100 to 300, at 0.25 it gives
            // 100 + 200 * 0.25 = 150, truncated to an int.
            params.height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            params.width = width;
            view.setLayoutParams(params);
        }
        if (timeListener != null) {
            timeListener.interpolatedTimeChange(interpolatedTime);
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public void setAnimationTimeListener(AnimationTimeListener listener) {
        this.timeListener = listener;
    }

    public interface AnimationTimeListener {
        void interpolatedTimeChange(float interpolatedTime);
    }
}
