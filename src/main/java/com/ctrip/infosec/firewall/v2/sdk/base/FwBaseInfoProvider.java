package com.ctrip.infosec.firewall.v2.sdk.base;

/**
 * What the firewall asks the host app: privacy and foreground state for rule checks, and the
 * identity fields sent with rule requests and hit logs.
 */
public interface FwBaseInfoProvider {

    Boolean isPrivacyMode();

    Boolean isOnForeground();

    String getClientID();

    /**
     * "PROD", "UAT" or "FAT"; chooses the rule config endpoint.
     */
    String getEnv();

    String getSid();

    String getAppId();

    String getInnerVersion();
}
