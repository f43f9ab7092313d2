package ctrip.business.filedownloader;

/**
 * The base for messages tagged with a task id; subclasses report one of the Type constants.
 */
abstract class Message {
  String mTaskId;

  @Override
  public String toString() {
    return "Message{" +
            "mTaskId='" + mTaskId + '\'' +
            '}';
  }

  interface Type {
    int DATA = 0;
    int FINISH = 1;
    int PAUSE = 2;
    int ERROR = 3;
  }

  String getTaskId() {
    return mTaskId;
  }

  void setTaskId(String taskId) {
    mTaskId = taskId;
  }

  abstract int getType();
}
