/*
 * Declares an abstract base whose subclasses must each report their plugin name as a string.
 */
package com.ctrip.test;

public abstract class CTBaseFlutterPlugin {
    public abstract String getPluginName();
}
