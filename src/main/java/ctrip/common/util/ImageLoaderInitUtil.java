package ctrip.common.util;

import android.content.Context;

import ctrip.business.imageloader.CtripImageLoader;

/** Makes sure the app's image loader exists before images are shown (it sets itself up on first use). */
public class ImageLoaderInitUtil {

    public static void initCtripImageLoader(Context context) {
        CtripImageLoader.getInstance();
    }

    public static void checkAndInitImageLoader() {
        CtripImageLoader.getInstance();
    }
}
