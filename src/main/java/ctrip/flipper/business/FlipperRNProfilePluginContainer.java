/*
 * Looks up the RN profile reporter plugin once and replays profile messages that were cached
 * before it existed. addToCache only appends. initRNProfileReporter fetches the plugin by name,
 * drains the cache into it oldest first, and returns it. While the lookup result is null, each
 * call tries again.
 */
package ctrip.flipper.business;

import ctrip.flipper.plugin.CTFlipperPluginManager;

import java.util.concurrent.CopyOnWriteArrayList;

public class FlipperRNProfilePluginContainer {

    /**
     * Volatile so the unlocked null check in the double-checked lookup sees a fully published
     * reporter.
     */
    private static volatile IRNProfileReporter rnProfileReporter;

    private static final CopyOnWriteArrayList<String> profileMessageCacheList =
            new CopyOnWriteArrayList<>();

    public static synchronized IRNProfileReporter initRNProfileReporter() {
        if (rnProfileReporter == null) {
            synchronized (FlipperRNProfilePluginContainer.class) {
                if (rnProfileReporter == null) {
                    try {
                        // The assignment happens before the replay, so a replay failure still
                        // leaves the reporter set and later calls will not retry the drain.
                        rnProfileReporter = (IRNProfileReporter) CTFlipperPluginManager.getPlugin(
                                "CTRNProfile");
                        // Replays in insertion order. If the lookup gave null, the replay throws
                        // before the message is removed and the cache is kept.
                        while (!profileMessageCacheList.isEmpty()) {
                            rnProfileReporter.reportRNProfile(profileMessageCacheList.get(0));
                            profileMessageCacheList.remove(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return rnProfileReporter;
    }

    public static void addToCache(String message) {
        // Only initRNProfileReporter drains the cache, and only while the reporter is still unset,
        // so messages added after a successful init stay cached.
        profileMessageCacheList.add(message);
    }
}
