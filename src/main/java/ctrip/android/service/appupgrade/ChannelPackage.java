package ctrip.android.service.appupgrade;

import ctrip.foundation.ProguardKeep;

/** A newer build offered by the upgrade service for the app's channel. */
@ProguardKeep
public class ChannelPackage {
    public String versionCode;
    public String versionName;
    public String downloadUrl;
    public String md5;
    public String description;
    public boolean isForce;
}
