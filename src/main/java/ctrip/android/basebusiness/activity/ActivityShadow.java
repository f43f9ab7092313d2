package ctrip.android.basebusiness.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import ctrip.foundation.ubt.UBTPageInfo;

/**
 * Hooks that CtripBaseActivity hands each of its life-cycle steps to. The application installs the
 * implementation with CtripBaseActivity.setActivityShadowClz; every activity gets its own instance.
 */
public interface ActivityShadow {

    Object supportBaseDataByType(int type);

    void onCreate(CtripBaseActivity activity, Bundle savedInstanceState);

    void onActivityCreated(CtripBaseActivity activity, Bundle savedInstanceState);

    void saveUserRecord(CtripBaseActivity activity);

    void onResume(CtripBaseActivity currentActivity);

    View onCreateView(View parent, String name, Context context, AttributeSet attrs);

    /** @return true when the key was consumed */
    boolean onKeyDown(CtripBaseActivity activity, int keyCode, KeyEvent event);

    void onOptionsItemSelected(CtripBaseActivity activity, MenuItem menuItem);

    void goHome(CtripBaseActivity activity, int cloud);

    void onPrepareOptionsMenu(CtripBaseActivity activity, Menu menu);

    void onPause(CtripBaseActivity activity);

    Bundle onSaveInstanceState(CtripBaseActivity activity, Bundle outState);

    void onWindowFocusChanged(CtripBaseActivity activity, boolean hasFocus);

    void onOptionsMenuClosed(CtripBaseActivity activity, Menu menu);

    void onCreateOptionsMenu(CtripBaseActivity activity, Menu menu);

    void onActivityStarted(CtripBaseActivity activity);

    void onActivityRestart(CtripBaseActivity activity);

    void onActivityResumed(CtripBaseActivity activity);

    void onActivityPaused(CtripBaseActivity activity);

    void onActivityStopped(CtripBaseActivity activity);

    void onActivityDestroyed(CtripBaseActivity activity);

    void onConfigurationChanged(CtripBaseActivity activity, Configuration config);

    UBTPageInfo getUBTPageInfo();

    void onActivityResult(CtripBaseActivity activity, int requestCode, int resultCode, Intent data);

    void onFinish(CtripBaseActivity activity);

    void dispatchTouchEvent(MotionEvent ev);

    int getPageViewId();

    void setNeedRemoveCacheBean(boolean needRemoveCacheBean);

    ArrayList<String> getDialogFragmentTags();
}
