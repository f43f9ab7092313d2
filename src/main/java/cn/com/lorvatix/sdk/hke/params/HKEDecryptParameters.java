/*
 * Bundles a token, ciphertext bytes, trade content, an optional organization signature and an
 * optional auth context for a decrypt request. checkArguments requires the token, a non-empty
 * encryptData and a non-empty tradeContent, and leaves orgTradeContentSign and authContext
 * unchecked. The encrypted password and client random are read through authContext and its
 * HKEPassword, and come back null when either is missing.
 */
package cn.com.lorvatix.sdk.hke.params;

import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.internal.ArgumentChecker;
import cn.com.lorvatix.sdk.hke.data.HKEAuthContext;
import cn.com.lorvatix.sdk.hke.result.HKEToken;
import cn.com.lorvatix.sdk.hke.util.StringUtils;

public class HKEDecryptParameters {

    public final HKEToken token;
    /**
     * Keeps the caller's array by reference, so later writes to that array show through here.
     */
    public final byte[] encryptData;
    public final String tradeContent;
    public final String orgTradeContentSign;
    public final HKEAuthContext authContext;

    public HKEDecryptParameters(Builder builder) {
        this.token = builder.token;
        this.encryptData = builder.encryptData;
        this.tradeContent = builder.tradeContent;
        this.orgTradeContentSign = builder.orgTradeContentSign;
        this.authContext = builder.authContext;
    }

    public void checkArguments() throws HKEException {
        ArgumentChecker.check(token, 269189148);
        // Rejects both a null array and a zero-length one; the bytes themselves are not inspected.
        ArgumentChecker.check(!(encryptData == null || encryptData.length == 0), 269189149);
        ArgumentChecker.check(!StringUtils.isEmpty(tradeContent), 269189150);
    }


    public static class Builder {

        public HKEToken token;
        public byte[] encryptData;
        public String tradeContent;
        public String orgTradeContentSign;
        public HKEAuthContext authContext;

        public Builder setToken(HKEToken token) {
            this.token = token;
            return this;
        }

        public Builder setEncryptData(byte[] encryptData) {
            this.encryptData = encryptData;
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

        public HKEDecryptParameters build() {
            return new HKEDecryptParameters(this);
        }
    }

    public HKEToken getToken() {
        return token;
    }

    public byte[] getEncryptData() {
        return encryptData;
    }

    public String getTradeContent() {
        return tradeContent;
    }

    public String getOrgTradeContentSign() {
        return orgTradeContentSign;
    }

    public HKEAuthContext getAuthContext() {
        return authContext;
    }

    /**
     * Walks from authContext to getHkePassword and returns null at the first missing link.
     * getHkePassword is called twice, once for the test and once for the read.
     */
    public String getEncryptedPassword() {
        return (authContext == null) ? null : (authContext.getHkePassword() == null ? null : authContext.getHkePassword().getEncryptedPassword());
    }

    /**
     * The same null-safe walk as getEncryptedPassword, ending at the encrypted client random.
     */
    public String getEncryptedClientRandom() {
        return (authContext == null) ? null : (authContext.getHkePassword() == null ? null : authContext.getHkePassword().getEncryptedClientRandom());
    }

}
