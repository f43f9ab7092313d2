package com.lantalio.atom.meglive.facelib.constact;

/**
 * Stages of one liveness run, in order.
 */
public enum LivenessStatus {
    NONE, PRE_INIT, PRE_DETECT, DETECT_ACTION, DETECT_END
}
