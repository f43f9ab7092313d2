package com.lantalio.faceverify.data.res;

import java.io.Serializable;

/**
 * Parameters of the cloud face channels; faceId is the face token of the query reply.
 */
public class TencentParam implements Serializable {

    private static final long serialVersionUID = 1L;

    public String faceId;
    public String orderNo;
    public String appId;
    public String userId;
    public String nonce;
    public String sign;
    public String licence;
}
