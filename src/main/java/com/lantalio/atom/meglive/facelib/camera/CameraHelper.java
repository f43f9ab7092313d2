/*
 * Wraps one front camera. open must return true before startPreview is called. stopPreview keeps
 * the camera open for a later restart. release frees the camera so open can run again.
 */
package com.lantalio.atom.meglive.facelib.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

/**
 * Opens the front camera and streams its preview (NV21) into a TextureView.
 */
public class CameraHelper {

    private Camera camera;

    public boolean open() {
        try {
            int id = CameraUtil.getFrontCameraId();
            // Without a front camera this yields null without trying; Camera.open throws
            // RuntimeException when the camera is busy or refused, which also ends as false.
            camera = id >= 0 ? Camera.open(id) : null;
        } catch (RuntimeException e) {
            camera = null;
        }
        return camera != null;
    }

    public Camera getCamera() {
        return camera;
    }

    public void startPreview(TextureView textureView, Camera.PreviewCallback callback) throws Exception {
        SurfaceTexture texture = textureView.getSurfaceTexture();
        // If the surface texture is not yet available, no preview target is set, but the callback
        // and start still run.
        if (texture != null) {
            camera.setPreviewTexture(texture);
        }
        camera.setPreviewCallback(callback);
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame reaches it afterwards.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void release() {
        if (camera != null) {
            stopPreview();
            camera.release();
            // Nulled so a second release does nothing and a later open starts fresh.
            camera = null;
        }
    }
}
