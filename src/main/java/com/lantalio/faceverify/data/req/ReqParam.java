package com.lantalio.faceverify.data.req;

import java.io.Serializable;

/**
 * Body of a face SDK request; every request carries the verification token.
 */
public class ReqParam implements Serializable {

    private static final long serialVersionUID = 1L;

    public String token;
}
