/*
 * Holds the inputs of a certificate update in one of two shapes, chosen by which builder
 * constructs it: BuilderV1 gives a legacy form with only the org signature and custom extension,
 * while BuilderV2 adds token, user info and auth extension. The legacyV1 flag records the shape,
 * and each check method rejects the other shape. Callers therefore pair checkArgumentsV1 with V1
 * objects and checkArgumentsV2 with V2 objects.
 */
package cn.com.lorvatix.sdk.hke.params;

import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.internal.Preconditions;
import cn.com.lorvatix.sdk.hke.data.HKEUserInfo;
import cn.com.lorvatix.sdk.hke.result.HKEToken;
import cn.com.lorvatix.sdk.hke.util.StringUtil;

public class HKEUpdateCertParameters {
    /**
     * True only for objects made from BuilderV1; both check methods read it to refuse the wrong
     * shape.
     */
    public final boolean legacyV1;

    public final HKEToken token;
    public final HKEUserInfo userInfo;
    public final String orgCertUpdateSignature;
    public final String customExtension;
    public final String authExtension;
    /**
     * From BuilderV1 this follows forceOrgUpdateSignature; from BuilderV2 it is always true.
     */
    public final boolean orgSignatureRequired;


    public HKEUpdateCertParameters(BuilderV1 buildV1) {
        legacyV1 = true;

        // The legacy form carries no token, user info or auth extension, so their getters return
        // null for it.
        token = null;
        userInfo = null;
        orgCertUpdateSignature = buildV1.orgCertUpdateSignature;
        customExtension = buildV1.customExtension;
        authExtension = null;
        orgSignatureRequired = buildV1.forceOrgUpdateSignature;
    }

    public HKEUpdateCertParameters(BuilderV2 builderV2) {
        legacyV1 = false;

        token = builderV2.token;
        userInfo = builderV2.userInfo;
        orgCertUpdateSignature = builderV2.orgCertUpdateSignature;
        customExtension = builderV2.customExtension;
        authExtension = builderV2.authExtension;
        orgSignatureRequired = true;
    }


    public void checkArgumentsV1() throws HKEException {
        Preconditions.checkArgument(legacyV1, 269156386);

        // The signature is demanded only when the builder forced it; after the plain build() a
        // null or empty signature passes.
        if (orgSignatureRequired) {
            Preconditions.checkArgument(!StringUtil.isEmpty(orgCertUpdateSignature), 269189153);
        }
    }

    public void checkArgumentsV2() throws HKEException {
        Preconditions.checkArgument(!legacyV1, 269156386);

        // The token is checked first, then user info, whose own checkArguments runs only after the
        // null check on it; the signature is required unconditionally in this shape.
        Preconditions.checkNotNull(token, 269189152);

        Preconditions.checkNotNull(userInfo, 269189154);
        userInfo.checkArguments();

        Preconditions.checkArgument(!StringUtil.isEmpty(orgCertUpdateSignature), 269189153);
    }

    public HKEToken getToken() {
        return token;
    }

    public HKEUserInfo getUserInfo() {
        return userInfo;
    }

    public String getOrgCertUpdateSignature() {
        return orgCertUpdateSignature;
    }

    public String getCustomExtension() {
        return customExtension;
    }

    public String getAuthExtension() {
        return authExtension;
    }

    public static class BuilderV1 {
        public String orgCertUpdateSignature;
        public String customExtension;
        /**
         * Defaults to false; only buildForceOrgUpdateSignature sets it.
         */
        public boolean forceOrgUpdateSignature = false;

        public BuilderV1() {
        }

        public BuilderV1 setOrgCertUpdateSignature(String orgCertUpdateSignature) {
            this.orgCertUpdateSignature = orgCertUpdateSignature;
            return this;
        }

        public BuilderV1 setCustomExtension(String customExtension) {
            this.customExtension = customExtension;
            return this;
        }

        public HKEUpdateCertParameters build() {
            return new HKEUpdateCertParameters(this);
        }

        /**
         * Sets the flag on the builder itself, so any later build() from this same builder also
         * yields an object that requires the signature.
         */
        public HKEUpdateCertParameters buildForceOrgUpdateSignature() {
            forceOrgUpdateSignature = true;
            return new HKEUpdateCertParameters(this);
        }

    }

    public static class BuilderV2 {
        public HKEToken token;
        public HKEUserInfo userInfo;
        public String orgCertUpdateSignature;
        public String customExtension;
        public String authExtension;

        public BuilderV2() {
        }

        public BuilderV2 setToken(HKEToken token) {
            this.token = token;
            return this;
        }

        public BuilderV2 setUserInfo(HKEUserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public BuilderV2 setOrgCertUpdateSignature(String orgCertUpdateSignature) {
            this.orgCertUpdateSignature = orgCertUpdateSignature;
            return this;
        }

        public BuilderV2 setCustomExtension(String customExtension) {
            this.customExtension = customExtension;
            return this;
        }

        public BuilderV2 setAuthExtension(String authExtension) {
            this.authExtension = authExtension;
            return this;
        }

        public HKEUpdateCertParameters build() {
            return new HKEUpdateCertParameters(this);
        }
    }

}
