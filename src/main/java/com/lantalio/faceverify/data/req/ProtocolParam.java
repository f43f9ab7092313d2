/*
 * Extends ReqParam with the supported liveness channels, a fixed SDK access mode, a version that
 * defaults to empty, and a signature.
 */
package com.lantalio.faceverify.data.req;

import java.util.List;

public class ProtocolParam extends ReqParam {

    private static final long serialVersionUID = 1L;

    public List<String> sdkSupportChannels;// 前置查询活体支持模式
    public String accessMode = "SDK";// 接入方式
    public String sdkSupportVersion = "";// SDK版本号
    public String hmac;// 签名
}
