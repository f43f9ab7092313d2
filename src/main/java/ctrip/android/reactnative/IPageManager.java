package ctrip.android.reactnative;

import org.json.JSONObject;

import ctrip.android.basebusiness.activity.ActivityStack;

/** Pops back to a named page of the activity stack, handing it a result. */
public interface IPageManager {
    void popPageWithCallback(ActivityStack.ActivityProxy proxy, String pageName, JSONObject jsonObject);
}
