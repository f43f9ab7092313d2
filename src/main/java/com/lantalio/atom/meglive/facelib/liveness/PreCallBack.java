package com.lantalio.atom.meglive.facelib.liveness;

/**
 * Preparation of a run (permission, authorization, detector): success, or the result JSON it
 * stopped with; onCancel when the user refused the permission.
 */
public interface PreCallBack {
    void onPreStart();

    void onPreFinish(boolean success, String result);

    void onCancel();
}
