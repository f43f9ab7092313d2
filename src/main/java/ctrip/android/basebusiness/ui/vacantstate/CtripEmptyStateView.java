/*
 * Builds, in code, a vertically centred column holding a grey message and a retry button that
 * starts hidden. setupCtripEmptyStateView stores the kind of empty state, defaulting to NO_RESULT,
 * and getType returns it. The button appears only after setRetryButtonText receives both text and
 * a listener.
 */
package ctrip.android.basebusiness.ui.vacantstate;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The view a page shows when it has nothing to show: a message and, for errors, a retry button. */
public class CtripEmptyStateView extends LinearLayout {

    public interface OnEmptyStateViewClickListener {
        void onClick();
    }

    private final TextView mainText;
    private final Button retryButton;
    /**
     * Starts as NO_RESULT and never becomes null, because setupCtripEmptyStateView maps null to
     * NO_RESULT.
     */
    private EmptyStateViewType type = EmptyStateViewType.NO_RESULT;
    private String businessType = "";

    public CtripEmptyStateView(Context context) {
        this(context, null);
    }

    public CtripEmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mainText = new TextView(context);
        mainText.setTextColor(Color.parseColor("#999999"));
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mainText.setGravity(Gravity.CENTER);
        addView(mainText);
        retryButton = new Button(context);
        retryButton.setVisibility(GONE);
        addView(retryButton);
    }

    public void setupCtripEmptyStateView(EmptyStateViewType type, String businessType) {
        this.type = type == null ? EmptyStateViewType.NO_RESULT : type;
        this.businessType = businessType == null ? "" : businessType;
    }

    public EmptyStateViewType getType() {
        return type;
    }

    public void setMainText(String text) {
        mainText.setText(text);
    }

    /** Shows the retry button with the text; empty text or no listener hides it. */
    public void setRetryButtonText(String text, final OnEmptyStateViewClickListener listener) {
        // Hiding also removes the earlier click listener, so a call with empty text fully undoes
        // any previous setup.
        if (TextUtils.isEmpty(text) || listener == null) {
            retryButton.setVisibility(GONE);
            retryButton.setOnClickListener(null);
            return;
        }
        retryButton.setText(text);
        retryButton.setVisibility(VISIBLE);
        // Each call sets a new click listener that forwards to the given listener, replacing any
        // set before.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }
}
