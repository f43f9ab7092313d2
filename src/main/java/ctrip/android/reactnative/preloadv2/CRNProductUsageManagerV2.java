/*
 * Keeps a process-wide count per product name in a lazily created singleton. The increase and
 * decrease methods are synchronized on the same object, so their read-modify-write steps do not
 * interleave. isBusinessInUse reads the map without that lock and reports true only while a count
 * above zero is stored.
 */
package ctrip.android.reactnative.preloadv2;

import ctrip.foundation.ProguardKeep;

import java.util.concurrent.ConcurrentHashMap;

public class CRNProductUsageManagerV2 {
    /**
     * The holder idiom delays creating the singleton until getInstance first touches this class,
     * and JVM class initialisation creates it exactly once.
     */
    private static class Holder {
        private static final CRNProductUsageManagerV2 mInstanceManager = new CRNProductUsageManagerV2();
    }

    private final ConcurrentHashMap<String, Integer> mProductUsageMap = new ConcurrentHashMap<>();

    @ProguardKeep
    public static CRNProductUsageManagerV2 getInstance() {
        return Holder.mInstanceManager;
    }

    public synchronized void increaseReactInstanceRetainCount(String productName) {
        int retainCount;
        if (mProductUsageMap.containsKey(productName)) {
            retainCount = mProductUsageMap.get(productName);
            retainCount += 1;
            mProductUsageMap.put(productName, retainCount);
        } else {
            mProductUsageMap.put(productName, 1);
        }
    }

    public boolean isBusinessInUse(String productName) {
        boolean inUse = false;
        if (mProductUsageMap.containsKey(productName)) {
            try {
                // If a concurrent decrease removes the key between containsKey and get, get
                // returns null and unboxing throws; the catch turns that into false.
                inUse = mProductUsageMap.get(productName) > 0;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return inUse;
    }

    /**
     * An unknown name is ignored, so counts never drop below one while stored; going from 1 to 0
     * deletes the key. A null name throws, since ConcurrentHashMap rejects null keys.
     */
    public synchronized void decreaseReactInstanceRetainCount(String productName) {
        int retainCount;
        if (mProductUsageMap.containsKey(productName)) {
            retainCount = mProductUsageMap.get(productName);
            retainCount -= 1;
            if (retainCount == 0) {
                mProductUsageMap.remove(productName);
            } else {
                mProductUsageMap.put(productName, retainCount);
            }
        }
    }
}
