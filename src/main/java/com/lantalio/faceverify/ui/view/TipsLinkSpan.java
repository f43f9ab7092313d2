/*
 * Provides a clickable span for TipsView text that draws in the library's blue color with no
 * underline. It forwards clicks to the given listener and ignores them when the listener is null.
 * The color is read from the view's context each time the span is drawn.
 */
package com.lantalio.faceverify.ui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lantalio.faceverify.R;

class TipsLinkSpan extends ClickableSpan {
    final TipsView tipsView;
    final View.OnClickListener clickListener;

    TipsLinkSpan(TipsView tipsView, View.OnClickListener clickListener) {
        this.tipsView = tipsView;
        this.clickListener = clickListener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(tipsView.getContext(), R.color.facelib_text_color_blue));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }
}
