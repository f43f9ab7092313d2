/* Stand-in for the Baidu location SDK's BDLocationListener (not served by any registry). */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
