/*
 * Shows a loading screen with a rotating progress indicator while a liveness detection run starts,
 * then hands that run to a detection manager, choosing callbacks by which of two static configs
 * the caller set. Callers set the static config fields and isPrivateConfig before launching.
 * onCreate reads them to pick the token, locale, request and callbacks, and onDestroy clears them
 * once the activity is finishing. The back key or the close area opens a confirm dialog.
 * Confirming reports a user-cancel failure and finishes the activity; in the non-private mode it
 * first tries to send a delta built from the reported events.
 */
package com.megvii.lv5.sdk.loading;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.lv5.PrivateCore;
import com.megvii.lv5.LivenessManager;
import com.megvii.lv5.EventTracker;
import com.megvii.lv5.ResourceProvider;
import com.megvii.lv5.MediaLoader;
import com.megvii.lv5.PrivateSuccessCallback;
import com.megvii.lv5.PrivateErrorCallback;
import com.megvii.lv5.ConfigCallbackAdapter;
import com.megvii.lv5.DetectionParams;
import com.megvii.lv5.EventReporter;
import com.megvii.lv5.lib.jni.MegDelta;
import com.megvii.lv5.SuccessCallback;
import com.megvii.lv5.ErrorCallback;
import com.megvii.lv5.InitTask;
import com.megvii.lv5.MainThreadTask;
import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.listener.GetConfigCallback;
import com.megvii.lv5.sdk.listener.MegDataSyncCallback;
import com.megvii.lv5.sdk.manager.MegLiveDetectConfig;
import com.megvii.lv5.sdk.manager.MegLiveDetectPrivateConfig;
import com.megvii.lv5.sdk.manager.MegLiveManager;
import com.megvii.lv5.VideoUploader;
import com.megvii.lv5.VideoMerger;
import com.megvii.lv5.LivenessCore;
import com.megvii.lv5.DataSyncAdapter;
import com.megvii.lv5.LivenessError;

public class LoadingActivity extends Activity implements View.OnClickListener {
    public TextView loadingText;
    public RelativeLayout closeLayout;
    public Context appContext;

    /**
     * Holds the dialog most recently created by showQuitDialog; it is null until the first quit
     * prompt.
     */
    public AlertDialog alertDialog = null;
    /**
     * Tags every tracking event sent from this screen; onCreate sets it from the active config or
     * falls back to "default-token", so events carry a non-null token.
     */
    public String bizToken;

    /**
     * Read in onCreate when isPrivateConfig is false; the caller sets it before launching and
     * onDestroy clears it when finishing.
     */
    public static MegLiveDetectConfig megLiveDetectConfig;

    public static MegLiveDetectPrivateConfig privateConfig;

    /**
     * Selects between the private path (privateConfig, private callbacks) and the standard path
     * (megLiveDetectConfig) both in onCreate and in the quit dialog's confirm handler.
     */
    public static boolean isPrivateConfig = false;

    /**
     * Only tested for null here: when set in private mode, a ConfigCallbackAdapter is passed to
     * startDetection, otherwise null is passed.
     */
    public static GetConfigCallback configCallback;
    public ProgressBar progressBar;

    /**
     * Static helper that lets code holding an activity reference post a MainThreadTask wrapping it
     * onto that activity's UI thread.
     */
    public static void runOnMainThread(LoadingActivity activity) {
        activity.runOnUiThread(new MainThreadTask(activity));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        if (isPrivateConfig) {
            if (privateConfig != null && privateConfig.getBiztoken() != null) {
                bizToken = privateConfig.getBiztoken();
            } else {
                bizToken = "default-token";
            }

            VideoMerger.setLocale(this, privateConfig.getLanguage(), "");
        } else {
            // In the standard path the locale is applied only when a config is present, using both
            // its language and region; the private path passes an empty region.
            if (megLiveDetectConfig != null && megLiveDetectConfig.getBizToken() != null) {
                bizToken = megLiveDetectConfig.getBizToken();
            } else {
                bizToken = "default-token";
            }

            if (megLiveDetectConfig != null) {
                VideoMerger.setLocale(this,
                        megLiveDetectConfig.getLanguage(),
                        megLiveDetectConfig.getRegion());
            }
        }

        this.appContext = getApplicationContext();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        // The displayed text is looked up through ResourceProvider using a key read from a string
        // resource, so the text comes from the provider's mapping for that key.
        loadingText.setText(ResourceProvider.getInstance(this)
                .getString(getString(R.string.key_liveness_home_loading_page_text)));
        closeLayout = (RelativeLayout) findViewById(R.id.rl_loading_close);
        closeLayout.setOnClickListener(this);

        // The cast requires the animation resource to inflate to a RotateAnimation; any other root
        // type throws ClassCastException here.
        RotateAnimation animationSet = (RotateAnimation) AnimationUtils.loadAnimation(this,
                R.anim.mg_liveness_progress_circle_shape);
        // One full turn per 1000 ms, repeated without end (-1 is Animation.INFINITE), and the
        // linear interpolator keeps the spin speed constant.
        animationSet.setDuration(1000);

        //动画的重复次数
        animationSet.setRepeatCount(-1);

        LinearInterpolator lin = new LinearInterpolator();
        animationSet.setInterpolator(lin);
        ResourceProvider resourceProvider = ResourceProvider.getInstance(this);
        // The indicator drawable is also resolved through a provider key; the custom drawable and
        // the rotation are applied only when a drawable is returned.
        int loadingDrawableId = resourceProvider
                .getDrawableId(getString(R.string.key_liveness_loading_icon));
        Drawable drawable = getResources().getDrawable(loadingDrawableId);
        if (drawable != null) {
            progressBar.setIndeterminateDrawable(drawable);
            progressBar.startAnimation(animationSet);
        }

        // onCreate runs on the UI thread, so runOnUiThread executes InitTask immediately, before
        // detection is started below.
        runOnUiThread(new InitTask(this));

        // Private path: media is loaded from the configured resource path and the private success
        // and error callbacks are used. The standard path below loads media with a null path and
        // passes no config callback.
        if (isPrivateConfig) {
            DetectionParams params = VideoMerger.buildRequest(privateConfig);
            params.mediaResource = MediaLoader.loadMedia(
                    this.appContext, privateConfig.getMediaResourcePath());
            LivenessManager.Holder.instance.startDetection(
                    this.appContext.getApplicationContext(),
                    params,
                    new PrivateSuccessCallback(this),
                    new PrivateErrorCallback(this),
                    configCallback != null ? new ConfigCallbackAdapter(this) : null);
        } else {
            DetectionParams params = VideoMerger.buildRequest(megLiveDetectConfig);
            params.mediaResource = MediaLoader.loadMedia(
                    this.appContext, null);
            LivenessManager.Holder.instance.startDetection(
                    this.appContext.getApplicationContext(),
                    params,
                    new SuccessCallback(this),
                    new ErrorCallback(this),
                    null);
        }

        // moduleName is a static shared by all events, so it is set again before every report in
        // this class.
        EventTracker.moduleName = "liveness-sdk";
        EventReporter.report(EventTracker.Holder.instance.buildEvent("enter_loading_page", bizToken, 4));
    }

    /**
     * Reports the quit click, then shows a non-cancelable dialog, so only its two buttons can
     * close it; the dialog is kept in alertDialog.
     */
    public final void showQuitDialog(Context context, String message) {
        EventTracker.moduleName = "liveness-sdk";
        EventReporter.report(EventTracker.Holder.instance.buildEvent("click_quit_icon", bizToken, 4));

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.meglive_loadingpage_dialog_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Confirm handler: reports the confirmation and a user-cancel
                                // event, then notifies the matching core of a USER_CANCEL failure
                                // before closing the screen.
                                EventTracker.moduleName = "liveness-sdk";
                                EventTracker tracker = EventTracker.Holder.instance;
                                EventReporter.report(tracker.buildEvent("click_confirm_quit", bizToken, 4));
                                EventTracker.moduleName = "liveness-sdk";
                                EventReporter.report(tracker.buildEvent("cancel_loading:user_cancel", bizToken, 4));
                                if (isPrivateConfig) {
                                    PrivateCore.Holder.instance.notifyFailure(LivenessError.USER_CANCEL);
                                } else {
                                    // Standard path: a delta without video is sent only when the
                                    // core has a context, a config with a host and a biz token;
                                    // otherwise the failure is reported directly.
                                    LivenessCore core = LivenessCore.Holder.instance;
                                    LivenessError error = LivenessError.USER_CANCEL;
                                    if (core.context != null) {
                                        MegLiveDetectConfig detectConfig = core.detectConfig;
                                        if (detectConfig != null && detectConfig.getHost() != null
                                                && core.bizToken != null) {
                                            try {
                                                // MegDelta lives in the jni package, so both native
                                                // libraries are loaded before getDeltaWithoutVideo
                                                // is called.
                                                System.loadLibrary("megface_v5");
                                                System.loadLibrary("faceidlivenessv5");
                                                String deltaInfo = VideoMerger.buildDeltaInfo(core.context, core.bizToken);
                                                byte[] deltaWithoutVideo = MegDelta.getDeltaWithoutVideo(
                                                        EventReporter.getReportedEvents(), deltaInfo, "");
                                                // When the config mode equals 5, the delta is
                                                // Base64-encoded and passed to the app's data sync
                                                // callback if one is registered; any other mode
                                                // uploads the raw bytes to the configured host.
                                                if (core.detectConfig.getMode() == 5) {
                                                    String encodedDelta = Base64.encodeToString(deltaWithoutVideo, Base64.DEFAULT);
                                                    MegDataSyncCallback dataSyncCallback = MegLiveManager.getInstance()
                                                            .getDataSyncCallback();
                                                    if (dataSyncCallback != null) {
                                                        dataSyncCallback.performDataSync(core.bizToken, 2, encodedDelta,
                                                                new DataSyncAdapter(core));
                                                    }
                                                } else {
                                                    VideoUploader.getInstance().uploadDelta(core.context,
                                                            core.detectConfig.getHost(), core.bizToken, 2,
                                                            deltaWithoutVideo, null);
                                                }
                                            } catch (Throwable ignored) {
                                                // a failed upload must not block the cancel result
                                            }
                                        }
                                    }
                                    // Reached whether or not the delta was sent, so the caller
                                    // receives the cancel code and message in every branch of the
                                    // standard path.
                                    core.notifyFailure(error.getOutsideCode(), error.getMessage());
                                }
                                // finish() is called before dismiss(); the finishing state then
                                // lets onDestroy clear the static configs.
                                finish();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.meglive_loadingpage_dialog_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining only reports the event and closes the dialog; the
                                // activity and the running detection continue.
                                EventTracker.moduleName = "liveness-sdk";
                                EventReporter.report(EventTracker.Holder.instance.buildEvent("click_cancel_quit", bizToken, 4));
                                dialog.dismiss();
                            }
                        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * super is not called, so the back key never closes the screen directly and always goes
     * through the confirm dialog.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog(this,
                getString(R.string.meglive_loadingpage_dialog_tips));
    }

    /**
     * The close area is the only view registered with this listener, and it opens the same dialog
     * as the back key.
     */
    @Override
    public void onClick(View v) {
        showQuitDialog(this,
                getString(R.string.meglive_loadingpage_dialog_tips));
    }

    /**
     * The static configs and callback are cleared here when the activity finishes, so that the next
     * launch cannot reuse values from this one. An activity destroyed to be recreated, for example
     * after a rotation, keeps them for its new instance's onCreate. The caller must set them again
     * before starting the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            megLiveDetectConfig = null;
            privateConfig = null;
            configCallback = null;
        }
    }
}
