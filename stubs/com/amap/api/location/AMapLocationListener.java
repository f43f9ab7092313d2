/* Stand-in for the AMap location SDK's AMapLocationListener (no registry here serves the SDK). */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
