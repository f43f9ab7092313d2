/*
 * Linear layout manager whose smooth scroll can centre the target item instead of aligning it to
 * the start, and can run at a faster pace. setIsScrollCenter sets both modes, and each later
 * smoothScrollToPosition call builds a scroller that reads them.
 */
package ctrip.base.ui.videoeditorv2.acitons.music;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

class MusicSelectScrollLinearLayoutManger extends LinearLayoutManager {
    private boolean isScrollCenter, isFast;

    public MusicSelectScrollLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
//              MILLISECONDS_PER_INCH 每英寸返回所花费的毫秒数，返回值越大，速度越慢
                return isFast ? 30f / displayMetrics.densityDpi : 100f / displayMetrics.densityDpi;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // A short scroll of 300 px or less clears isFast. It stays cleared for later
                // scrolls until setIsScrollCenter sets it again.
                if (dx <= 300){
                    isFast = false;
                }
                // Caps the distance used for timing at 5000 px, so very long jumps take no longer
                // than a 5000 px scroll.
                return super.calculateTimeForScrolling(Math.min(dx, 5000));
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                        int snapPreference) {
                // In centre mode it returns the offset between the centres. For example, with box
                // 0..1000 and view 200..300 the result is 500 − 250 = 250.
                return isScrollCenter ? (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2) : super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public void setIsScrollCenter(boolean isScrollCenter, boolean isFast) {
        this.isScrollCenter = isScrollCenter;
        this.isFast = isFast;
    }

}
