/*
 * Lists the outcomes of a phone call attempt; each entry pairs a public code string in message
 * with a Chinese description, and only message is readable outside the enum.
 */
package ctrip.android.call.bean;

public enum PSTNCallResult {
    PSTN_CALL_RESULT_PARAM_ERROR("PARAM_ERROR", "参数错误"),
    PSTN_CALL_RESULT_NO_SIM_CARD("NO_SIM_CARD", "没有SIM卡"),
    PSTN_CALL_RESULT_CALL_PHONE_PERMISSION_DENIED("CALL_PHONE_PERMISSION_DENIED", "用户拒绝赋予通话权限"),
    PSTN_CALL_PRIVATE_MODE("CALL_PHONE_IN_PRIVATE_MODE", "用户正在使用浏览模式"),
    PSTN_CALL_RESULT_CALL_SUCCESS("CALL_SUCCESS", "呼叫成功");

    public String message;
    private String description;

    PSTNCallResult(String message, String description) {
        this.message = message;
        this.description = description;
    }
}
