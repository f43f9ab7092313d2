/*
 * Builds a page title bar entirely in code. The left holds a back button made from an icon-font
 * view, the centre stacks a title above a subtitle that starts hidden, and the right holds a
 * FrameLayout for a caller-supplied button. Taps on each of the three areas go to the
 * OnTitleClickListener when one is set. With no listener, only the left button acts: it calls the
 * Activity's onBackPressed when leftButtonBack is on and the context is an Activity. Sizes are
 * given in dp and converted by dp(), which truncates to whole pixels.
 */
package ctrip.android.basebusiness.ui.text;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.iconfont.IconFontView;

/**
 * Title bar of a page: a back (logo) button on the left, the title with an optional subtitle in
 * the middle, and an optional button on the right. Taps reach the OnTitleClickListener.
 */
public class CtripTitleView extends RelativeLayout {

    public interface OnTitleClickListener {
        void onLogoClick(View view);

        void onButtonClick(View view);

        void onTitleClick(View view);
    }

    /** Listener whose callbacks do nothing unless overridden. */
    public static class SimpleTitleClickListener implements OnTitleClickListener {
        @Override
        public void onLogoClick(View view) {
        }

        @Override
        public void onButtonClick(View view) {
        }

        @Override
        public void onTitleClick(View view) {
        }
    }

    private IconFontView logoView;
    private TextView titleView;
    private TextView subTitleView;
    private FrameLayout buttonContainer;
    /**
     * When null, title and button taps do nothing, and a left tap falls back to going back.
     */
    private OnTitleClickListener onTitleClickListener;
    /**
     * Decides whether the right-hand area stays visible while it holds no view. Both
     * setTitleBtnView and setTitleBtnVisibleIfNull read it.
     */
    private boolean titleBtnVisibleIfNull = true;
    private boolean leftButtonBack = true;

    public CtripTitleView(Context context) {
        super(context);
        init(context);
    }

    public CtripTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CtripTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.WHITE);
        // The 48dp minimum matches the 48dp square back button, so the bar is never shorter than
        // that button.
        setMinimumHeight(dp(48));

        logoView = new IconFontView(context);
        logoView.setText("<");
        logoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        logoView.setTextColor(Color.parseColor("#333333"));
        logoView.setGravity(Gravity.CENTER);
        logoView.setContentDescription("back");
        LayoutParams logoParams = new LayoutParams(dp(48), dp(48));
        logoParams.addRule(ALIGN_PARENT_LEFT);
        logoParams.addRule(CENTER_VERTICAL);
        addView(logoView, logoParams);

        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titles.addView(titleView);
        subTitleView = new TextView(context);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subTitleView.setTextColor(Color.parseColor("#666666"));
        subTitleView.setVisibility(GONE);
        titles.addView(subTitleView);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // CENTER_IN_PARENT centres the title on the full width of the bar, whatever the widths of
        // the side buttons.
        addView(titles, titleParams);

        buttonContainer = new FrameLayout(context);
        // Full height, so a tap anywhere in the right-hand strip reaches the container's listener.
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        buttonParams.addRule(CENTER_VERTICAL);
        addView(buttonContainer, buttonParams);

        logoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleClickListener != null) {
                    // A set listener takes the tap instead of the back fallback, so that listener
                    // must handle going back itself.
                    onTitleClickListener.onLogoClick(v);
                } else if (leftButtonBack && getContext() instanceof android.app.Activity) {
                    ((android.app.Activity) getContext()).onBackPressed();
                }
            }
        });
        titles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleClickListener != null) {
                    onTitleClickListener.onTitleClick(v);
                }
            }
        });
        buttonContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleClickListener != null) {
                    onTitleClickListener.onButtonClick(v);
                }
            }
        });
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.onTitleClickListener = listener;
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public CharSequence getTitleText() {
        return titleView.getText();
    }

    /** Shows the subtitle below the title; empty text hides it. */
    public void setSubTitleText(CharSequence subTitle) {
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }

    /** Puts the view in the right-hand button place, sized in dp; null empties it. */
    public void setTitleBtnView(View view, float widthDp, float heightDp) {
        buttonContainer.removeAllViews();
        if (view != null) {
            // Centred vertically with a 12dp right margin. For example, at density 2.0 a 24x24dp
            // view becomes 48x48 px with a 24 px margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(widthDp), dp(heightDp), Gravity.CENTER_VERTICAL);
            params.rightMargin = dp(12);
            buttonContainer.addView(view, params);
            // Made unclickable so taps pass through to buttonContainer, whose listener sends
            // onButtonClick. A clickable child would take the tap itself.
            view.setClickable(false);
        }
        // With a view, the container always shows. With null, it shows empty only when
        // titleBtnVisibleIfNull is on.
        buttonContainer.setVisibility(view != null || titleBtnVisibleIfNull ? VISIBLE : GONE);
    }

    public void setTitleButtonEnable(boolean enable) {
        buttonContainer.setEnabled(enable);
        // Turns off both the enabled state and taps on the container. The child view's own enabled
        // state is left unchanged.
        buttonContainer.setClickable(enable);
    }

    /** Whether the right-hand button place stays (empty) when it holds no view. */
    public void setTitleBtnVisibleIfNull(boolean visible) {
        titleBtnVisibleIfNull = visible;
        // Only an empty container changes now. A container that holds a view stays visible, and
        // the flag takes effect at the next setTitleBtnView(null).
        if (buttonContainer.getChildCount() == 0) {
            buttonContainer.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** Whether the left button goes back when no listener takes the tap. */
    public void setLeftButtonBack(boolean back) {
        leftButtonBack = back;
    }

    /** Text in place of the back glyph on the left button. */
    public void setTitleLeftButtonText(String text) {
        logoView.setText(text);
    }

    /** An image in place of the back glyph on the left button. */
    public void setBtnLeftDrawable(android.graphics.drawable.Drawable drawable) {
        // The text is cleared so only the drawable shows. A later setTitleLeftButtonText puts text
        // beside the drawable, which stays.
        logoView.setText("");
        logoView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setLeftButtonIconfontColor(int color) {
        logoView.setTextColor(color);
    }

    private int dp(float dp) {
        // The cast truncates toward zero: 12dp at density 1.5 is 18 px, and 0.5dp at density 3.0
        // is 1.5, which becomes 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
