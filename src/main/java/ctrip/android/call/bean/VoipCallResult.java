/*
 * Enumerates VoIP call outcomes, from success through local setup failures, callee responses and
 * server or session errors, each pairing a public code string in message with a private Chinese
 * description. Several codes, such as "CALL_SUCCESS", "PARAM_ERROR" and
 * "CALL_PHONE_IN_PRIVATE_MODE", reuse the exact strings of PSTNCallResult, so message text alone
 * does not tell which enum produced it.
 */
package ctrip.android.call.bean;

public enum VoipCallResult {
    VOIP_CALL_RESPONSE_CALL_SUCCESS("CALL_SUCCESS", "呼叫成功"),
    VOIP_CALL_RESPONSE_PARAM_ERROR("PARAM_ERROR", "接口参数错误"),
    VOIP_CALL_RESPONSE_CTRIP_NO_LOGIN("CTRIP_NO_LOGIN", "携程用户未登录"),
    VOIP_CALL_PRIVATE_MODE("CALL_PHONE_IN_PRIVATE_MODE", "用户正在使用浏览模式"),

    /**
     * Entries from here to REG_FAILED cover local setup steps: an existing call, microphone and
     * overlay permission, device, SIP id, audio, server IP list and registration.
     */
    VOIP_CALL_RESPONSE_CALL_ALREADY_EXIST("CALL_ALREADY_EXIST", "已有正在进行的通话"),
    VOIP_CALL_RESPONSE_RECORD_PERMISSION_DENIED("RECORD_PERMISSION_DENIED", "用户拒绝授予麦克风权限"),
    VOIP_CALL_RESPONSE_OVERLAY_PERMISSION_DENIED("OVERLAY_PERMISSION_DENIED", "用户拒绝授予悬浮窗权限"),
    VOIP_CALL_RESPONSE_DEVICE_UNREADY("DEVICE_UNREADY", "设备初始化失败"),
    VOIP_CALL_RESPONSE_GET_SIPID_FAILED("GET_SIPID_FAILED", "获取SipID失败"),
    VOIP_CALL_RESPONSE_AUDIO_INIT_FAILED("AUDIO_INIT_FAILED", "音频初始化失败"),
    VOIP_CALL_RESPONSE_IP_SERVICE_TIMEOUT("IP_SERVICE_TIMEOUT", "获取SBCServer IP List失败"),
    VOIP_CALL_RESPONSE_REG_FAILED("REG_FAILED", "注册失败"),

    /**
     * These four describe how the called side responded: reject, busy, offline or no answer.
     */
    VOIP_CALL_RESPONSE_CALLEE_REJECT("CALLEE_REJECT", "被叫拒接"),
    VOIP_CALL_RESPONSE_CALLEE_BUSY("CALLEE_BUSY", "被叫忙"),
    VOIP_CALL_RESPONSE_CALLEE_OFF_LINE("CALLEE_OFF_LINE", "被叫不在线"),
    VOIP_CALL_RESPONSE_CALLEE_NO_ANSWER("CALLEE_NO_ANSWER", "被叫无应答"),

    VOIP_CALL_RESPONSE_STATUS_ERROR("STATUS_ERROR", "状态错误"),
    VOIP_CALL_RESPONSE_NATIVE_EXCEPTION("NATIVE_EXCEPTION", "操作异常"),

    VOIP_CALL_RESPONSE_CALL_TIMEOUT("CALL_TIMEOUT", "呼叫超时"),
    VOIP_CALL_RESPONSE_CALL_FORBIDDEN("CALL_FORBIDDEN", "由于域名、账户、密码等原因，拒绝访问"),
    VOIP_CALL_RESPONSE_SERVER_NOSESSION("SERVER_NOSESSION", "服务端session不存在"),
    VOIP_CALL_RESPONSE_CLIENT_RESPONSES_FAILURE("CLIENT_RESPONSES_FAILURE", "本地响应失败"),
    VOIP_CALL_RESPONSE_SERVER_RESPONSES_FAILURE("SERVER_RESPONSES_FAILURE", "服务端响应失败"),
    VOIP_CALL_RESPONSE_DESTINATION_RESPONSES_FAILURE("DESTINATION_RESPONSES_FAILURE", "目的地响应失败"),
    VOIP_CALL_USER_CANCEL("USER_CANCEL", "用户主动取消"),
    VOIP_CALL_RESPONSE_CALL_FAILED("CALL_FAILED", "拨打失败");

    /**
     * Holds the upper-case code passed first to the constructor; description, the second argument,
     * is private and has no accessor in this enum.
     */
    public String message;
    private String description;

    VoipCallResult(String message, String description) {
        this.message = message;
        this.description = description;
    }
}
