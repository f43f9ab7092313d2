/*
 * A SwitchCompat whose track is tinted with one of three fixed colours when checked and grey when
 * not, with a white thumb in both states. New instances start blue.
 */
package ctrip.android.basebusiness.ui.switchview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/** An on/off switch in one of the app's colours. */
public class CtripSimpleSwitch extends SwitchCompat {

    public enum SwitchColor {
        Blue(Color.parseColor("#0086F6")),
        Orange(Color.parseColor("#FF7700")),
        Green(Color.parseColor("#00B87A"));

        final int color;

        SwitchColor(int color) {
            this.color = color;
        }
    }

    public CtripSimpleSwitch(Context context) {
        this(context, null);
    }

    public CtripSimpleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSwitchColor(SwitchColor.Blue);
    }

    /** The track colour when on; off stays grey. */
    public void setSwitchColor(SwitchColor switchColor) {
        int on = (switchColor == null ? SwitchColor.Blue : switchColor).color;
        // Order matters here. ColorStateList takes the first matching state set, and the empty set
        // matches any state, so it must come last. A checked switch gets the chosen colour; any
        // other state gets grey.
        int[][] states = {{android.R.attr.state_checked}, {}};
        setTrackTintList(new ColorStateList(states, new int[]{on, Color.parseColor("#CCCCCC")}));
        setThumbTintList(new ColorStateList(states, new int[]{Color.WHITE, Color.WHITE}));
    }
}
