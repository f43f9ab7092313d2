/*
 * Draws a round-capped ring stroke inside its bounds. It is either a fixed arc for a progress of
 * 0..100, or a 270-degree arc that turns once a second. While spinning, each draw posts an
 * invalidate of the host view, so start() only needs to trigger the first frame and stop() ends
 * the loop after the next draw. Changing the progress and starting both redraw through the view,
 * not through the drawable's own callback.
 */
package ctrip.android.basecupui.button;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/** The spinning arc a button shows while it is loading; it redraws its view while running. */
public class CircularAnimatedDrawable extends Drawable implements Animatable {

    /**
     * Length of one full turn of the spinner, in milliseconds.
     */
    private static final long TURN_MILLIS = 1000;

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean running;
    private long startTime;
    /**
     * Any negative value selects the spinner; 0 or more selects the fixed arc.
     */
    private int progress = -1;

    public CircularAnimatedDrawable(View view, float borderWidth, int color) {
        this.view = view;
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is a quarter of the border width and never below 1 px. A border of 8 gives 2
        // px, and a border of 2 gives 1 px.
        paint.setStrokeWidth(Math.max(1f, borderWidth / 4f));
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** 0..100 draws that share of the circle; -1 spins. */
    public void setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            view.invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole stroke inside the bounds instead of
        // clipping it at the edges.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(getBounds().left + inset, getBounds().top + inset, getBounds().right - inset, getBounds().bottom - inset);
        if (progress >= 0) {
            // The arc starts at the top (-90 degrees) and runs clockwise; values above 100 draw a
            // full circle. A progress of 25 sweeps 90 degrees.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, 100) / 100f, false, paint);
            return;
        }
        // The start angle comes from the time since start() within the current turn. After 1250
        // ms, 250 ms into the turn gives 90 degrees.
        float angle = ((SystemClock.uptimeMillis() - startTime) % TURN_MILLIS) * 360f / TURN_MILLIS;
        canvas.drawArc(oval, angle, 270, false, paint);
        if (running) {
            // Requests the next frame only while running. After stop(), the spinner stays drawn
            // but frozen at its last angle.
            view.postInvalidateOnAnimation();
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            view.invalidate();
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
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
