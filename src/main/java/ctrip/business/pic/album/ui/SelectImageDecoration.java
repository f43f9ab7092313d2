/*
 * Adds a fixed gap to the right of each item and, after the children are drawn, outlines every
 * attached child whose holder reports isSelected. Because the drawing happens in onDrawOver, the
 * frame sits on top of the thumbnail rather than beneath it.
 */
package ctrip.business.pic.album.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.business.pic.album.ui.adapter.PreViewSelectImageAdapter;

/**
 * The preview's strip of selected images: a gap after each, and a frame in the theme colour
 * around the one shown in the pager.
 */
public class SelectImageDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int space;

    public SelectImageDecoration(int themeColor, int space) {
        this.space = space;
        paint.setColor(themeColor);
        paint.setStyle(Paint.Style.STROKE);
        // The frame is half the gap wide but never under 2 px: a space of 8 gives 4 px, and a
        // space of 2 gives 2 px.
        paint.setStrokeWidth(Math.max(2, space / 2f));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, space, 0);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the attached children are visited, so a selected item scrolled out of view draws no
        // frame until it is bound again.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (holder instanceof PreViewSelectImageAdapter.SelectImageHolder && ((PreViewSelectImageAdapter.SelectImageHolder) holder).isSelected()) {
                // A stroke is centred on its path, so insetting by half its width keeps the whole
                // frame inside the child's bounds.
                float inset = paint.getStrokeWidth() / 2;
                canvas.drawRect(child.getLeft() + inset, child.getTop() + inset, child.getRight() - inset, child.getBottom() - inset, paint);
            }
        }
    }
}
