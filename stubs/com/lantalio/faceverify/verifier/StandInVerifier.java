package com.lantalio.faceverify.verifier;

import android.app.Activity;

import com.lantalio.faceverify.data.info.LiveDetectData;
import com.lantalio.faceverify.data.info.VerifyInfo;
import com.lantalio.faceverify.verify.ResultCallback2;
import com.lantalio.faceverify.verify.VerifyListener;

/**
 * Stand-in for the vendor liveness SDKs (Megvii, Tencent cloud face): camera devices with
 * vendor-encrypted results that no registry serves. No detector runs here, so every verification
 * ends as an initialisation failure (error 1014) and no face images are kept.
 */
abstract class StandInVerifier implements FaceVerifier {

    final VerifyInfo verifyInfo;

    StandInVerifier(VerifyInfo verifyInfo) {
        this.verifyInfo = verifyInfo;
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void startVerify(Activity activity, VerifyListener listener) {
        LiveDetectData data = new LiveDetectData();
        data.success = false;
        data.errorCode = "1014";
        data.errorMessage = "LIVENESS_ENGINE_UNAVAILABLE";
        listener.onVerifyFinish(data);
    }

    @Override
    public void dispatchResult(Activity activity, ResultCallback2 callback) {
        callback.onResult("", "");
    }

    @Override
    public void release(Activity activity) {
    }
}
