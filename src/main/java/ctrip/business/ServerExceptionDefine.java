package ctrip.business;

import ctrip.business.comm.Task;

/** The text shown for each request error code. */
public class ServerExceptionDefine {

    public static String getExceptionMsg(int code) {
        switch (code) {
            case 90001:
                return "网络不给力，请检查网络设置";
            case 90002:
                return "网络连接失败，请稍后重试";
            case 90003:
                return "网络请求超时，请稍后重试";
            case 90004:
                return "数据异常，请稍后重试";
            case 90005:
                return "访问过于频繁，请稍后重试";
            case 91002:
                return "服务暂不可用";
            default:
                return "系统繁忙，请稍后重试";
        }
    }

    /** The code's text followed by the task's failure code, e.g. "网络请求超时，请稍后重试(3)". */
    public static String getErrorMessageWithFailTask(int code, Task task) {
        String msg = getExceptionMsg(code);
        return task == null ? msg : msg + "(" + task.getFailTypeCode() + ")";
    }
}
