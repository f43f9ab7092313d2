package com.lantalio.faceverify.data.req;

/**
 * Body of checkFace: the detector's result for the server to verify.
 */
public class CheckFaceParam extends ReqParam {

    private static final long serialVersionUID = 1L;

    public String faceToken;
    public String channel;
    public String delta;
}
