package cn.com.lorvatix.sdk.hke;

/**
 * Stand-in for the HKE SDK core (no registry serves it): which certificate service to use.
 */
public enum HKEServiceType {
    TEST,
    PRODUCT
}
