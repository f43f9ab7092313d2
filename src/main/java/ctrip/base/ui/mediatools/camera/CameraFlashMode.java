/*
 * Flash modes of the camera, each tied to an integer state, with lookup by state and a cyclic step
 * to the next mode.
 */
package ctrip.base.ui.mediatools.camera;

import java.util.Arrays;
import java.util.List;

public enum CameraFlashMode {
    AUTO(0),
    TORCH(1),
    OFF(2);
    private final int state;
    CameraFlashMode(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Linear search over values(); an unknown state such as 5 returns null.
     */
    public static CameraFlashMode getCameraFlashModeByState(int state) {
        CameraFlashMode[] cameraFlashModes = CameraFlashMode.values();
        for (CameraFlashMode cameraFlashMode : cameraFlashModes) {
            if (cameraFlashMode.state == state) {
                return cameraFlashMode;
            }
        }
        return null;
    }

    private static List<CameraFlashMode> getFlashModeList() {
        return Arrays.asList(AUTO,TORCH,OFF);
    }

    /**
     * Cycles AUTO to TORCH to OFF and back; a null mode starts at AUTO. For OFF, the index found
     * is 2, becomes 3, reaches the list size and wraps to AUTO.
     */
    static CameraFlashMode getNextFlashMode(CameraFlashMode cameraFlashMode) {
        List<CameraFlashMode> list = getFlashModeList();
        if(cameraFlashMode == null) {
            return list.get(0);
        }else {
            int currentIndex = 0;
            for(int i = 0;i < list.size();i++) {
                if(cameraFlashMode == list.get(i)) {
                    currentIndex = i;
                    break;
                }
            }
            currentIndex++;
            if(currentIndex >= list.size()) {
                return list.get(0);
            }
            return list.get(currentIndex);
        }
    }
}
