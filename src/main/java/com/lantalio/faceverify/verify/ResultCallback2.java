package com.lantalio.faceverify.verify;

/**
 * Receives where the verifier keeps the face images of the finished run ("Class_method" lookups
 * the host app calls by reflection; empty when there are none).
 */
public interface ResultCallback2 {
    void onResult(String faceDataPath, String faceDataPathV2);
}
