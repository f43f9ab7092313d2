package com.lantalio.faceverify.verifier;

import android.app.Activity;

import com.lantalio.faceverify.verify.ResultCallback2;
import com.lantalio.faceverify.verify.VerifyListener;

/**
 * Stand-in for the vendor liveness SDKs: one liveness channel (see StandInVerifier).
 */
public interface FaceVerifier {
    void init(Activity activity);

    void startVerify(Activity activity, VerifyListener listener);

    void dispatchResult(Activity activity, ResultCallback2 callback);

    void release(Activity activity);
}
