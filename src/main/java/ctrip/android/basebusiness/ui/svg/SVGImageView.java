/*
 * Loads an SVG from a raw resource, renders it once to a Picture and shows it as a
 * PictureDrawable, optionally tinted with a single colour. A colour set with setSvgPaintColor is
 * kept and applied again after each new source. Until a colour is set, the SVG's own colours show.
 */
package ctrip.android.basebusiness.ui.svg;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/** Shows an SVG from a raw resource, painted in one colour. */
public class SVGImageView extends AppCompatImageView {

    private int svgPaintColor;
    /**
     * Stays false until setSvgPaintColor is called; before then no filter is applied and
     * getSvgPaintColor returns 0.
     */
    private boolean hasPaintColor;

    public SVGImageView(Context context) {
        super(context);
    }

    public SVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the SVG in the raw resource; an unreadable file leaves the view empty. */
    public void setSvgSrc(int rawResId, Context context) {
        Context ctx = context != null ? context : getContext();
        try {
            SVG svg = SVG.getFromResource(ctx.getResources(), rawResId);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setImageDrawable(new PictureDrawable(svg.renderToPicture()));
        } catch (SVGParseException | RuntimeException e) {
            setImageDrawable(null);
        }
        applyPaintColor();
    }

    /** The colour the shape is painted in. */
    public void setSvgPaintColor(int color) {
        svgPaintColor = color;
        hasPaintColor = true;
        applyPaintColor();
    }

    public int getSvgPaintColor() {
        return svgPaintColor;
    }

    private void applyPaintColor() {
        if (hasPaintColor) {
            // SRC_IN keeps the shape's alpha and replaces its colours with the single colour, so
            // every opaque part turns that colour.
            setColorFilter(svgPaintColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
