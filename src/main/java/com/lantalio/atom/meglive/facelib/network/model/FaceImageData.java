package com.lantalio.atom.meglive.facelib.network.model;

import java.io.Serializable;

/**
 * One kept face image: Base64 JPEG and its kind (best, env, action1...).
 */
public class FaceImageData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String image;
    public String imageType;

    public FaceImageData() {
    }

    public FaceImageData(String image, String imageType) {
        this.image = image;
        this.imageType = imageType;
    }
}
