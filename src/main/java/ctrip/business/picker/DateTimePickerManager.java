/*
 * Exposes the native DateTimePicker view to React Native JavaScript under the name
 * "DatePickerAndroid". Each JavaScript prop is routed to a picker setter, and the date props
 * arrive as strings that RNUtils.parseLong turns into longs. After each batch of prop updates, a
 * picker that has not yet been shown gets a change listener and is then shown. The listener
 * forwards each chosen value to JavaScript as an onDateChange event through the UIManagerModule
 * event dispatcher. The event name is registered as a direct event in the exported constants.
 */
package ctrip.business.picker;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.android.reactnative.events.OnDateChangeEvent;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.foundation.util.StringUtil;

import java.util.Map;

import javax.annotation.Nonnull;

public class DateTimePickerManager extends SimpleViewManager<DateTimePicker> {

    @Override
    protected DateTimePicker createViewInstance(ThemedReactContext reactContext) {
        return new DateTimePicker(reactContext);
    }

    @ReactProp(name = "mode")
    public void setMode(DateTimePicker view, String mode) {
        // Only "date" and "time" choose a single-part picker; any other string falls back to
        // DATE_TIME.
        if (StringUtil.equals("date", mode)) {
            view.setType(DateTimePicker.Type.DATE);
        } else if (StringUtil.equals("time", mode)) {
            view.setType(DateTimePicker.Type.TIME);
        } else {
            view.setType(DateTimePicker.Type.DATE_TIME);
        }
    }

    @ReactProp(name = "displayPast")
    public void setDisplayPast(DateTimePicker view, boolean dp) {
        view.enableDisplayPast(dp);
    }

    @ReactProp(name = "displayDatetimeYearText")
    public void setDisplayDatetimeYearText(DateTimePicker view, boolean displayYearText) {
        view.setData_time_showYearText(displayYearText);
    }

    @ReactProp(name = "date")
    public void setDate(DateTimePicker view, String date) {
        // The date travels from JavaScript as a string, so it is parsed to a long before it
        // reaches the picker; the min and max setters below do the same.
        view.setCurrentDate(RNUtils.parseLong(date));
    }

    @ReactProp(name = "maximumDate")
    public void setMaximumDate(DateTimePicker view, String maximumDate) {
        view.setMaxDate(RNUtils.parseLong(maximumDate));
    }

    @ReactProp(name = "minimumDate")
    public void setMinimumDate(DateTimePicker view, String minimumDate) {
        view.setMinDate(RNUtils.parseLong(minimumDate));
    }

    /**
     * The annotation's name, not the method name, binds this overload to the minuteInterval prop.
     */
    @ReactProp(name = "minuteInterval")
    public void setMinimumDate(DateTimePicker view, int minuteInterval) {
        view.setMinuteInterval(minuteInterval);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Registers onDateChange as a direct event, which does not bubble, so the JavaScript
        // onDateChange prop receives what the listener dispatches.
        return MapBuilder.of("onDateChange",
                MapBuilder.of("registrationName", "onDateChange"));
    }

    // Shows the picker once, after all props of the update have been applied
    @Override
    protected void onAfterUpdateTransaction(@Nonnull final DateTimePicker dateTimePicker) {
        super.onAfterUpdateTransaction(dateTimePicker);
        // When isHasShowed reports the picker is already up, later prop updates only reconfigure
        // it and neither re-attach the listener nor show it again.
        if (!dateTimePicker.isHasShowed()) {

            dateTimePicker.setOnDateChangeListener(new DateTimePicker.OnDateChangeListener() {
                // The context cast holds because createViewInstance builds every picker with the
                // ThemedReactContext, and the event carries the view id so JavaScript can match it
                // to its component.
                @Override
                public void onDateChange(long value) {
                    ((ThemedReactContext) dateTimePicker.getContext()).getCatalystInstance()
                            .getNativeModule(UIManagerModule.class).getEventDispatcher()
                            .dispatchEvent(new OnDateChangeEvent(dateTimePicker.getId(), value));
                }
            });

            // The listener is set before show so that no change made through the picker can go
            // unreported.
            dateTimePicker.show();
        }
    }

    @Override
    public String getName() {
        return "DatePickerAndroid";
    }
}
