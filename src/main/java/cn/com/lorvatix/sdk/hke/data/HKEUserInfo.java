/*
 * Holds one user's real-name details as immutable fields, copied from a mutable Builder by
 * build(). Callers chain Builder setters, call build(), then call checkArguments, because the
 * constructor validates nothing. getExtUserInfoJson passes the enterprise operator, individual
 * channel and IFAA device fields to NativeCrypto._aa8b196d5c and returns whatever string it
 * produces.
 */
package cn.com.lorvatix.sdk.hke.data;

import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.NativeCrypto;
import cn.com.lorvatix.sdk.hke.internal.ArgumentChecker;
import cn.com.lorvatix.sdk.hke.util.StringUtils;

/**
 * 用户信息
 */
public class HKEUserInfo {

    public final String name;

    public final String identityType;

    public final String identityNumber;

    public final String phoneNumber;

    public final String appointedUserId;

    public final String encryptedSensitiveKey;

    public final String enterpriseOperator; //企业证书——主操作人

    public final String individualChannel; //个人证书——渠道参数

    public final String ifaaDeviceInfo;

    /**
     * 实名用户信息
     *
     * @param builder 指定用户建造者
     */
    public HKEUserInfo(Builder builder) {
        // Copies the builder's fields as they are, so identityType is null when setBaseInfo was
        // never called and the public field was never set directly.
        this.name = builder.name;
        this.identityType = builder.identityType;
        this.identityNumber = builder.identityNumber;
        this.phoneNumber = builder.phoneNumber;
        this.appointedUserId = builder.appointedUserId;
        this.encryptedSensitiveKey = builder.encryptedSensitiveKey;
        this.enterpriseOperator = builder.enterpriseOperator;
        this.individualChannel = builder.individualChannel;
        this.ifaaDeviceInfo = builder.ifaaDeviceInfo;
    }

    /**
     * 验证参数是否完整
     */
    public void checkArguments() throws HKEException {

        // Checks run in order, so a missing name is reported before a missing identity number;
        // identityType and phoneNumber are not checked at all.
        ArgumentChecker.check(!StringUtils.isEmpty(name), 269156353);

        ArgumentChecker.check(!StringUtils.isEmpty(identityNumber), 269156354);

        /* 企业主操作人与个人渠道参数不可同时设置 */
        ArgumentChecker.check((StringUtils.isEmpty(enterpriseOperator) || StringUtils.isEmpty(individualChannel)), 269156376);

        // The exclusivity rule above passes when either field is empty: operator "A" with a null
        // channel is accepted, but both set is rejected. Here a non-empty encryptedSensitiveKey
        // also requires appointedUserId; with no key, appointedUserId may be empty.
        if (!StringUtils.isEmpty(encryptedSensitiveKey)) {
            ArgumentChecker.check(!StringUtils.isEmpty(appointedUserId), 269156355);
        }

    }

    /**
     * Builder with public fields and chaining setters; each build() call snapshots the fields as
     * they are at that moment, so one builder can produce several instances.
     */
    public static class Builder {

        public String name;

        public String identityType;

        public String identityNumber;

        public String phoneNumber;

        public String appointedUserId;

        public String encryptedSensitiveKey;

        public String enterpriseOperator;

        public String individualChannel;

        public String ifaaDeviceInfo;

        public Builder() {
        }

        public Builder setBaseInfo(String name, String identityType, String identityNumber) {
            this.name = name;
            // Only null is replaced by "0"; an empty string is kept as given.
            this.identityType = identityType == null ? "0" : identityType;
            this.identityNumber = identityNumber;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        /**
         * Sets both values together because checkArguments requires appointedUserId whenever
         * encryptedSensitiveKey is non-empty.
         */
        public Builder setEncrypted(String encryptedSensitiveKey, String appointedUserId) {
            this.encryptedSensitiveKey = encryptedSensitiveKey;
            this.appointedUserId = appointedUserId;
            return this;
        }


        public Builder setIndividualChannel(String individualChannel) {
            this.individualChannel = individualChannel;
            return this;
        }

        public Builder setEnterpriseOperator(String enterpriseOperator) {
            this.enterpriseOperator = enterpriseOperator;
            return this;
        }

        public Builder setIfaaDeviceInfo(String ifaaDeviceInfo) {
            this.ifaaDeviceInfo = ifaaDeviceInfo;
            return this;
        }


        public HKEUserInfo build() {
            return new HKEUserInfo(this);
        }

    }

    /**
     * Hands the three extension fields, any of which may be null, to NativeCrypto._aa8b196d5c;
     * this method builds nothing itself.
     */
    public String getExtUserInfoJson() {
        return NativeCrypto._aa8b196d5c(enterpriseOperator, individualChannel, ifaaDeviceInfo);
    }

    public String getName() {
        return name;
    }

    public String getIdentityType() {
        return identityType;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAppointedUserId() {
        return appointedUserId;
    }

    public String getEncryptedSensitiveKey() {
        return encryptedSensitiveKey;
    }

    public String getEnterpriseOperator() {
        return enterpriseOperator;
    }

    public String getIndividualChannel() {
        return individualChannel;
    }

    public String getIfaaDeviceInfo() {
        return ifaaDeviceInfo;
    }
}
