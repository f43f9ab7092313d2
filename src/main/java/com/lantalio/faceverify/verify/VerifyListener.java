package com.lantalio.faceverify.verify;

import com.lantalio.faceverify.data.info.LiveDetectData;

/**
 * Told once when a verifier's detection ends.
 */
public interface VerifyListener {
    void onVerifyFinish(LiveDetectData data);
}
