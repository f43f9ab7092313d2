/*
 * Reads the detector's image map on the given executor and hands the result to ImageSaveCallback
 * on the main thread. Each image becomes a Base64 string without line breaks, tagged with its key
 * minus the "image_" prefix. "image_best" is placed first, as "best". cancel only stops delivery;
 * work already running on the executor still finishes.
 */
package com.lantalio.atom.meglive.facelib.liveness;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.lantalio.atom.meglive.facelib.network.model.FaceImageData;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Takes the detector's images (best first) off the main thread and hands them on as Base64.
 */
class ImageSaveTask {
    private final Detector detector;
    private final ImageSaveCallback callback;
    /**
     * Checked just before delivery on the main thread.
     */
    private volatile boolean cancelled;

    ImageSaveTask(Context context, Detector detector, ImageSaveCallback callback) {
        this.detector = detector;
        this.callback = callback;
    }

    void executeOnExecutor(Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<FaceImageData> images = new ArrayList<>();
                FaceIDDataStruct data = detector.getFaceIDDataStruct();
                // Missing data or a missing image map still delivers an empty list.
                if (data != null && data.images != null) {
                    byte[] best = data.images.get("image_best");
                    if (best != null) {
                        images.add(new FaceImageData(Base64.encodeToString(best, Base64.NO_WRAP), "best"));
                    }
                    for (Map.Entry<String, byte[]> entry : data.images.entrySet()) {
                        if (!"image_best".equals(entry.getKey())) {
                            // Other keys follow the map's iteration order; for example
                            // "image_action1" is tagged "action1".
                            images.add(new FaceImageData(Base64.encodeToString(entry.getValue(), Base64.NO_WRAP),
                                    entry.getKey().replace("image_", "")));
                        }
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            callback.onImagesSaved(images);
                        }
                    }
                });
            }
        });
    }

    void cancel() {
        cancelled = true;
    }
}
