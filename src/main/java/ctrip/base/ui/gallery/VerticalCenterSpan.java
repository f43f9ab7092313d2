/*
 * Draws a span's text at its own font size, moved so that the text's vertical middle sits at the
 * middle of the line.
 */
package ctrip.base.ui.gallery;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * Draws its text at the given size, centred vertically on the line.
 */
public class VerticalCenterSpan extends ReplacementSpan {
    private final float fontSizePx;

    public VerticalCenterSpan(float fontSizePx) {
        this.fontSizePx = fontSizePx;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is measured with the span's font size; fm is left untouched, so the line keeps
        // the height of the surrounding text.
        return (int) getPaint(paint).measureText(text.subSequence(start, end).toString());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        TextPaint p = getPaint(paint);
        Paint.FontMetricsInt fm = p.getFontMetricsInt();
        // The shift is the text centre (baseline plus half of ascent plus descent) minus the line
        // centre, in integer division. With y 40, ascent -20, descent 5, top 0 and bottom 50, the
        // shift is 32 - 25 = 7, so the text is drawn at baseline 33.
        canvas.drawText(text.subSequence(start, end).toString(), x, y - ((y + fm.descent + y + fm.ascent) / 2 - (bottom + top) / 2), p);
    }

    private TextPaint getPaint(Paint src) {
        TextPaint p = new TextPaint(src);
        p.setTextSize(fontSizePx);
        return p;
    }
}
