/*
 * assistActivity attaches a global layout listener to the first child of the content view. On each
 * layout the listener measures the visible frame, and when its bottom has moved it sets the
 * child's height to match. The listener holds the instance, so nothing else needs to keep a
 * reference to it.
 */
package ctrip.android.view.h5v2.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not shrink the content when the soft keyboard opens
 * (Android issue 5479): the content's height is set to the visible area instead.
 */
public class AndroidBug5479Workaround {
    private final View childOfContent;
    private int usableHeightPrevious;
    private final FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(Activity activity) {
        if (activity != null) {
            new AndroidBug5479Workaround(activity);
        }
    }

    private AndroidBug5479Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // r.bottom is the lowest visible pixel of the window, which rises when the keyboard covers
        // part of it.
        int usableHeightNow = r.bottom;
        // The field starts at 0, so the first layout always resizes. Later layouts resize only
        // when the visible bottom changes, which stops requestLayout from causing endless
        // relayouts.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap above a quarter of the root height counts as the keyboard. With a root of 2000
            // and a visible bottom of 1200, the gap is 800 > 500, so the height is 1200. A smaller
            // gap keeps the full 2000.
            frameLayoutParams.height = heightDifference > usableHeightSansKeyboard / 4
                    ? usableHeightSansKeyboard - heightDifference : usableHeightSansKeyboard;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
