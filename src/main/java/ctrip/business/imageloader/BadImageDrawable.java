/*
 * Drawable that paints a red frame around its bounds, a filled red band 32 px high along the top,
 * and white text giving the view size, image size and ratio. The text is built once in the
 * constructor, and draw only paints it.
 */
package ctrip.business.imageloader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** Debug overlay on an image whose size does not fit its view: a red frame and the sizes. */
public class BadImageDrawable extends Drawable {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    public BadImageDrawable(int viewWidth, int viewHeight, int imageWidth, int imageHeight, float ratio) {
        text = "view " + viewWidth + "x" + viewHeight + " img " + imageWidth + "x" + imageHeight
                + " r " + String.format(java.util.Locale.US, "%.1f", ratio);
        paint.setTextSize(24);
    }

    @Override
    public void draw(Canvas canvas) {
        // setColor also replaces the paint's alpha, so the stored alpha is applied again. The red
        // scales as 200*alpha/255, so 255 gives 200 and 128 gives 100. The text then gets the full
        // alpha.
        paint.setColor(Color.argb(200 * alpha / 255, 220, 0, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        canvas.drawRect(getBounds(), paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(getBounds().left, getBounds().top, getBounds().right, getBounds().top + 32, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawText(text, getBounds().left + 6, getBounds().top + 24, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
