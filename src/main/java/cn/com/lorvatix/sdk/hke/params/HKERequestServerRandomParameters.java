/*
 * Builds an immutable request for a server random from user details, a device ID, extra user info,
 * an encrypted key with subscriber identity, a symmetric key and two force flags. The constructor
 * reads every field through Builder's static accessors. The three build methods differ only in the
 * flags: build() keeps them as they stand, while buildForcePrivacyEncryption and
 * buildForceSymEncryption each set one flag on the builder before constructing. No field is
 * validated here.
 */
package cn.com.lorvatix.sdk.hke.params;

/**
 * 请求服务端随机数的参数构建类
 */
public final class HKERequestServerRandomParameters {
    public final String userName; // 姓名

    public final String identityType; // 证件类型，为NULL时默认为："0"

    public final String identityNumber; // 证件号码

    public final String phoneNumber; // 手机号码

    public final String deviceID; // 设备标识

    public final String extraUserInfo; // 扩展用户信息

    public final String encryptedKey; // 密文密钥

    public final String subscriberIdentity; // 订阅者标识

    public final String symEncryptionKey; // 对称加密密钥

    public final boolean forcePrivacyEncryption; //是否强制使用隐私保护

    public final boolean forceSymEncryption; //是否强制使用对称密钥

    /**
     * Each final field is read through its own static accessor on Builder, so adding a field means
     * adding both a builder field and an accessor.
     */
    public HKERequestServerRandomParameters(Builder builder) {
        userName = Builder.getUserName(builder);
        identityType = Builder.getIdentityType(builder);
        identityNumber = Builder.getIdentityNumber(builder);
        phoneNumber = Builder.getPhoneNumber(builder);
        deviceID = Builder.getDeviceID(builder);
        extraUserInfo = Builder.getExtraUserInfo(builder);
        encryptedKey = Builder.getEncryptedKey(builder);
        subscriberIdentity = Builder.getSubscriberIdentity(builder);
        symEncryptionKey = Builder.getSymEncryptionKey(builder);
        forcePrivacyEncryption = Builder.isForcePrivacyEncryption(builder);
        forceSymEncryption = Builder.isForceSymEncryption(builder);
    }

    /**
     * The fields are public, so assigning identityType directly bypasses the "0" default that
     * setBaseInfo applies.
     */
    public static final class Builder {
        public String userName;

        public String identityType;

        public String identityNumber;

        public String phoneNumber;

        public String deviceID;

        public String extraUserInfo;

        public String encryptedKey;

        public String subscriberIdentity;

        public String symEncryptionKey;

        public boolean forcePrivacyEncryption = false; //是否强制使用隐私保护

        public boolean forceSymEncryption = false; //是否强制使用对称密钥

        /** 设置用户基本信息，证件类型为NULL时默认为"0" */
        public Builder setBaseInfo(String userName, String identityType, String identityNumber, String phoneNumber) {
            this.userName = userName;
            // Only null is replaced. For example, setBaseInfo(n, null, id, p) stores "0", while an
            // empty identityType stays empty.
            this.identityType = identityType == null ? "0" : identityType;
            this.identityNumber = identityNumber;
            this.phoneNumber = phoneNumber;
            return this;
        }

        /** 设置设备标识 */
        public Builder setDeviceID(String deviceID) {
            this.deviceID = deviceID;
            return this;
        }

        /** 设置拓展用户信息参数 */
        public Builder setExtraUserInfo(String extraUserInfo) {
            this.extraUserInfo = extraUserInfo;
            return this;
        }

        /**
         * 设置密文密钥和订阅者标识
         */
        public Builder setEncrypted(String encryptedKey, String subscriberIdentity) {
            // Stored as a pair; nothing here requires one value to be set when the other is.
            this.encryptedKey = encryptedKey;
            this.subscriberIdentity = subscriberIdentity;
            return this;
        }

        /**
         * 设置对称加密密钥
         */
        public Builder setSymEncryptionKey(String symEncryptionKey) {
            this.symEncryptionKey = symEncryptionKey;
            return this;
        }

        /**
         *
         * @return 请求参数对象
         */
        public HKERequestServerRandomParameters build() {
            return new HKERequestServerRandomParameters(this);
        }

        /**
         * 强制使用隐私保护并创建请求参数
         *
         * @return 请求参数对象
         */
        public HKERequestServerRandomParameters buildForcePrivacyEncryption() {
            // The flag stays true on this builder, so a later build() from it also forces privacy
            // encryption.
            this.forcePrivacyEncryption = true;
            return new HKERequestServerRandomParameters(this);
        }

        /**
         * 强制使用对称密钥并创建请求参数
         *
         * @return 请求参数对象
         */
        public HKERequestServerRandomParameters buildForceSymEncryption() {
            // This flag also stays set on the builder, so calling both force methods in turn on
            // one builder gives parameters with both flags true.
            this.forceSymEncryption = true;
            return new HKERequestServerRandomParameters(this);
        }

        /**
         * These static accessors return the raw builder values, with no defaults applied, for the
         * outer constructor.
         */
        public static String getUserName(Builder builder) {
            return builder.userName;
        }

        public static String getIdentityType(Builder builder) {
            return builder.identityType;
        }

        public static String getIdentityNumber(Builder builder) {
            return builder.identityNumber;
        }

        public static String getPhoneNumber(Builder builder) {
            return builder.phoneNumber;
        }

        public static String getDeviceID(Builder builder) {
            return builder.deviceID;
        }

        public static String getExtraUserInfo(Builder builder) {
            return builder.extraUserInfo;
        }

        public static String getEncryptedKey(Builder builder) {
            return builder.encryptedKey;
        }

        public static String getSubscriberIdentity(Builder builder) {
            return builder.subscriberIdentity;
        }

        public static String getSymEncryptionKey(Builder builder) {
            return builder.symEncryptionKey;
        }

        public static boolean isForcePrivacyEncryption(Builder builder) {
            return builder.forcePrivacyEncryption;
        }

        public static boolean isForceSymEncryption(Builder builder) {
            return builder.forceSymEncryption;
        }
    }
}
