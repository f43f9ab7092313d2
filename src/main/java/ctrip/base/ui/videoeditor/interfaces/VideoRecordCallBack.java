/*
 * Receives the video and cover file paths once recording has completed.
 */
package ctrip.base.ui.videoeditor.interfaces;

import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;

public interface VideoRecordCallBack {
    void onVideoRecordComplete(VideoRecordOrEditInfo videoRecordInfo);
}
