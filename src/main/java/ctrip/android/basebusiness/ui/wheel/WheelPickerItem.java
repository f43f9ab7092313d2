package ctrip.android.basebusiness.ui.wheel;

/** One row of a BaseWheelPickerView. */
public class WheelPickerItem {
    public String label;
}
