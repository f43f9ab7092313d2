/*
 * A plain FrameLayout with the two constructors used from code and from XML; it adds no behavior
 * of its own.
 */
package ctrip.business.share.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame around the sheet's horizontal channel row. */
public class CTShareRVScrollLayout extends FrameLayout {
    public CTShareRVScrollLayout(Context context) {
        super(context);
    }

    public CTShareRVScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
