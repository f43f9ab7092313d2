/*
 * Holds an interval, a count and a string set in final fields, built through a Builder. The
 * builder defaults to 2000 and 3, and build() replaces a null set with an empty one.
 */
package ctrip.business.performance.config;

import java.util.Collections;
import java.util.Set;

public class CTMonitorOpenUrlConfig {
    private final long mInterval;

    private final int mCount;

    private final Set<String> mWhiteList;

    public CTMonitorOpenUrlConfig(Builder builder) {
        this.mInterval = builder.mInterval;
        this.mCount = builder.mCount;
        // The set is stored by reference, not copied, so later changes to the set passed into
        // setWhiteList show through getWhiteList.
        this.mWhiteList = builder.mWhiteList;
    }

    public int getCount() {
        return mCount;
    }

    public long getInterval() {
        return mInterval;
    }

    public Set<String> getWhiteList() {
        return mWhiteList;
    }

    public static class Builder {
        private long mInterval = 2 * 1000L;

        private int mCount = 3;

        private Set<String> mWhiteList;

        public CTMonitorOpenUrlConfig build() {
            // This runs only in build(), so a null passed to setWhiteList also becomes the empty
            // set. The returned Collections.emptySet() throws UnsupportedOperationException if
            // anything is added to it.
            if (mWhiteList == null) {
                mWhiteList = Collections.emptySet();
            }
            return new CTMonitorOpenUrlConfig(this);
        }

        public Builder setCount(int mCount) {
            this.mCount = mCount;
            return this;
        }

        public Builder setInterval(long mInterval) {
            this.mInterval = mInterval;
            return this;
        }

        public Builder setWhiteList(Set<String> mWhiteList) {
            this.mWhiteList = mWhiteList;
            return this;
        }
    }
}
