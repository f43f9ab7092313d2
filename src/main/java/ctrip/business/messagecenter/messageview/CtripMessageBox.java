/*
 * Builds a frame layout holding one centred ImageView whose drawable is a dark grey rounded
 * rectangle drawn in code; setIconColor recolours it.
 */
package ctrip.business.messagecenter.messageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** The message-box button of a title bar: an envelope-like icon tinted in the bar's icon colour. */
public class CtripMessageBox extends FrameLayout {
    private final ImageView icon;

    public CtripMessageBox(Context context) {
        this(context, null);
    }

    public CtripMessageBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The corner radius is 4 dp, which is 12 px on a density-3 screen.
        shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        shape.setColor(Color.DKGRAY);
        int size = (int) (22 * getResources().getDisplayMetrics().density);
        // The shape is 22 dp wide and three quarters as tall: at density 2 that is 44 by 33 px,
        // with the casts truncating any fraction.
        shape.setSize(size, (int) (size * 0.75f));
        icon.setImageDrawable(shape);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setIconColor(int color) {
        // SRC_IN keeps the shape's alpha but replaces its colour entirely, so the grey base no
        // longer shows once a colour is set.
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
