/*
 * Returns, sorted by name, the products whose usage count in the "PackageUsage" preferences is at
 * least three.
 */
package ctrip.android.pkg;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import ctrip.foundation.FoundationContextHolder;

/** Products used often enough (reported usage) to be worth preloading. */
public class PackagePreLoadManager {
    private static final int MIN_USES = 3;

    public static Set<String> getPersonRecommendProductNames() {
        Set<String> result = new TreeSet<>();
        Map<String, ?> all = FoundationContextHolder.getContext().getSharedPreferences("PackageUsage", 0).getAll();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            // Non-integer entries are skipped; a count of 2 is left out, and 3 or more is kept.
            if (e.getValue() instanceof Integer && (Integer) e.getValue() >= MIN_USES) result.add(e.getKey());
        }
        return result;
    }
}
