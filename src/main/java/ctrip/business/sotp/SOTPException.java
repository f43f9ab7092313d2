package ctrip.business.sotp;

import ctrip.business.comm.TaskFailEnum;

/** A SOTP task failed at a known step. */
public class SOTPException extends RuntimeException {
    public TaskFailEnum taskFailEnum;

    public SOTPException(String message, Throwable cause, TaskFailEnum taskFailEnum) {
        super(message, cause);
        this.taskFailEnum = taskFailEnum;
    }
}
