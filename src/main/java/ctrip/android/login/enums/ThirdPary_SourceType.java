package ctrip.android.login.enums;

/**
 * The third-party account a login comes from; requests send its name.
 */
public enum ThirdPary_SourceType {
    WeChat,
    QQ,
    Sina,
    Alipay,
    Baidu
}
