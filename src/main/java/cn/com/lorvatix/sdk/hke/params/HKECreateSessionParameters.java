/*
 * Holds the inputs for creating a session: a required user identity string, optional real-name
 * info and an optional organization device string, all copied from a Builder. checkArguments
 * requires a non-empty userIdentity and validates userInfo only when one was supplied.
 * orgDeviceInfo is never checked.
 */
package cn.com.lorvatix.sdk.hke.params;

import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.internal.ArgumentChecker;
import cn.com.lorvatix.sdk.hke.data.HKEUserInfo;
import cn.com.lorvatix.sdk.hke.util.StringUtils;

public class HKECreateSessionParameters {

    public final String userIdentity;    // 用户身份标识，必填

    public final HKEUserInfo userInfo;   // 实名信息，非必填

    public final String orgDeviceInfo;

    public HKECreateSessionParameters(Builder builder) {
        this.userIdentity = builder.userIdentity;
        this.userInfo = builder.userInfo;
        this.orgDeviceInfo = builder.orgDeviceInfo;
    }

    /**
     * 检查参数是否合法
     */
    public void checkArguments() throws HKEException {
        // userIdentity is checked before userInfo, so a missing identity is reported even when the
        // user info is also invalid.
        ArgumentChecker.check(!StringUtils.isEmpty(userIdentity), 269189126);

        if (null != userInfo) {
            // 如果传入了实名信息,先做检查验证
            userInfo.checkArguments();
        }
    }

    public static class Builder {

        public String userIdentity;
        public HKEUserInfo userInfo;
        public String orgDeviceInfo;

        public Builder setUserIdentity(String userIdentity) {
            this.userIdentity = userIdentity;
            return this;
        }

        public Builder setUserInfo(HKEUserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setOrgDeviceInfo(String orgDeviceInfo) {
            this.orgDeviceInfo = orgDeviceInfo;
            return this;
        }

        /**
         * Copies the fields without validation; call checkArguments on the result.
         */
        public HKECreateSessionParameters build() {
            return new HKECreateSessionParameters(this);
        }
    }


    public String getUserIdentity() {
        return userIdentity;
    }

    public HKEUserInfo getUserInfo() {
        return userInfo;
    }

    public String getOrgDeviceInfo() {
        return orgDeviceInfo;
    }
}
