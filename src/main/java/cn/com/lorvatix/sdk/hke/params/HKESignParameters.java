/*
 * Carries the inputs of a signing call, assembled through the nested Builder and validated by
 * checkArguments before use. The constructor copies the builder's fields into final fields once,
 * so assigning new values on the builder later does not change an object already built; only token
 * and tradeContent are required.
 */
package cn.com.lorvatix.sdk.hke.params;

import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.internal.Preconditions;
import cn.com.lorvatix.sdk.hke.data.HKEAuthContext;
import cn.com.lorvatix.sdk.hke.result.HKEToken;
import cn.com.lorvatix.sdk.hke.util.StringUtil;

public class HKESignParameters {
    public final HKEToken token;
    public final String tradeContent;
    public final String orgTradeContentSign;
    public final HKEAuthContext authContext;

    public HKESignParameters(Builder builder) {
        token = builder.token;
        tradeContent = builder.tradeContent;
        orgTradeContentSign = builder.orgTradeContentSign;
        authContext = builder.authContext;
    }

    /**
     * Requires a non-null token and a tradeContent that StringUtil.isEmpty does not count as
     * empty, each with its own code; orgTradeContentSign and authContext are left unchecked, so
     * either may be null.
     */
    public void checkArguments() throws HKEException {
        Preconditions.checkNotNull(token, 269189129);
        Preconditions.checkArgument(!StringUtil.isEmpty(tradeContent), 269189130);
    }

    public String getTradeContent() {
        return tradeContent;
    }

    public HKEToken getToken() {
        return token;
    }

    public HKEAuthContext getAuthContext() {
        return authContext;
    }

    /**
     * Walks authContext and then its HkePassword, returning null instead of failing when either is
     * missing; getEncryptedClientRandom below follows the same path.
     */
    public String getEncryptedPassword() {
        return authContext == null ? null :
                (authContext.getHkePassword() == null ? null : authContext.getHkePassword().getEncryptedPassword());
    }

    public String getEncryptedClientRandom() {
        return authContext == null ? null :
                (authContext.getHkePassword() == null ? null : authContext.getHkePassword().getEncryptedClientRandom());
    }

    public String getOrgTradeContentSign() {
        return orgTradeContentSign;
    }

    public static class Builder {
        public HKEToken token;
        public String tradeContent;
        public String orgTradeContentSign;
        public HKEAuthContext authContext;

        public Builder() {}

        public Builder setToken(HKEToken token) {
            this.token = token;
            return this;
        }

        public Builder setTradeContent(String tradeContent) {
            this.tradeContent = tradeContent;
            return this;
        }

        public Builder setOrgTradeContentSign(String orgTradeContentSign) {
            this.orgTradeContentSign = orgTradeContentSign;
            return this;
        }

        public Builder setAuthContext(HKEAuthContext authContext) {
            this.authContext = authContext;
            return this;
        }

        /**
         * Builds without any validation, so an incomplete builder still yields an object; missing
         * values only surface in checkArguments.
         */
        public HKESignParameters build() {
            return new HKESignParameters(this);
        }

    }

}
