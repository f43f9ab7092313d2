/*
 * Collects the handler-to-priority map, a global completion listener and an optional pre-handle
 * interceptor, which CTRouter.init reads once. Building without a listener falls back to a default
 * that only logs start, success and error with the request URL.
 */
package ctrip.foundation.crouter.core;

import ctrip.foundation.util.LogUtil;

import java.util.Map;

/**
 * Global configuration class
 */

public class CTUrlHandlerConfig {

    /**
     * Priority value callers can put in the handler map; this class does not read it.
     */
    public static final int DefaultPriority = 0;
    private static final String tag = "CTUrlHandlerCenter";

    /**
     * Each config instance creates its own default listener; it logs at debug level under the tag
     * above and adds the result code on error.
     */
    private ICTRouterCompleteListener defaultGlobalCompleteListener = new ICTRouterCompleteListener() {
        @Override
        public void onStart(CTUriRequest request) {
            LogUtil.d(tag, "CtripRouter go start, url:" + request.getUrl());
        }

        @Override
        public void onSuccess(CTUriRequest request) {
            LogUtil.d(tag, "CtripRouter go success, url:" + request.getUrl());
        }

        @Override
        public void onError(CTUriRequest request, int resultCode) {
            LogUtil.d(tag, "CtripRouter go error, url:" + request.getUrl()+"; resultCode:" + resultCode);
        }

    };

    /**
     * Keys are handlers and values their priorities; stays null when the builder never set it.
     */
    private Map<CtripUriHandler, Integer> mHandlers;
    private ICTRouterCompleteListener mGlobalCompleteListener;
    private ICTUriInterceptor preHandleInterceptor;

    private CTUrlHandlerConfig(Builder builder) {
        mHandlers = builder.mHandlers;
        // The default is also written back into the builder, so building again from the same
        // builder reuses this config's default listener.
        if (builder.mGlobalCompleteListener == null) {
            builder.mGlobalCompleteListener = defaultGlobalCompleteListener;
        }
        mGlobalCompleteListener = builder.mGlobalCompleteListener;
        preHandleInterceptor = builder.interceptor;
    }

    public ICTRouterCompleteListener getGlobalCompleteListener() {
        return mGlobalCompleteListener;
    }

    public Map<CtripUriHandler, Integer> getHandlers() {
        return mHandlers;
    }

    public ICTUriInterceptor getPreHandleInterceptor() {
        return preHandleInterceptor;
    }

    public static class Builder {
        private Map<CtripUriHandler, Integer> mHandlers;
        private ICTRouterCompleteListener mGlobalCompleteListener;
        private ICTUriInterceptor interceptor;

        public Builder handlers(Map<CtripUriHandler, Integer> mHandlers) {
            this.mHandlers = mHandlers;
            return this;
        }

        public Builder globalCompleteListener(ICTRouterCompleteListener mGlobalCompleteListener) {
            this.mGlobalCompleteListener = mGlobalCompleteListener;
            return this;
        }

        public Builder preHandleInterceptor(ICTUriInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public CTUrlHandlerConfig build() {
            return new CTUrlHandlerConfig(this);
        }
    }

}
