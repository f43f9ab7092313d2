/*
 * Extends RecyclerView to keep a reference to the sticker list's OnScrolledChangedListener, so the
 * list can ask whether the menu is animating. setTouchAble only stores the listener.
 * isMenuAnimating reports false when no listener is set.
 */
package ctrip.base.ui.imageeditor.multipleedit.stickerv2.menu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class StickerListRecyclerView extends RecyclerView {


    private CTImageEditStickerListItemView.OnScrolledChangedListener onScrolledChangedListener;

    public StickerListRecyclerView(@NonNull Context context) {
        super(context);
    }

    public StickerListRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerListRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isMenuAnimating() {
        if (onScrolledChangedListener != null) {
            return onScrolledChangedListener.isAnimating();
        }
        return false;
    }

    /**
     * Replaces any earlier listener; passing null makes isMenuAnimating return false.
     */
    public void setTouchAble(CTImageEditStickerListItemView.OnScrolledChangedListener onScrolledChangedListener) {
        this.onScrolledChangedListener = onScrolledChangedListener;
    }
}
