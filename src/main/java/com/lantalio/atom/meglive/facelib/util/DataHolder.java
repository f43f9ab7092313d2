package com.lantalio.atom.meglive.facelib.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lantalio.atom.meglive.facelib.network.model.FaceImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the face images of the last run in memory for the host app, which fetches them by
 * reflection ("DataHolder_getFaceImage").
 */
public class DataHolder {

    private static final DataHolder INSTANCE = new DataHolder();
    private List<FaceImageData> images = new ArrayList<>();

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public void saveFaceImage(Context context, List<FaceImageData> imageList) {
        images = new ArrayList<>(imageList);
    }

    /**
     * The best image as JSON ({"image", "imageType"}), once; "" when there is none.
     */
    public String getFaceImage(String token) {
        if (images.isEmpty()) {
            return "";
        }
        FaceImageData best = images.get(0);
        images = new ArrayList<>();
        return JSON.toJSONString(best);
    }
}
