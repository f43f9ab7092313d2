/*
 * Builds its rows once in onCreate from the items added before the dialog is first shown, so items
 * added after that do not appear. A tap on an item dismisses the dialog and reports the item's
 * index and text. The cancel row, like the back key, cancels the dialog and reports onCancel.
 */
package ctrip.android.basebusiness.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A menu that slides up from the bottom: one row per item and a cancel row. */
public class ActionSheet extends Dialog {

    public interface MenuListener {
        void onItemSelected(int index, String content);

        /**
         * Empty by default, so callers need to implement only onItemSelected.
         */
        default void onCancel() {
        }
    }

    private final List<String> items = new ArrayList<>();
    private MenuListener menuListener;

    public ActionSheet(Activity activity) {
        super(activity);
    }

    public ActionSheet addMenuItem(String item) {
        items.add(item);
        return this;
    }

    public void setMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, since a window feature cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.parseColor("#F2F2F2"));
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            list.addView(row(items.get(i), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss, not cancel, so onCancel is not called after an item is chosen.
                    dismiss();
                    if (menuListener != null) {
                        menuListener.onItemSelected(index, items.get(index));
                    }
                }
            }));
        }
        // Its click calls cancel, which runs the cancel listener set below.
        View cancel = row("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = dp(8);
        list.addView(cancel);
        setContentView(list);
        setOnCancelListener(dialog -> {
            if (menuListener != null) {
                menuListener.onCancel();
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width along the bottom of the screen, as tall as the rows need.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View row(String text, View.OnClickListener listener) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.parseColor("#333333"));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setBackgroundColor(Color.WHITE);
        row.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        // The one-pixel gap lets the list's grey background show between rows as a divider.
        params.bottomMargin = 1;
        row.setLayoutParams(params);
        return row;
    }

    /**
     * Converts dp to pixels with the display density, e.g. 50 dp at density 3 is 150 px; the cast
     * drops any fraction.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }
}
