package ctrip.android.reactnative.plugins;

/**
 * A native plugin JS reaches through CRNNativeCall as "pluginName.function"; its functions are
 * the methods marked with {@link CRNPluginMethod}.
 */
public interface CRNPlugin {
    String getPluginName();
}
