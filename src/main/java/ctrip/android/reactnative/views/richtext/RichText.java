/*
 * Builds the styled text for one HTML update: from wraps the update, the chained setters choose
 * placeholders, tap listeners and tag repair, and into does the work. It parses the HTML with an
 * image getter that sizes placeholder drawables, swaps every link span for a coloured clickable
 * span, and puts a clickable span over each image. It then applies font size, colour and line
 * limit to the view before setting the text.
 */
package ctrip.android.reactnative.views.richtext;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ctrip.android.reactnative.views.htmltext.WrapContentShadowNode;

/**
 * Shows HTML in a text view: the font size and colour of the update, links in their colour that
 * report taps, and images as placeholders of the given size that report taps.
 */
public class RichText {
    private final WrapContentShadowNode.HtmlTextUpdate mUpdate;
    private boolean mAutoFix = true;
    private OnImageClickListener mImageClickListener;
    private OnURLClickListener mUrlClickListener;
    private Drawable mErrorDrawable;
    private Drawable mPlaceHolder;

    /**
     * Instances come only from from(), so every setter chain starts on a fresh object.
     */
    private RichText(WrapContentShadowNode.HtmlTextUpdate update) {
        mUpdate = update;
    }

    public static RichText from(WrapContentShadowNode.HtmlTextUpdate update) {
        return new RichText(update);
    }

    /** Whether unclosed img tags are closed before parsing. */
    public RichText autoFix(boolean autoFix) {
        mAutoFix = autoFix;
        return this;
    }

    public RichText imageClick(OnImageClickListener listener) {
        mImageClickListener = listener;
        return this;
    }

    public RichText urlClick(OnURLClickListener listener) {
        mUrlClickListener = listener;
        return this;
    }

    public RichText error(Drawable drawable) {
        mErrorDrawable = drawable;
        return this;
    }

    public RichText placeHolder(Drawable drawable) {
        mPlaceHolder = drawable;
        return this;
    }

    /**
     * Returns null for empty or unparseable colours, so callers fall back instead of throwing.
     */
    private static Integer parseColor(String color) {
        try {
            return TextUtils.isEmpty(color) ? null : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Shows the text; clicks are only handled on the mounted view (fromAndroidRender). */
    public void into(final TextView textView, boolean fromAndroidRender, int maxLines) {
        String html = mUpdate == null || mUpdate.html == null ? "" : mUpdate.html;
        if (mAutoFix) {
            // For example, <img src="a.png"> becomes <img src="a.png"/>. A tag already ending in
            // "/>" does not match, because the character before '>' must not be '/'.
            html = html.replaceAll("(<img[^>]*[^/])>", "$1/>");
        }
        // Converts the update's dp image sizes to pixels; for example, imageWidth 100 at density
        // 2.0 gives 200 px.
        final float density = textView.getResources().getDisplayMetrics().density;
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The source is never read, so each image shows the placeholder, or the error
                // drawable when no placeholder is set. A new instance per image lets each one keep
                // its own bounds.
                Drawable drawable = mPlaceHolder != null ? mPlaceHolder.getConstantState().newDrawable().mutate() : null;
                if (drawable == null && mErrorDrawable != null) {
                    drawable = mErrorDrawable.getConstantState().newDrawable().mutate();
                }
                if (drawable != null) {
                    // A non-positive size falls back to the intrinsic size, which can be -1 for
                    // drawables without one; Math.max then clamps it to 0.
                    int width = mUpdate.imageWidth > 0 ? (int) (mUpdate.imageWidth * density) : drawable.getIntrinsicWidth();
                    int height = mUpdate.imageHeight > 0 ? (int) (mUpdate.imageHeight * density) : drawable.getIntrinsicHeight();
                    drawable.setBounds(0, 0, Math.max(width, 0), Math.max(height, 0));
                }
                return drawable;
            }
        };
        // Copied into a builder so that link spans can be removed and replaced.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        for (final URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = urlSpan.getURL();
            // A colour set for the exact url wins over hrefFontColor. When both are missing or
            // invalid, color stays null and the link keeps the paint's default link colour.
            Integer linkColor = parseColor(mUpdate.hrefFontColors != null ? mUpdate.hrefFontColors.get(url) : null);
            if (linkColor == null) {
                linkColor = parseColor(mUpdate.hrefFontColor);
            }
            final Integer color = linkColor;
            int start = text.getSpanStart(urlSpan);
            int end = text.getSpanEnd(urlSpan);
            // Removing the URLSpan drops its own click handling, so only the listener below sees
            // the tap, over the same start and end.
            text.removeSpan(urlSpan);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mUrlClickListener != null) {
                        // The boolean returned by the listener is not used here.
                        mUrlClickListener.urlClicked(url);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    if (color != null) {
                        ds.setColor(color);
                    }
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // All urls are collected first, so every image click reports the full list together with
        // its index in the array getSpans returned.
        ImageSpan[] imageSpans = text.getSpans(0, text.length(), ImageSpan.class);
        final List<String> imageUrls = new ArrayList<>();
        for (ImageSpan imageSpan : imageSpans) {
            imageUrls.add(imageSpan.getSource());
        }
        for (int i = 0; i < imageSpans.length; i++) {
            final int position = i;
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mImageClickListener != null) {
                        mImageClickListener.imageClicked(imageUrls, position);
                    }
                }
            }, text.getSpanStart(imageSpans[i]), text.getSpanEnd(imageSpans[i]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // fontSize is in dp; zero or less keeps the view's current size.
        if (mUpdate.fontSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mUpdate.fontSize);
        }
        Integer fontColor = parseColor(mUpdate.fontColor);
        if (fontColor != null) {
            textView.setTextColor(fontColor);
        }
        // Zero or less leaves the view's line limit and ellipsizing untouched.
        if (maxLines > 0) {
            textView.setMaxLines(maxLines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // Clickable spans receive taps only through a movement method like this one, so without it
        // links and images do not respond to taps.
        if (fromAndroidRender) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(text);
    }
}
