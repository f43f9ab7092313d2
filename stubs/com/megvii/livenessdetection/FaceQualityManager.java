package com.megvii.livenessdetection;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Megvii legacy liveness SDK (com.megvii.livenessdetection, native, not served by
 * a registry). No face engine runs here: init answers false, so the kit reports its detection
 * failure and no frame is ever detected.
 */
public class FaceQualityManager {

    public enum FaceQualityErrorType {
        NONE, FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NONINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
        FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_OUT_OF_RECT
    }

    public float faceMaxSizeRatioThreshold;

    public FaceQualityManager(float minBrightness, float maxBlur) {
    }

    public List<FaceQualityErrorType> feedFrame(DetectionFrame frame) {
        List<FaceQualityErrorType> errors = new ArrayList<>();
        errors.add(FaceQualityErrorType.FACE_NOT_FOUND);
        return errors;
    }
}
