package ctrip.android.reactnative;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/** Told of each lifecycle step of a CRN container activity, so the app can add its own. */
public interface CRNActivityShadow {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestory(Activity activity);

    void finish(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onKeyDown(Activity activity, int keyCode, KeyEvent event);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
