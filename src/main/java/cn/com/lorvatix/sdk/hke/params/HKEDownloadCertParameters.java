/*
 * Carries the inputs for downloading a certificate in one of two forms, chosen by which builder
 * made it. Builder yields the V2 form, which has a token, user info and an auth extension, and
 * always forces the organization signature. BuilderV1 yields the V1 form, which keeps only the
 * signature and custom extension and sets token, userInfo and authExtension to null. isV1 records
 * the form, and each form has its own check method, which rejects the other form.
 */
package cn.com.lorvatix.sdk.hke.params;

import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.internal.ArgumentChecker;
import cn.com.lorvatix.sdk.hke.data.HKEUserInfo;
import cn.com.lorvatix.sdk.hke.result.HKEToken;
import cn.com.lorvatix.sdk.hke.util.StringUtils;

/**
 * 下载证书请求参数（用户身份校验参数）
 */
public class HKEDownloadCertParameters {

    /**
     * True only for instances made by BuilderV1; checkArgumentsV1 and checkArgumentsV2 each
     * require their matching value.
     */
    public final boolean isV1;

    public final HKEToken token;

    public final HKEUserInfo userInfo;

    public final String orgCertRequestSignature;

    public final String customExtension;

    public final String authExtension;

    /**
     * Always true for the V2 form. For V1 it is false unless buildForceOrgRequestSignature was
     * used, and while it is false checkArgumentsV1 accepts an empty signature.
     */
    public final boolean forceOrgRequestSignature;

    public HKEDownloadCertParameters(Builder builder) {
        this.isV1 = false;
        this.token = builder.token;
        this.userInfo = builder.userInfo;
        this.orgCertRequestSignature = builder.orgCertRequestSignature;
        this.customExtension = builder.customExtension;
        this.authExtension = builder.authExtension;
        this.forceOrgRequestSignature = true;
    }

    public HKEDownloadCertParameters(BuilderV1 builder) {
        this.isV1 = true;
        this.token = null;
        this.userInfo = null;
        this.orgCertRequestSignature = builder.orgCertRequestSignature;
        this.customExtension = builder.customExtension;
        this.authExtension = null;
        this.forceOrgRequestSignature = builder.forceOrgRequestSignature;
    }

    /**
     * 校验输入参数
     */
    public void checkArgumentsV1() throws HKEException {
        // Uses the same code that checkArgumentsV2 reports for the opposite mismatch.
        ArgumentChecker.check(isV1, 269156386);
        // 强制机构签名时才校验签名
        if (forceOrgRequestSignature) {
            ArgumentChecker.check(!StringUtils.isEmpty(orgCertRequestSignature), 269156377);
        }
    }

    /**
     * 校验输入参数
     */
    public void checkArgumentsV2() throws HKEException {
        // After the form check, the token and userInfo must be present, the user info must pass
        // its own checks, and the signature must be non-empty whatever forceOrgRequestSignature
        // says.
        ArgumentChecker.check(!isV1, 269156386);
        ArgumentChecker.check(token, 269189123);
        ArgumentChecker.check(userInfo, 269189124);
        // Relies on the null check on userInfo just before it.
        userInfo.checkArguments();
        ArgumentChecker.check(!StringUtils.isEmpty(orgCertRequestSignature), 269189125);
    }

    /**
     * 下载证书构造函数
     */
    public static class Builder {

        public HKEToken token;

        public HKEUserInfo userInfo;

        public String orgCertRequestSignature;

        public String customExtension;

        public String authExtension;

        public Builder() {
        }

        public Builder setToken(HKEToken token) {
            this.token = token;
            return this;
        }

        public Builder setUserInfo(HKEUserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setCustomExtension(String customExtension) {
            this.customExtension = customExtension;
            return this;
        }


        public Builder setOrgCertRequestSignature(String orgCertRequestSignature) {
            this.orgCertRequestSignature = orgCertRequestSignature;
            return this;
        }


        public Builder setAuthExtension(String authExtension) {
            this.authExtension = authExtension;
            return this;
        }


        /**
         * 创建下载证书参数
         */
        public HKEDownloadCertParameters build() {
            return new HKEDownloadCertParameters(this);
        }

    }

    /**
     * 下载证书构造函数v1
     */
    public static class BuilderV1 {

        public String orgCertRequestSignature;

        public String customExtension;

        public boolean forceOrgRequestSignature = false;

        public BuilderV1() {
        }

        public BuilderV1 setCustomExtension(String customExtension) {
            this.customExtension = customExtension;
            return this;
        }


        public BuilderV1 setOrgCertRequestSignature(String orgCertRequestSignature) {
            this.orgCertRequestSignature = orgCertRequestSignature;
            return this;
        }


        /**
         * 创建下载证书参数
         */
        public HKEDownloadCertParameters build() {
            // Uses the flag as it stands, which is false unless buildForceOrgRequestSignature
            // already ran on this builder.
            return new HKEDownloadCertParameters(this);
        }

        /**
         * Sets the flag on the builder itself, so a later build() on the same builder also yields
         * parameters that require the signature.
         */
        public HKEDownloadCertParameters buildForceOrgRequestSignature() {
            this.forceOrgRequestSignature = true;
            return new HKEDownloadCertParameters(this);
        }

    }

    public HKEToken getToken() {
        return token;
    }

    public HKEUserInfo getUserInfo() {
        return userInfo;
    }

    public String getCustomExtension() {
        return customExtension;
    }

    public String getOrgCertRequestSignature() {
        return orgCertRequestSignature;
    }


    public String getAuthExtension() {
        return authExtension;
    }

}
