/*
 * Exposes the liveness SDK's entry points through one process-wide instance, built lazily by the
 * nested holder class. Every call is forwarded to a single LivenessCore held in a static field.
 * Callbacks and listeners are handed over by writing that core's fields directly, so each setter
 * call replaces what the core uses.
 */
package com.megvii.lv5.sdk.manager;

import android.content.Context;

import com.megvii.lv5.BaseLiveManager;
import com.megvii.lv5.LivenessCore;
import com.megvii.lv5.sdk.listener.MegDataSyncCallback;
import com.megvii.lv5.sdk.listener.MegLiveImageDataListener;
import com.megvii.lv5.sdk.result.LivenessFileResult;

import java.util.HashMap;

public class MegLiveManager extends BaseLiveManager {
    private static        LivenessCore mManager = LivenessCore.CoreHolder.INSTANCE;
    private MegDataSyncCallback dataSyncCallback;

    public static MegLiveManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MegLiveManager() {
    }

    public static final class InstanceHolder {
        public static final MegLiveManager INSTANCE = new MegLiveManager();
    }

    /**
     * Keeps the callback in two places: the core reads its own field, while the getter below
     * returns this one. Both are replaced together here.
     */
    public void setDataSyncCallback(MegDataSyncCallback dataSyncCallback) {
        this.dataSyncCallback = dataSyncCallback;
        mManager.dataSyncCallback = dataSyncCallback;
    }

    public MegDataSyncCallback getDataSyncCallback() {
        return this.dataSyncCallback;
    }

    /**
     * Unlike the data-sync callback, the listener is stored only on the core, so this class has no
     * getter for it.
     */
    public void setImageDataListener(MegLiveImageDataListener listener) {
        mManager.imageDataListener = listener;
    }

    public LivenessFileResult getLivenessFiles(String livenessId, String folderPath) {
        return mManager.getLivenessFiles(livenessId, folderPath);
    }

    public String getSDKLog() {
        return mManager.getSDKLog();
    }

    /**
     * 开始活体检测
     */
    public void startDetect(Context context, MegLiveDetectConfig detectConfig, MegLiveDetectListener megLiveDetectListener) {
        mManager.startDetect(context, detectConfig, megLiveDetectListener);
    }

    public void startDetect(Context context, MegLiveDetectConfig detectConfig, HashMap<String, Object> inputExtra, MegLiveDetectListener megLiveDetectListener) {
        mManager.startDetect(context, detectConfig, megLiveDetectListener);
    }
}
