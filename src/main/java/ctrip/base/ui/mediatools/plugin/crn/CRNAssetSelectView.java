/*
 * Native media list selector widget used as a React Native view. On every layout request it also
 * schedules its own measure and layout at its current size.
 */
package ctrip.base.ui.mediatools.plugin.crn;

import android.content.Context;

import ctrip.base.ui.mediatools.selector.list.CTMediaListSelectorWidget;

public class CRNAssetSelectView extends CTMediaListSelectorWidget {

    public CRNAssetSelectView(Context context) {
        super(context);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Force an explicit measure and layout pass after each layout request
        postMeasureAndLayout();
    }

    /**
     * Posting runs the pass later on the UI thread. It measures with the width and height already
     * assigned as exact sizes, then lays the view out again at its unchanged position and size.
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
