package ctrip.business.filedownloader;

/** A download task finished its range. */
final class FinishMessage extends Message {
    FinishMessage(String taskId) {
        mTaskId = taskId;
    }

    @Override
    int getType() {
        return Type.FINISH;
    }
}
