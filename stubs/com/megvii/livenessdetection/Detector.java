package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.livenessdetection.bean.FaceIDDataStruct;

/**
 * Stand-in for the Megvii legacy liveness SDK (com.megvii.livenessdetection, native, not served by
 * a registry). No face engine runs here: init answers false, so the kit reports its detection
 * failure and no frame is ever detected.
 */
public class Detector {

    public enum DetectionType {
        NONE, BLINK, MOUTH, POS_YAW, POS_YAW_LEFT, POS_YAW_RIGHT, POS_PITCH, POS_PITCH_UP, POS_PITCH_DOWN, DONE
    }

    public enum DetectionFailedType {
        ACTIONBLEND, NOTVIDEO, TIMEOUT, FACELOSTNOTCONTINUOUS, TOOMANYFACELOST, FACENOTCONTINUOUS, MASK
    }

    public interface DetectionListener {
        DetectionType onDetectionSuccess(DetectionFrame frame);

        void onDetectionFailed(DetectionFailedType type);

        void onFrameDetected(long faceId, DetectionFrame frame);
    }

    private DetectionType current = DetectionType.NONE;
    private DetectionListener listener;

    public Detector(Context context, DetectionConfig config) {
    }

    /** There is no face model engine on this device. */
    public boolean init(Context context, byte[] model, String extra) {
        return false;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void doDetection(byte[] nv21, int width, int height, int rotation) {
    }

    public DetectionType getCurDetectType() {
        return current;
    }

    public void changeDetectionType(DetectionType type) {
        current = type;
    }

    public void resetAction() {
    }

    public void reset() {
        current = DetectionType.NONE;
    }

    public void release() {
        listener = null;
    }

    public FaceIDDataStruct getFaceIDDataStruct() {
        return null;
    }
}
