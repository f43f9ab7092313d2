package ctrip.android.basebusiness.utils;

import java.util.HashMap;
import java.util.Map;

/** The business scene the user is in now (e.g. paying), with its details, for logs and reports. */
public class AppSceneUtil {

    private static String scene = "";
    private static final Map<String, Object> sceneInfo = new HashMap<>();

    public static synchronized void setScene(String newScene, Map<String, ?> info) {
        scene = newScene == null ? "" : newScene;
        sceneInfo.clear();
        if (info != null) {
            sceneInfo.putAll(info);
        }
    }

    public static synchronized String getScene() {
        return scene;
    }

    public static synchronized Map<String, Object> getSceneInfo() {
        return new HashMap<>(sceneInfo);
    }
}
