/*
 * Value object handed to SSE listener callbacks such as onOpen and onEvent, built only through its
 * nested Builder. The Builder collects the event source, the raw OkHttp Response, the event id,
 * type and data, any Throwable, the load type and a status code. build then copies them into a new
 * response, which exposes getters and no setters. The Builder's copy constructor starts from an
 * existing response, so a variant can be made with a few fields changed.
 */
package ctrip.android.httpv2.sse;

import okhttp3.Response;
import okhttp3.sse.EventSource;

/**
 * Ctrip SSE链接的response对象
 *
 * 提供给Ctrip业务调用层的 Response 信息类，包含原始Response，对真实请求响应信息的提取、封装，请实现关键的类型、数据直接通过 CtripHTTPSSEResponseget相关方法获取。
 */
public class CtripHTTPSSEResponse {

    /**
     * Unset fields stay null, except loadType, which defaults to network, and statusCode, which
     * defaults to -1.
     */
    public static class Builder {
        private EventSource eventSource; //平台包装事件源对象
        private Response response; //真实响应
        private String responseId; //事件Id
        private String responseType; //事件类型
        private String responseData; //事件的数据内容
        private Throwable throwable; //事件如果失败的异常
        private CtripHTTPSSELoadType loadType = CtripHTTPSSELoadType.network; //sse链接的加载类型
        /**
         * -1 means no code was given; for example, the replayed events built in SSEOnLoadHandler
         * keep -1, while their onOpen sets 200.
         */
        private int statusCode = -1; //事件状态对应的Http响应码

        public Builder() {

        }

        /**
         * A null source leaves the defaults in place, so new Builder(null) behaves like new
         * Builder().
         */
        public Builder(CtripHTTPSSEResponse response) {
            if (response == null) {
                return;
            }
            this.eventSource = response.eventSource;
            this.response = response.response;
            this.responseId = response.responseId;
            this.responseType = response.responseType;
            this.responseData = response.responseData;
            this.throwable = response.throwable;
            this.loadType = response.loadType;
            this.statusCode = response.statusCode;
        }

        /**
         * Each call creates a new response from the Builder's current values, so one Builder can
         * produce several responses.
         */
        public CtripHTTPSSEResponse build() {
            return new CtripHTTPSSEResponse(this);
        }

        public Builder eventSource(EventSource eventSource) {
            this.eventSource = eventSource;
            return this;
        }

        public Builder loadType(CtripHTTPSSELoadType loadType) {
            this.loadType = loadType;
            return this;
        }

        public Builder response(Response response) {
            this.response = response;
            return this;
        }

        public Builder responseData(String responseData) {
            this.responseData = responseData;
            return this;
        }

        public Builder responseId(String responseId) {
            this.responseId = responseId;
            return this;
        }

        public Builder responseType(String responseType) {
            this.responseType = responseType;
            return this;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder throwable(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }
    }

    private EventSource eventSource; //平台包装事件源对象
    private Response response; //真实响应
    private String responseId; //事件Id
    private String responseType; //事件类型
    private String responseData; //事件的数据内容
    private Throwable throwable; //事件如果失败的异常
    private CtripHTTPSSELoadType loadType; //sse链接的加载类型
    private int statusCode; //事件状态对应的Http响应码

    /**
     * Values are read from the Builder once here, and later Builder calls do not change this
     * response.
     */
    public CtripHTTPSSEResponse(Builder builder) {
        this.eventSource = builder.eventSource;
        this.response = builder.response;
        this.responseId = builder.responseId;
        this.responseType = builder.responseType;
        this.responseData = builder.responseData;
        this.throwable = builder.throwable;
        this.loadType = builder.loadType;
        this.statusCode = builder.statusCode;
    }

    public EventSource getEventSource() {
        return eventSource;
    }

    public CtripHTTPSSELoadType getLoadType() {
        return loadType;
    }

    public Response getResponse() {
        return response;
    }

    public String getResponseData() {
        return responseData;
    }

    public String getResponseId() {
        return responseId;
    }

    public String getResponseType() {
        return responseType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Throwable getThrowable() {
        return throwable;
    }


}
