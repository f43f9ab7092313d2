package cn.com.lorvatix.sdk.hke.data;

import cn.com.lorvatix.sdk.hke.HKEServiceType;

/**
 * Stand-in for the HKE SDK core: which app and organisation talk to which service.
 */
public class HKEApiConfiguration {

    public final String appId;

    public final String orgId;

    public final HKEServiceType serviceType;

    HKEApiConfiguration(Builder builder) {
        appId = builder.appId;
        orgId = builder.orgId;
        serviceType = builder.serviceType;
    }

    public static class Builder {
        private String appId;
        private String orgId;
        private HKEServiceType serviceType = HKEServiceType.PRODUCT;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setOrgId(String orgId) {
            this.orgId = orgId;
            return this;
        }

        public Builder setServiceType(HKEServiceType serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public HKEApiConfiguration build() {
            return new HKEApiConfiguration(this);
        }
    }
}
