package com.lantalio.atom.meglive.facekit.activity.ui;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.lantalio.atom.meglive.facelib.network.model.CheckFaceResult;

/**
 * One page of the face kit's screen. The screen forwards its lifecycle here; a page ends the
 * screen with the result JSON (extra "result") the caller reads.
 */
public abstract class LivenessUiBase {

    /** Lets a page replace itself ("liveness_ui", "tips_ui"). */
    public interface UiSwitchListener {
        void switchUi(String uiKey);
    }

    protected final Activity activity;

    protected LivenessUiBase(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
        CheckFaceResult result = new CheckFaceResult();
        result.returnCode = "8";
        result.returnMessage = "用户取消";
        finishWithResult(JSON.toJSONString(result));
    }

    protected void finishWithResult(String result) {
        if (activity.isFinishing()) {
            return;
        }
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result", result));
        activity.finish();
    }
}
