/*
 * Holds the token, the new password, the user info and an optional organization signature for
 * setting a password, copied from a Builder. checkArguments requires the three objects and a
 * non-empty encrypted password and client random from the HKEPassword, then runs the user info's
 * own checks. orgSignature is never checked.
 */
package cn.com.lorvatix.sdk.hke.params;

import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.internal.ArgumentChecker;
import cn.com.lorvatix.sdk.hke.data.HKEPassword;
import cn.com.lorvatix.sdk.hke.data.HKEUserInfo;
import cn.com.lorvatix.sdk.hke.result.HKEToken;
import cn.com.lorvatix.sdk.hke.util.StringUtils;

/**
 * 设置新密码参数
 */
public class HKESetPasswordParameters {

    public final HKEToken token;
    public final HKEPassword password;
    public final HKEUserInfo userInfo;
    public final String orgSignature;

    public HKESetPasswordParameters(Builder builder) {
        this.token = builder.token;
        this.password = builder.password;
        this.userInfo = builder.userInfo;
        this.orgSignature = builder.orgSignature;
    }

    /**
     * 检查参数是否合法
     */
    public void checkArguments() throws HKEException {
        // The null checks come before the getter checks and userInfo.checkArguments, which rely on
        // them; the first failure decides the reported code.
        ArgumentChecker.check(token, 269189132);
        ArgumentChecker.check(password, 269189133);
        ArgumentChecker.check(userInfo, 269189134);
        ArgumentChecker.check(!StringUtils.isEmpty(getEncryptedPassword()), 269189136);
        ArgumentChecker.check(!StringUtils.isEmpty(getEncryptedClientRandom()), 269189137);
        userInfo.checkArguments();
    }

    public static class Builder {

        public HKEToken token;
        public HKEPassword password;
        public HKEUserInfo userInfo;
        public String orgSignature;

        public Builder setToken(HKEToken token) {
            this.token = token;
            return this;
        }

        public Builder setPassword(HKEPassword password) {
            this.password = password;
            return this;
        }

        public Builder setUserInfo(HKEUserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setOrgSignature(String orgSignature) {
            this.orgSignature = orgSignature;
            return this;
        }

        /**
         * 创建参数
         */
        public HKESetPasswordParameters build() {
            return new HKESetPasswordParameters(this);
        }

    }

    public HKEToken getToken() {
        return token;
    }

    public HKEPassword getPassword() {
        return password;
    }

    public HKEUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Returns null when password is absent, so it can be called before checkArguments.
     */
    public String getEncryptedPassword() {
        return (password != null) ? password.getEncryptedPassword() : null;
    }

    /**
     * Same null-safe read, for the encrypted client random.
     */
    public String getEncryptedClientRandom() {
        return (password != null) ? password.getEncryptedClientRandom() : null;
    }

    public String getOrgSignature() {
        return orgSignature;
    }

}
