/*
 * Converts a "yyyy-MM-dd HH:mm:ss" string into epoch milliseconds, returned as a double. The
 * string is read in the device's default time zone. getTimeStampSync delegates to parseServerTime
 * while enableFixTime returns true, and any parse failure yields 0.
 */
package ctrip.android.reactnative.modules;

import com.facebook.fbreact.specs.NativeTripTimeSpec;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.foundation.ProguardKeep;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.annotation.Nonnull;

@ReactModule(name = NativeTimeModule.NAME)
@ProguardKeep
public class NativeTimeModule extends NativeTripTimeSpec {
    public final static String NAME = "TripTime";
    @Nonnull
    @Override
    public String getName() {
        return NAME;
    }

    public NativeTimeModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public double getTimeStampSync(@Nonnull String timeString) {
        if (enableFixTime()) {
            return parseServerTime(timeString);
        } else {
            return 0;
        }
    }

    public double parseServerTime(@Nonnull String timeString) {
        try {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = calendar.getTimeZone();
            format.setTimeZone(tz);
            // An unparseable string throws a ParseException, which the catch below absorbs, so the
            // method returns 0. A null string takes the same path.
            java.util.Date dt = format.parse(timeString);
            return dt.getTime();
        } catch (Exception ignore) {
        }

        return 0;
    }

    /**
     * If this returns false, getTimeStampSync returns 0 for every input without parsing.
     */
    public boolean enableFixTime() {
        return true;
    }
}
