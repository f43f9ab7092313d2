/*
 * Keeps one process-wide face-verification session: the request info read from a Bundle, the
 * hosting activity held weakly, and the verifier chosen for its channel. The expected order is
 * attachActivity, which clears earlier state and the test flag, then readVerifyInfo, initVerifier,
 * startVerify and dispatchResult. Calling initVerifier before readVerifyInfo, or startVerify
 * before initVerifier, throws NullPointerException. The type, name and cancel checks all depend on
 * which verifier class was created.
 */
package com.lantalio.faceverify.verify;

import android.app.Activity;
import android.os.Bundle;

import com.lantalio.faceverify.verifier.FaceVerifier;
import com.lantalio.faceverify.verifier.MegviiVerifier;
import com.lantalio.faceverify.verifier.TencentV2Verifier;
import com.lantalio.faceverify.verifier.TencentVerifier;
import com.lantalio.faceverify.config.ServerConfig;
import com.lantalio.faceverify.data.info.LiveDetectData;
import com.lantalio.faceverify.data.info.VerifyInfo;
import com.lantalio.faceverify.utils.PageTracer;

import java.lang.ref.WeakReference;

public class FaceVerifyManager {
    private static FaceVerifyManager instance;
    private VerifyInfo verifyInfo;
    /**
     * Weak so the manager does not keep a finished activity alive; onActivityDestroy compares
     * against it.
     */
    private WeakReference<Activity> activityRef;
    private FaceVerifier verifier;

    private FaceVerifyManager() {
    }

    public void startVerify(Activity activity, VerifyListener listener) {
        ServerConfig.getInstance().isTestEnv();
        verifier.startVerify(activity, listener);
    }

    public void initVerifier(Activity activity) {
        // "tx_face_p" selects the V2 verifier and "tx_face" the older one, except under one
        // specific host package name; any other channel falls back to the Megvii verifier.
        if ("tx_face_p".equals(verifyInfo.channel)) {
            verifier = new TencentV2Verifier(verifyInfo);
        } else if ("tx_face".equals(verifyInfo.channel) && !"com.Qunar".equals(activity.getPackageName())) {
            verifier = new TencentVerifier(verifyInfo);
        } else {
            verifier = new MegviiVerifier(verifyInfo);
        }
        verifier.init(activity);
        PageTracer.sendPageTrace(activity, verifyInfo.token, "o_face_sdk_init", verifyInfo.channel, null);
    }

    public static FaceVerifyManager getInstance() {
        if (instance == null) {
            synchronized (FaceVerifyManager.class) {
                if (instance == null) {
                    instance = new FaceVerifyManager();
                }
            }
        }
        return instance;
    }

    public void readVerifyInfo(Bundle bundle) {
        verifyInfo = new VerifyInfo();
        verifyInfo.readBundle(bundle);
    }

    public void attachActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        // Resets the whole session, so a new activity never sees the previous request info or
        // verifier.
        ServerConfig.getInstance().disableTestEnv();
        verifyInfo = null;
        verifier = null;
    }

    /**
     * Each verifier reports a user cancel differently: error code 41000, error code 212, or the
     * message text "USER_CANCEL".
     */
    public boolean isUserCancel(LiveDetectData data) {
        if (verifier instanceof TencentVerifier) {
            return "41000".equals(data.errorCode);
        } else if (verifier instanceof TencentV2Verifier) {
            return "212".equals(data.errorCode);
        } else {
            return "USER_CANCEL".equals(data.errorMessage);
        }
    }

    /**
     * The current verifier is always released, but the verifier and activity reference are cleared
     * only when the destroyed activity is the attached one.
     */
    public void onActivityDestroy(Activity activity) {
        if (verifier != null) {
            verifier.release(activity);
        }
        if (activityRef != null && activityRef.get() == activity) {
            verifier = null;
            activityRef = null;
        }
    }

    /**
     * Before initVerifier the verifier is null, so this returns "1" and getVerifierName returns
     * "megvii".
     */
    public String getVerifierType() {
        if (verifier instanceof TencentVerifier) {
            return "2";
        }
        if (verifier instanceof TencentV2Verifier) {
            return "3";
        }
        return "1";
    }

    public String getVerifierName() {
        if (verifier instanceof TencentV2Verifier) {
            return "tencent_v2";
        }
        return verifier instanceof TencentVerifier ? "tencent" : "megvii";
    }

    /**
     * Does nothing if no verifier was created or it was already cleared.
     */
    public void dispatchResult(Activity activity, ResultCallback2 resultCallback2) {
        if (verifier != null) {
            verifier.dispatchResult(activity, resultCallback2);
        }
    }

    public VerifyInfo getVerifyInfo() {
        return verifyInfo;
    }
}
