package com.lantalio.faceverify.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Called by the host app (by reflection) to learn which liveness channels this SDK can run; the
 * list goes back to the server with the agreement query.
 */
public class FaceUtils {

    public static List<String> getSdkSupportChannels(boolean isDynamicLoadTencentSuccess) {
        List<String> channels = new ArrayList<>();
        channels.add("FACEPLUS_ANDROID_V3");
        if (isDynamicLoadTencentSuccess) {
            channels.add("tx_face");
            channels.add("tx_face_p");
        }
        return channels;
    }
}
