/*
 * Plain serializable holder of the agreement reply: returnCode and returnMessage beside a nested
 * ResultData with the title, body text and link to display. It has no logic.
 */
package com.lantalio.atom.meglive.facelib.network.model;

import java.io.Serializable;

/**
 * The agreement shown before detection.
 */
public class ProtocolResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String returnCode;
    public String returnMessage;
    public ResultData data;

    public static class ResultData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String title;
        public String content;
        public String protocolUrl;
    }
}
