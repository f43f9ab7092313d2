/*
 * Draws a square outline centred on a tapped point and recolours it while one focus attempt runs.
 * startFocus stores the point and paints it white. onFocusSuccess or onFocusFailed recolours the
 * same square and posts the shared hide runnable 800 ms later. That runnable nulls the point, so
 * onDraw then draws nothing.
 */
package ctrip.business.pic.album.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus frame of the filter camera: a square drawn where the user tapped, white while
 * focusing, green when focus succeeded, red when it failed, hidden a moment later.
 */
public class CameraFocusImageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point focusPoint;
    private final Runnable hide = () -> {
        focusPoint = null;
        invalidate();
    };

    public CameraFocusImageView(Context context) {
        this(context, null);
    }

    public CameraFocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void startFocus(Point point) {
        // Cancels any hide still pending from the last attempt, so a new tap within 800 ms is not
        // wiped out by the old timer.
        removeCallbacks(hide);
        focusPoint = point;
        paint.setColor(Color.WHITE);
        invalidate();
    }

    public void onFocusSuccess() {
        endFocus(Color.GREEN);
    }

    public void onFocusFailed() {
        endFocus(Color.RED);
    }

    private void endFocus(int color) {
        paint.setColor(color);
        invalidate();
        postDelayed(hide, 800);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusPoint != null) {
            // Half the side is 36dp, so at a density of 2.0 the square spans 144 px.
            float half = 36 * getResources().getDisplayMetrics().density;
            canvas.drawRect(focusPoint.x - half, focusPoint.y - half, focusPoint.x + half, focusPoint.y + half, paint);
        }
    }
}
