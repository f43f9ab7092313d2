package com.lantalio.atom.meglive.facelib.liveness;

import com.megvii.livenessdetection.Detector;

/**
 * Progress of the detection: prompts for the current action, the server check, and the final
 * result JSON (CheckFaceResult).
 */
public interface DetectCallback {
    void onDetectStart();

    void onPromptStepChange(String title, String hint, Detector.DetectionType type);

    void onIdentityStart();

    void onDetectFinish(String result);
}
