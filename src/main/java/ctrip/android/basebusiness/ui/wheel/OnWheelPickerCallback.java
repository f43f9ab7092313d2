package ctrip.android.basebusiness.ui.wheel;

import java.util.Map;

/** Result of a CombWheelPickerView: the value picked in each column, or a cancel. */
public interface OnWheelPickerCallback {
    void onWheelPickerSuccess(Map<String, String> rawData);

    void onWheelPickerCancel();
}
