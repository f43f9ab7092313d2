/*
 * Immutable settings for one business, a type string and an optional SSLContext, assembled through
 * the nested Builder and read by BusinessManager when it names its threads and opens sockets.
 */
package com.ctrip.socket;

import javax.net.ssl.SSLContext;

public class BusinessConfig {
    private final SSLContext sslContext;
    private final String mBizType;

    private BusinessConfig(Builder builder) {
        this.sslContext = builder.sslContext;
        this.mBizType = builder.mBizType;
    }

    public static class Builder {
        private SSLContext sslContext;
        private String mBizType;

        public Builder() {
        }

        /**
         * Each build copies the builder's current fields, so one builder can produce several
         * configs.
         */
        public BusinessConfig build() {
            return new BusinessConfig(this);
        }

        public Builder setBizType(String bizType) {
            this.mBizType = bizType;
            return this;
        }

        public Builder setSSLContext(SSLContext /*can be null*/ sslContext) {
            this.sslContext = sslContext;
            return this;
        }
    }

    public String getBizType() {
        return mBizType;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }
}
