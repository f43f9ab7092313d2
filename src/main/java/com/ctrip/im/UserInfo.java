/*
 * Plain holder of account strings that IM.setUserInfo passes unchanged to impl.setUserInfo.
 */
package com.ctrip.im;

public class UserInfo {

    public String accountSource;
    public String auth;
    public String domain;
    public String id;
    public String lang;
    public String prdType;
    public String resource;
    public String uid;
    public String version;

}
