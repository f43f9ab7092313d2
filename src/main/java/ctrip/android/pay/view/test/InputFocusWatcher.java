package ctrip.android.pay.view.test;

import android.view.View;

import ctrip.android.pay.R;

/**
 * Watches the console's order summary fields: one summary type goes with an order (flight 0,
 * hotel 1, car 2), so focusing a field of one type clears the fields of the other two.
 */
public class InputFocusWatcher implements View.OnFocusChangeListener {
    private final SettingCtripPayTestFragment fragment;

    public InputFocusWatcher(SettingCtripPayTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int type = summaryType(v.getId());
        if (!hasFocus || type < 0) {
            return;
        }
        for (int other = 0; other < 3; other++) {
            if (other != type) {
                fragment.clearOrderSummary(other);
            }
        }
    }

    private static int summaryType(int id) {
        if (id == R.id.et_order_title || id == R.id.et_order_tag || id == R.id.et_order_sub_title) {
            return 0;
        }
        if (id == R.id.et_checkin_date || id == R.id.et_checkout_date || id == R.id.et_night_count || id == R.id.et_room_count) {
            return 1;
        }
        if (id == R.id.et_pay_car_use_duration || id == R.id.et_pay_car_take_time || id == R.id.et_pay_car_return_time
                || id == R.id.et_pay_car_model || id == R.id.et_pay_car_take_address || id == R.id.et_pay_car_return_address) {
            return 2;
        }
        return -1;
    }
}
