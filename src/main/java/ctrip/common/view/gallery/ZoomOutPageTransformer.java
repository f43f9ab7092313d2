/*
 * Scales and fades each page by its position: 0 is centred and ±1 is one page away.
 */
package ctrip.common.view.gallery;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages leaving the centre shrink and fade out a little.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one page away are hidden entirely.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        // Scale shrinks with distance but never below 0.85, which is reached at |position| 0.15
        // and beyond.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Alpha maps scale 0.85..1 onto 0.5..1. For example, position 0.1 gives scale 0.9 and
        // alpha 0.5 + 0.05/0.15 × 0.5 ≈ 0.67.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
