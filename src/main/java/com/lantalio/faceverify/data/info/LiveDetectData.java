package com.lantalio.faceverify.data.info;

import java.io.Serializable;

/**
 * What a verifier reports when its detection ends: success, or the error it stopped with.
 */
public class LiveDetectData implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean success;
    public String errorCode;
    public String errorMessage;
    /** The detector's result package, sent to checkFace. */
    public String delta;
}
