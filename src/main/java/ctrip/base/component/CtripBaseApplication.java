package ctrip.base.component;

import android.app.Activity;
import android.app.Application;

import ctrip.foundation.FoundationContextHolder;

/** The app's Application base: gives code without a context the running application and its pages. */
public class CtripBaseApplication extends Application {

    private static CtripBaseApplication instance;

    public CtripBaseApplication() {
        instance = this;
    }

    public static CtripBaseApplication getInstance() {
        return instance;
    }

    /** The page the user sees now, or null before the first page is created. */
    public Activity getCurrentActivity() {
        return FoundationContextHolder.getCurrentActivity();
    }

    public Activity getTopActivity() {
        return FoundationContextHolder.getCurrentActivity();
    }
}
