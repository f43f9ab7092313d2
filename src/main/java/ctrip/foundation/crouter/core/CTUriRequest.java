/*
 * Carries the context, URL, a URL mapping flag and display params for one routing call; it is made
 * through Builder, and afterwards only the URL can be replaced via setUrl.
 */
package ctrip.foundation.crouter.core;

import android.content.Context;
import android.text.TextUtils;

import ctrip.foundation.ProguardKeep;

/**
 * Request parameters
 */

@ProguardKeep
public class CTUriRequest {

    private String url;
    private boolean urlMappingEnable = true;
    private Context mContext;
    private CTUriRequestParams params;

    private CTUriRequest(Builder builder){
        mContext = builder.mContext;
        url = builder.url;
        urlMappingEnable = builder.urlMappingEnable;

        // params is never null after construction, so getParams and isUriEmpty use it without
        // checks.
        if (builder.params == null) {
            params = new CTUriRequestParams();
        } else {
            params = builder.params;
        }
    }

    /**
     * A request counts as empty only when both the URL and the params' webview show text are
     * empty; show text with no URL still passes.
     */
    public boolean isUriEmpty() {
        return TextUtils.isEmpty(url) && TextUtils.isEmpty(params.getWebviewShowText());
    }

    public Context getContext() {
        return mContext;
    }

    public CTUriRequestParams getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUrlMappingEnable() {
        return urlMappingEnable;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @ProguardKeep
    public static class Builder {
        private String url;
        private Context mContext;
        private boolean urlMappingEnable = true;
        private CTUriRequestParams params = new CTUriRequestParams();

        public Builder() {
        }

        public Builder context(Context context) {
            mContext = context;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder urlMappingEnable(boolean enable) {
            this.urlMappingEnable = enable;
            return this;
        }

        public Builder params(CTUriRequestParams params) {
            // A null argument keeps the previous params, which start as a fresh
            // CTUriRequestParams.
            if (params != null) {
                this.params = params;
            }
            return this;
        }

        public CTUriRequest build() {
            return new CTUriRequest(this);
        }

        /**
         * Overwrites this builder's fields from the request, sharing the same params object, then
         * builds; a null request builds from the builder's current state.
         */
        public CTUriRequest copy(CTUriRequest request) {
            if (request != null) {
                mContext = request.mContext;
                url = request.url;
                params = request.params;
                urlMappingEnable = request.urlMappingEnable;
            }
            return build();
        }
    }
}
