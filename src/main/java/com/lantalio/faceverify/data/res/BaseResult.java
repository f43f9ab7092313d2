package com.lantalio.faceverify.data.res;

import java.io.Serializable;

/**
 * Common reply of the face SDK server: returnCode "0" is success.
 */
public class BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String returnCode;

    public String returnMessage;

    public boolean isSuccess() {
        return "0".equals(returnCode);
    }
}
