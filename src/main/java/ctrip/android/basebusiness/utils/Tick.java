package ctrip.android.basebusiness.utils;

import java.util.ArrayDeque;

import ctrip.foundation.util.LogUtil;

/** Times nested sections on the calling thread: start(tag) ... end() logs the section's duration. */
public class Tick {
    private static final ThreadLocal<ArrayDeque<Object[]>> sections = new ThreadLocal<ArrayDeque<Object[]>>() {
        @Override
        protected ArrayDeque<Object[]> initialValue() {
            return new ArrayDeque<>();
        }
    };

    public static void start(String tag) {
        sections.get().push(new Object[]{tag, System.nanoTime()});
    }

    /** ends the latest started section; does nothing without one */
    public static void end() {
        Object[] section = sections.get().poll();
        if (section == null) return;
        long micros = (System.nanoTime() - (Long) section[1]) / 1000;
        LogUtil.d("Tick", section[0] + " took " + micros + "us");
    }
}
