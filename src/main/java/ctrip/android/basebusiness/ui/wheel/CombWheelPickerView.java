/*
 * Builds a cancel/confirm bar over a row of NumberPickers, one per column parsed from a JSON
 * object of string arrays. setWheelDataJSON only fills columns and values; updatePickerView must
 * be called afterwards to rebuild the wheels. getSelectedData pairs columns with wheels by
 * position. Confirm reads the wheels at click time and passes a column-to-value map to the
 * callback.
 */
package ctrip.android.basebusiness.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Several wheels side by side, one per column of rawData ({column: [values]}). sortData
 * ({column: position}) orders the columns; without it they keep rawData's order. Confirm hands
 * the value picked in each column to the callback, cancel tells it so.
 */
public class CombWheelPickerView extends LinearLayout {

    /**
     * Column names in display order; position i matches the i-th child of wheels.
     */
    private final List<String> columns = new ArrayList<>();
    private final Map<String, String[]> values = new LinkedHashMap<>();
    /**
     * Holds only the NumberPickers, so its child indexes line up with columns.
     */
    private final LinearLayout wheels;
    private OnWheelPickerCallback callback;

    public CombWheelPickerView(Context context) {
        this(context, null);
    }

    public CombWheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("取消");
        Button confirm = new Button(context);
        confirm.setText("确定");
        bar.addView(cancel);
        bar.addView(confirm);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        wheels = new LinearLayout(context);
        addView(wheels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Both click handlers read callback at click time, so it can be set after construction.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onWheelPickerCancel();
                }
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onWheelPickerSuccess(getSelectedData());
                }
            }
        });
    }

    public void setWheelDataJSON(JSONObject rawData, final JSONObject sortData) {
        // Both are cleared first, so a null rawData leaves no columns and the next
        // updatePickerView shows no wheels.
        columns.clear();
        values.clear();
        if (rawData == null) {
            return;
        }
        Iterator<String> keys = rawData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray array = rawData.optJSONArray(key);
            // A missing key or a non-array value gives an empty column; optString turns numbers
            // and other values into text.
            String[] items = new String[array == null ? 0 : array.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = array.optString(i);
            }
            columns.add(key);
            values.put(key, items);
        }
        if (sortData != null) {
            // Collections.sort is stable, so columns with equal positions keep the order in which
            // they were read.
            Collections.sort(columns, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return sortData.optInt(a, Integer.MAX_VALUE) - sortData.optInt(b, Integer.MAX_VALUE);
                }
            });
        }
    }

    public void setOnWheelPickerCallback(OnWheelPickerCallback callback) {
        this.callback = callback;
    }

    /** Builds one wheel per column from the data set last. */
    public void updatePickerView() {
        // Old wheels are dropped each time, so every rebuild starts each column on its first item.
        wheels.removeAllViews();
        for (String column : columns) {
            NumberPicker picker = new NumberPicker(getContext());
            String[] items = values.get(column);
            // An empty column keeps the NumberPicker's default range and gets no labels;
            // getSelectedData then reports an empty string for it.
            if (items.length > 0) {
                picker.setMinValue(0);
                // The range is set before the labels, so the labels array covers every value from
                // 0 to length - 1.
                picker.setMaxValue(items.length - 1);
                picker.setDisplayedValues(items);
            }
            picker.setWrapSelectorWheel(false);
            // Zero width with weight 1 splits the row's width equally between the columns.
            wheels.addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** The value showing in each column, by column name. */
    public Map<String, String> getSelectedData() {
        Map<String, String> result = new LinkedHashMap<>();
        // Stops at the shorter of columns and wheels, so data set without a rebuild cannot index
        // past the wheels.
        for (int i = 0; i < columns.size() && i < wheels.getChildCount(); i++) {
            String[] items = values.get(columns.get(i));
            int index = ((NumberPicker) wheels.getChildAt(i)).getValue();
            // Guards the empty column, where index 0 has no item.
            result.put(columns.get(i), items.length > index ? items[index] : "");
        }
        return result;
    }
}
