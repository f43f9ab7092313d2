/*
 * Measures a view at its layout size, lays it out at the origin, and draws it into a new ARGB_8888
 * bitmap wrapped in a BitmapDrawable.
 */
package ctrip.android.basecupui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/** Draws views into bitmaps. */
public class BitmapUtil {

    /** the view measured at its own layout size and drawn into a bitmap; null when it has no size */
    public static BitmapDrawable fromView(View view) {
        if (view == null) return null;
        int w = view.getLayoutParams() != null && view.getLayoutParams().width > 0 ? view.getLayoutParams().width : 0;
        int h = view.getLayoutParams() != null && view.getLayoutParams().height > 0 ? view.getLayoutParams().height : 0;
        // A width or height that is not a positive pixel size, such as MATCH_PARENT or
        // WRAP_CONTENT, is measured UNSPECIFIED, so the view takes the size its content asks for.
        view.measure(w > 0 ? View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY) : View.MeasureSpec.UNSPECIFIED,
                h > 0 ? View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY) : View.MeasureSpec.UNSPECIFIED);
        // The layout places the children so that draw puts them where they belong; without it, an
        // unattached view draws with zero bounds.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(view.getResources(), bitmap);
    }
}
