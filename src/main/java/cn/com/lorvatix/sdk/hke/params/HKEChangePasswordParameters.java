/*
 * Collects the token, the old and new passwords and the user info for a password change, copied
 * once from a Builder. checkArguments verifies that each object is present and that both passwords
 * supply an encrypted password and an encrypted client random. It then delegates to the user
 * info's own checks. The getEncrypted helpers read from the HKEPassword objects on each call and
 * return null when a password is absent.
 */
package cn.com.lorvatix.sdk.hke.params;

import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.internal.ArgumentChecker;
import cn.com.lorvatix.sdk.hke.data.HKEPassword;
import cn.com.lorvatix.sdk.hke.data.HKEUserInfo;
import cn.com.lorvatix.sdk.hke.result.HKEToken;
import cn.com.lorvatix.sdk.hke.util.StringUtils;

/**
 * 修改密码参数
 */
public class HKEChangePasswordParameters {

    public final HKEToken token;
    public final HKEPassword passwordOld;
    public final HKEPassword passwordNew;
    public final HKEUserInfo userInfo;

    public HKEChangePasswordParameters(Builder builder) {
        this.token = builder.token;
        this.passwordOld = builder.passwordOld;
        this.passwordNew = builder.passwordNew;
        this.userInfo = builder.userInfo;
    }

    /**
     * 检查参数是否合法
     */
    public void checkArguments() throws HKEException {
        // The null checks come first because the getter checks and userInfo.checkArguments below
        // rely on them. The first failing check decides which code is reported.
        ArgumentChecker.check(token, 269189139);
        ArgumentChecker.check(passwordOld, 269189140);
        ArgumentChecker.check(passwordNew, 269189141);
        ArgumentChecker.check(userInfo, 269189142);
        ArgumentChecker.check(!StringUtils.isEmpty(getEncryptedPasswordOld()), 269189143);
        ArgumentChecker.check(!StringUtils.isEmpty(getEncryptedClientRandomOld()), 269189144);
        ArgumentChecker.check(!StringUtils.isEmpty(getEncryptedPasswordNew()), 269189145);
        ArgumentChecker.check(!StringUtils.isEmpty(getEncryptedClientRandomNew()), 269189146);
        // Runs last, so real-name errors are reported only after every password field has passed.
        userInfo.checkArguments();
    }

    /**
     * Builder with public fields and chaining setters; build() copies the current fields without
     * validating them.
     */
    public static class Builder {

        public HKEToken token;
        public HKEPassword passwordOld;
        public HKEPassword passwordNew;
        public HKEUserInfo userInfo;

        public Builder setToken(HKEToken token) {
            this.token = token;
            return this;
        }

        public Builder setPasswordOld(HKEPassword password) {
            this.passwordOld = password;
            return this;
        }

        public Builder setPasswordNew(HKEPassword password) {
            this.passwordNew = password;
            return this;
        }

        public Builder setUserInfo(HKEUserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        /**
         * 创建参数
         */
        public HKEChangePasswordParameters build() {
            return new HKEChangePasswordParameters(this);
        }

    }

    public HKEToken getToken() {
        return token;
    }

    public HKEPassword getPasswordOld() {
        return passwordOld;
    }

    public HKEPassword getPasswordNew() {
        return passwordNew;
    }

    public HKEUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Returns null instead of throwing when passwordOld is absent, so it can be called before
     * checkArguments.
     */
    public String getEncryptedPasswordOld() {
        return (passwordOld != null) ? passwordOld.getEncryptedPassword() : null;
    }

    /**
     * Same null-safe read, taken from the new password.
     */
    public String getEncryptedPasswordNew() {
        return (passwordNew != null) ? passwordNew.getEncryptedPassword() : null;
    }

    public String getEncryptedClientRandomOld() {
        return (passwordOld != null) ? passwordOld.getEncryptedClientRandom() : null;
    }

    public String getEncryptedClientRandomNew() {
        return (passwordNew != null) ? passwordNew.getEncryptedClientRandom() : null;
    }
}
