package ctrip.flipper.business;

import ctrip.flipper.plugin.CTFlipperPluginManager;

/**
 * Looks up the TripTools HTTP reporter plugin ("CTHttp"); the lookup is retried while it is null.
 */
public class FlipperNetworkPluginContainer {

    private static volatile IHttpInfoReporter httpInfoReporter;

    public static synchronized IHttpInfoReporter initHttpInfoReporter() {
        if (httpInfoReporter == null) {
            httpInfoReporter = (IHttpInfoReporter) CTFlipperPluginManager.getPlugin("CTHttp");
        }
        return httpInfoReporter;
    }
}
