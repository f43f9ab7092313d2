package com.lantalio.atom.meglive.facelib.network.model;

import java.io.Serializable;

/**
 * The kit's result: the checkFace reply, or the code the kit stopped with.
 */
public class CheckFaceResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String returnCode;
    public String returnMessage;
    public ResultData data;

    public static class ResultData implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean result;
        public String token;
        /** "Class_method" the host calls by reflection to get the kept images. */
        public String faceDataClazz;
    }
}
