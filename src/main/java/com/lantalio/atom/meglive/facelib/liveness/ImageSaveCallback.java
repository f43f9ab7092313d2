package com.lantalio.atom.meglive.facelib.liveness;

import com.lantalio.atom.meglive.facelib.network.model.FaceImageData;

import java.util.List;

/**
 * Finishes the run once the images are kept for the host.
 */
class ImageSaveCallback {
    final LivenessPresenter presenter;

    ImageSaveCallback(LivenessPresenter presenter) {
        this.presenter = presenter;
    }

    void onImagesSaved(List<FaceImageData> images) {
        presenter.onDetectFinish("000000", "成功", null, images);
    }
}
