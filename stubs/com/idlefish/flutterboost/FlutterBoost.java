/*
 * Stand-in for Flutter Boost (com.idlefish.flutterboost), the host of Flutter pages, which no
 * registry serves. This app embeds no Flutter engine, so there is never a Flutter container on top:
 * getTopContainer() returns null and callers take their non-Flutter path.
 */
package com.idlefish.flutterboost;

import com.idlefish.flutterboost.containers.FlutterViewContainer;

public class FlutterBoost {
    private static final FlutterBoost instance = new FlutterBoost();

    public static FlutterBoost instance() {
        return instance;
    }

    /** the Flutter page on top, null: no Flutter page is ever shown */
    public FlutterViewContainer getTopContainer() {
        return null;
    }
}
