package com.lantalio.faceverify.data.info;

import java.io.Serializable;
import java.util.List;

/**
 * Error-code tips from the server, cached with the time they were fetched.
 */
public class ErrorCodeMappingsData implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<ErrorMappingInfo> errorMapping;
    public long lastFetchTime;
    public long cacheMinutes;

    public static class ErrorMappingInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String errorCode;
        public String errorTips;
    }
}
