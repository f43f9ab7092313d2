/*
 * Builds a horizontal row in code from a TextView label and a CtripSimpleSwitch. Pass-through
 * methods expose the switch's checked state, colour and change listener.
 */
package ctrip.android.basebusiness.ui.switchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A settings row: a label on the left and an on/off switch on the right. */
public class CtripSettingSwitchBar extends LinearLayout {

    private final TextView label;
    private final CtripSimpleSwitch switchView;

    public CtripSettingSwitchBar(Context context) {
        this(context, null);
    }

    public CtripSettingSwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        label = new TextView(context);
        // Zero width with weight 1 makes the label take all the space the switch leaves, which
        // pushes the switch to the right edge.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new CtripSimpleSwitch(context);
        addView(switchView);
    }

    public void setLabelText(CharSequence text) {
        label.setText(text);
    }

    public boolean isSwitchChecked() {
        return switchView.isChecked();
    }

    public void setSwitchChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setSwitchColor(CtripSimpleSwitch.SwitchColor color) {
        switchView.setSwitchColor(color);
    }

    public void setOnCheckdChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Replaces any earlier listener. The listener also fires when setSwitchChecked changes the
        // state, not only when the user taps.
        switchView.setOnCheckedChangeListener(listener);
    }
}
