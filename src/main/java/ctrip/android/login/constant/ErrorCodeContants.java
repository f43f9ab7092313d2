package ctrip.android.login.constant;

/**
 * 外部判别错误类型
 */
public class ErrorCodeContants {
    //-1001 没有网络，
    public static final int ERROR_CODE_NO_NETWORK_1001 = -1001;

    //-1208:ticket失效
    public static final int ERROR_CODE_NO_TICKET_1208 = -1208;
}
