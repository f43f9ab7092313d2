/*
 * Subclass of the confirm view that adds nothing of its own: each constructor only forwards to the
 * matching parent constructor, so the view can be referenced as its own type.
 */
package ctrip.base.ui.ctcalendar.timepicker.v2;

import android.content.Context;
import android.util.AttributeSet;

import ctrip.base.ui.ctcalendar.timepicker.CalendarTimePickerConfirmView;

public class CalendarTimePickerConfirmViewV2 extends CalendarTimePickerConfirmView {

    public CalendarTimePickerConfirmViewV2(Context context) {
        super(context);
    }

    public CalendarTimePickerConfirmViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarTimePickerConfirmViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
