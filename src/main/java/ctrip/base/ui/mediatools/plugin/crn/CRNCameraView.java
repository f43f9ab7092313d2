/*
 * Camera view for React Native. On every layout request it also schedules its own measure and
 * layout at its current size, the same pass CRNAssetSelectView uses.
 */
package ctrip.base.ui.mediatools.plugin.crn;

import android.content.Context;
import android.util.AttributeSet;

import ctrip.base.ui.mediatools.camera.CTCameraView;

public class CRNCameraView extends CTCameraView {

    public CRNCameraView(Context context) {
        super(context);
    }

    public CRNCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CRNCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Force an explicit measure and layout pass after each layout request
        postMeasureAndLayout();
    }

    /**
     * The posted pass runs after the current UI-thread work. It re-measures the view with its
     * assigned width and height as exact sizes and lays it out again at its current position.
     */
    private void postMeasureAndLayout() {
        post(new Runnable() {
            @Override
            public void run() {
                int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
                if (widthSpec > 0 && heightSpec > 0) {
                    measure(widthSpec, heightSpec);
                    layout(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight());
                }
            }
        });
    }

}
