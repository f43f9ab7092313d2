/*
 * A message saying a download task failed. It carries the task id and the HttpException, and
 * getType returns Type.ERROR so its handler can tell it from other messages.
 */
package ctrip.business.filedownloader;

/** A download task failed. */
final class ErrorMessage extends Message {
    private final HttpException mHttpException;

    ErrorMessage(String taskId, HttpException e) {
        mTaskId = taskId;
        mHttpException = e;
    }

    HttpException getHttpException() {
        return mHttpException;
    }

    @Override
    int getType() {
        return Type.ERROR;
    }
}
