package ctrip.android.service.appupgrade;

/** Result of an upgrade check: success, and the offered package (may be null). */
public interface AppUpgradeCallBackV2 {
    void doAppUpgradeCallBack(boolean isSuccess, AppUpgradeManagerV2.AppUpgradeResponse response);
}
