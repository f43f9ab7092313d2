/*
 * Plain holder of user connection fields passed to setUserInfo.
 */
package com.ctrip.serverpush;

/**
 * 用户连接配置信息
 */
public class UserInfo {
    public String acid;

    public String resource;

    public String type;
}
