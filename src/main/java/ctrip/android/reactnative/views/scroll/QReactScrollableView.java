/*
 * Stores a remove-clipped-subviews flag on top of QScrollableView: setRemoveClippedSubviews writes
 * it and getRemoveClippedSubviews returns it.
 */
package ctrip.android.reactnative.views.scroll;

import android.content.Context;

/** The "ScrollableView" component's view: a scrollable container with sticky headers. */
public class QReactScrollableView extends QScrollableView {
    /**
     * Starts false until the setter runs.
     */
    private boolean mRemoveClippedSubviews;

    public QReactScrollableView(Context context) {
        super(context);
    }

    public void setRemoveClippedSubviews(boolean removeClippedSubviews) {
        mRemoveClippedSubviews = removeClippedSubviews;
    }

    public boolean getRemoveClippedSubviews() {
        return mRemoveClippedSubviews;
    }
}
