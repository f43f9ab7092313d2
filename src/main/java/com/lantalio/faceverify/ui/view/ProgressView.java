/*
 * Compound loading indicator that inflates a layout holding a spinner, an icon and a message text.
 * showProgress makes the view visible, hides the icon and shows the given message. Every
 * constructor chains to the three-argument one, which calls initView, so the child references are
 * set before showProgress can run.
 */
package com.lantalio.faceverify.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantalio.faceverify.R;

public class ProgressView extends LinearLayout {
    private ProgressBar progressBar;
    private IconFontView toastIcon;
    private TextView messageText;

    public ProgressView(Context context) {
        // Delegates down the chain so that initView runs once, in the three-argument constructor.
        this(context, null);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        View root = LayoutInflater.from(context).inflate(R.layout.facelib_progress_layout, this);
        this.progressBar = (ProgressBar) root.findViewById(R.id.facelib_verify_progress);
        // SRC_ATOP tints the spinner white while keeping its own shape and transparency.
        this.progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.facelib_common_color_white), PorterDuff.Mode.SRC_ATOP);
        this.toastIcon = (IconFontView) root.findViewById(R.id.facelib_toast_icon);
        this.messageText = (TextView) root.findViewById(R.id.facelib_progress_msg);
    }

    public void showProgress(String message) {
        // If the layout lacks any of the three children, the call does nothing and the view stays
        // hidden or shown as before.
        if (this.progressBar == null || this.toastIcon == null || this.messageText == null) {
            return;
        }
        // Shows this container as well as the spinner, so showProgress also works after the whole
        // view was hidden.
        setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.toastIcon.setVisibility(View.GONE);
        this.messageText.setText(message);
    }

    public ProgressView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ProgressView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }
}
