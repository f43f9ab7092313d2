/*
 * Groups plain data holders: a name/value header, the fields a mock lookup matches on, and request
 * and response records that each carry a requestId.
 */
package ctrip.flipper.format;

import java.util.ArrayList;
import java.util.List;

/**
 * The request and response records the network reporters and the app console show.
 */
public class CTNetworkReporter {

    /**
     * Both fields are final, so changing a header means building a new instance.
     */
    public static class Header {
        public final String name;
        public final String value;

        public Header(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * What a mock lookup matches a request on.
     */
    public static class PartialRequestInfo {
        public String url;
        public String method;
        public List<Header> headers = new ArrayList<>();
        public byte[] body;
    }

    public static class RequestInfo {
        public String requestId;
        /**
         * "HTTP" or "SOTP".
         */
        public String type;
        public String serverCode;
        public long timeStamp;
        /**
         * Starts as an empty list, so callers can add without a null check; a name may appear more
         * than once.
         */
        public List<Header> headers = new ArrayList<>();
        public String method;
        public String uri;
        public byte[] body;
    }

    public static class ResponseInfo {
        public String requestId;
        public String type;
        public String serverCode;
        public long timeStamp;
        public int statusCode;
        public String extInfo;
        public String gatewayTime;
        public List<Header> headers = new ArrayList<>();
        public byte[] body;
    }
}
