/*
 * Builds the liveness screen's views in code and drives a LivenessPresenter through two phases.
 * Preparation starts with preDetect, with this page as the PreCallBack. Detection starts with
 * startDetect, with this page as the DetectCallback, once preparation succeeds. The host screen's
 * lifecycle, permission and activity results are forwarded to the presenter. Every way out (back
 * key, refused permission, failed preparation, finished detection) goes through finishWithResult,
 * which tears down the presenter before the base class sets the result.
 */
package com.lantalio.atom.meglive.facekit.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantalio.atom.meglive.facelib.constact.ConfigConstants;
import com.lantalio.atom.meglive.facelib.liveness.DetectCallback;
import com.lantalio.atom.meglive.facelib.liveness.LivenessPresenter;
import com.lantalio.atom.meglive.facelib.liveness.PreCallBack;
import com.megvii.livenessdetection.Detector;

/**
 * The liveness page: camera preview with the action prompts. It runs a LivenessPresenter on the
 * screen's extras and ends the screen with the presenter's result.
 */
public class LivenessUi extends LivenessUiBase implements PreCallBack, DetectCallback {

    /**
     * Receives the preview view and the screen's intent extras once, in the constructor.
     */
    private final LivenessPresenter presenter;
    private final TextView title;
    private final TextView hint;
    /**
     * Set on the first onResume so preparation starts only once; later resumes, such as after a
     * permission dialog, only resume the presenter.
     */
    private boolean started;

    public LivenessUi(Activity activity) {
        super(activity);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0xFFFFFFFF);
        TextureView preview = new TextureView(activity);
        // The preview fills the frame; the prompt column is added later, so it draws on top of it
        // along the top edge.
        root.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout prompts = new LinearLayout(activity);
        prompts.setOrientation(LinearLayout.VERTICAL);
        prompts.setGravity(Gravity.CENTER_HORIZONTAL);
        title = new TextView(activity);
        title.setTextColor(0xFF333333);
        title.setTextSize(20);
        hint = new TextView(activity);
        hint.setTextColor(0xFF888888);
        prompts.addView(title);
        prompts.addView(hint);
        root.addView(prompts, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        activity.setContentView(root);
        presenter = new LivenessPresenter.Builder().with(activity).view(preview)
                .params(activity.getIntent().getExtras()).isDebugEnv(ConfigConstants.isDebug()).build();
    }

    @Override
    public void onResume() {
        presenter.onResume();
        if (!started) {
            started = true;
            presenter.preDetect(this);
        }
    }

    @Override
    public void onPause() {
        presenter.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Ends with the presenter's own result JSON instead of the base class's cancel result.
        finishWithResult(presenter.onBackPressed());
    }

    @Override
    protected void finishWithResult(String result) {
        // The presenter is torn down first, and this happens even when the base class then returns
        // early because the screen is already finishing.
        presenter.onDestroy();
        super.finishWithResult(result);
    }

    @Override
    public void onPreStart() {
        title.setText("准备中");
    }

    @Override
    public void onPreFinish(boolean success, String result) {
        // Only a successful preparation moves on to detection; otherwise the result JSON from
        // preparation ends the screen.
        if (success) {
            presenter.startDetect(this);
        } else {
            finishWithResult(result);
        }
    }

    @Override
    public void onCancel() {
        // A refused permission ends the screen just as the back key does.
        finishWithResult(presenter.onBackPressed());
    }

    @Override
    public void onDetectStart() {
        title.setText("请将脸移入框内");
    }

    @Override
    public void onPromptStepChange(String titleText, String hintText, Detector.DetectionType type) {
        // The detection type is not used; only the two texts are shown.
        title.setText(titleText);
        hint.setText(hintText);
    }

    @Override
    public void onIdentityStart() {
        title.setText("验证中");
        hint.setText("");
    }

    @Override
    public void onDetectFinish(String result) {
        finishWithResult(result);
    }
}
