package ctrip.android.reactnative.tools;

import android.app.Activity;
import android.content.Context;

import ctrip.foundation.FoundationContextHolder;

/** Debug switches of CRN pages, kept in the "crn_debug" preferences the debug screens write. */
public class CRNDebugTool {
    private static final String SP_NAME = "crn_debug";

    public static boolean isCRNLogOpen() {
        Context context = FoundationContextHolder.context;
        return context != null && context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean("crn_log_open", false);
    }

    /** The debug menu of a page container; it has no entries of its own here. */
    public static void addMenuEntry(Activity activity) {
    }
}
