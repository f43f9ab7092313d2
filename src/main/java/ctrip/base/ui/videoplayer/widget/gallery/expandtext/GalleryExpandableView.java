/*
 * Shows a description text inside a scroll view and decides, on each bind, whether it starts
 * collapsed to three lines. setParam resets the scroll view to wrap its content at the top and
 * measures the text at the given width with a StaticLayout built from the text view's own paint.
 * It then sets the collapsed flag, which decides where a tap on the text goes. expandText, called
 * with the allowed height, lifts the line limit and caps the scroll view's height. The listener
 * hears the shadow state from both: false on bind, true on expand.
 */
package ctrip.base.ui.videoplayer.widget.gallery.expandtext;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;

/**
 * The gallery's item description. In the EXPANDABLE style a long text shows three lines; a tap asks
 * the listener to expand it, and the listener gives the height it may take (it then scrolls). A tap
 * on a short or expanded text is a click on this view.
 */
public class GalleryExpandableView extends FrameLayout {
    /**
     * Both the line limit while collapsed and the threshold: a text must lay out to more than this
     * many lines to start collapsed.
     */
    private static final int COLLAPSED_LINES = 3;

    public interface OnExpandViewListener {
        void onClickExpand();

        void onShadowShowingChange(boolean showShadow);
    }

    private final ScrollView scrollView;
    private final TextView textView;
    private OnExpandViewListener onExpandViewListener;
    /**
     * True only from a bind that found more than three lines in EXPANDABLE style until the next
     * expandText or bind; it routes the text tap.
     */
    private boolean collapsed;

    public GalleryExpandableView(Context context) {
        this(context, null);
    }

    public GalleryExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new ScrollView(context);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        scrollView.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a collapsed text cannot expand, so the tap falls through to
                // this view's own click instead.
                if (collapsed && onExpandViewListener != null) {
                    onExpandViewListener.onClickExpand();
                } else {
                    performClick();
                }
            }
        });
    }

    public void setOnExpandViewListener(OnExpandViewListener listener) {
        onExpandViewListener = listener;
    }

    public void setParam(CTVideoPlayerModel.DescribeStyleEnum style, String describe, int width) {
        textView.setText(describe);
        // A previous expandText may have fixed the height to a pixel cap; resetting it here stops
        // a reused view from keeping that height.
        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        scrollView.setLayoutParams(lp);
        // Back to the top, so a text scrolled while expanded does not show part-way down after a
        // rebind.
        scrollView.scrollTo(0, 0);
        // A null text or a width of 0 or less gives a line count of 0, so such a text never
        // collapses. Example: a five-line text in EXPANDABLE style collapses; one of exactly three
        // lines does not.
        collapsed = style == CTVideoPlayerModel.DescribeStyleEnum.EXPANDABLE && lineCount(describe, width) > COLLAPSED_LINES;
        textView.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        if (onExpandViewListener != null) {
            onExpandViewListener.onShadowShowingChange(false);
        }
    }

    /** Shows the whole text, at most maxHeight pixels high (scrolling beyond). */
    public void expandText(int maxHeight) {
        collapsed = false;
        textView.setMaxLines(Integer.MAX_VALUE);
        // Before layout the text view's width may still be 0, so this view's width is tried next;
        // if both are 0 the height falls back to maxHeight.
        int width = textView.getWidth() > 0 ? textView.getWidth() : getWidth();
        int textHeight = width > 0 ? layout(textView.getText(), width).getHeight() : maxHeight;
        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
        // Example: a text 600 px high with maxHeight 400 gets 400 and scrolls the rest; a 200 px
        // text gets 200; a negative maxHeight is clamped to 0.
        lp.height = Math.max(0, Math.min(textHeight, maxHeight));
        scrollView.setLayoutParams(lp);
        if (onExpandViewListener != null) {
            onExpandViewListener.onShadowShowingChange(true);
        }
    }

    private int lineCount(CharSequence text, int width) {
        if (text == null || width <= 0) {
            return 0;
        }
        return layout(text, width).getLineCount();
    }

    /**
     * Uses the text view's paint so that line counts and heights match what the text view draws at
     * that width.
     */
    private StaticLayout layout(CharSequence text, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), textView.getPaint(), width).setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
    }
}
