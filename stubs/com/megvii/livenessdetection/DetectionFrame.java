package com.megvii.livenessdetection;

import com.megvii.livenessdetection.bean.FaceInfo;

/**
 * Stand-in for the Megvii legacy liveness SDK (com.megvii.livenessdetection, native, not served by
 * a registry). No face engine runs here: init answers false, so the kit reports its detection
 * failure and no frame is ever detected.
 */
public class DetectionFrame {

    public FaceInfo getFaceInfo() {
        return null;
    }
}
