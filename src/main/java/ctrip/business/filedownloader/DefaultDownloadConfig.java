/*
 * Holds the immutable settings for one download, assembled through Builder. A new Builder starts
 * from defaults: 30-second timeouts, one thread, normal priority, remote size -1, resume on and
 * Wi-Fi-only off. Its setters check their input, and build() then fills in the file type policy,
 * key, tag and file path before every field is copied into the config. The download code reads the
 * package-private getters; getHttpAdapter falls back to an OkHttpAdapter bound to this config.
 * Builder(DefaultDownloadConfig) lets a config be copied and rebuilt with changes, and build()
 * then recomputes the file path from the URL.
 */
package ctrip.business.filedownloader;

import ctrip.business.filedownloader.utils.Precondition;
import ctrip.business.filedownloader.utils.Utils;

public final class DefaultDownloadConfig {
    /**
     * Values for mPriority, ordered LOW=0 < NORMAL=1 < HIGH=2; a new Builder starts at NORMAL.
     */
    public interface Priority {
        int LOW = 0;
        int NORMAL = 1;
        int HIGH = 2;
    }

    private final boolean mResumeEnable;
    private final int mWriteTimeout;
    private final int mReadTimeout;
    private final int mConnectTimeout;
    private final String mFilePath;
    private final String mKey;
    private final String mUrl;
    private final FileTypePolicy mFileTypePolicy;
    private final HttpAdapter mHttpAdapter;
    private final int mConcurrentThread;
    private final DownloadCallback mCallback;
    private final int mPriority;
    /**
     * -1 means the size is not known; setRemoteSize accepts only positive values, so -1 remains
     * only when no size was given.
     */
    private final long mRemoteSize;
    private final String mMD5;
    private final String mTag;
    private final boolean mIsWifiOnly;
    private final boolean mEnableGetSizeRetry;

    /**
     * Copies each Builder field as-is; defaults and derived values must already have been filled
     * in by Builder.build().
     */
    private DefaultDownloadConfig(Builder builder) {
        this.mConnectTimeout = builder.mConnectTimeout;
        this.mWriteTimeout = builder.mWriteTimeout;
        this.mConcurrentThread = builder.mConcurrentThread;
        this.mReadTimeout = builder.mReadTimeout;
        this.mIsWifiOnly = builder.mIsWifiOnly;
        this.mFilePath = builder.mFilePath;
        this.mPriority = builder.mPriority;
        this.mFileTypePolicy = builder.mFileTypePolicy;
        this.mKey = builder.mKey;
        this.mHttpAdapter = builder.mHttpAdapter;
        this.mRemoteSize = builder.mRemoteSize;
        this.mUrl = builder.mUrl;
        this.mMD5 = builder.mMD5;
        this.mCallback = builder.mCallback;
        this.mTag = builder.mTag;
        this.mResumeEnable = builder.mResumeEnable;
        this.mEnableGetSizeRetry = builder.mEnableGetSizeRetry;
    }

    /**
     * The policy is non-null for every config made by build(), which substitutes ApkTypePolicy
     * when none was set.
     */
    String getType() {
        return mFileTypePolicy.getType();
    }

    HttpAdapter getHttpAdapter() {
        // With no adapter set, each call builds a new OkHttpAdapter around this config, so two
        // calls return different instances.
        return mHttpAdapter == null ? new OkHttpAdapter(this) : mHttpAdapter;
    }

    /**
     * May be null: the callback starts unset, and setCallback, which rejects null, is the only
     * setter that assigns it.
     */
    DownloadCallback getCallback() {
        return mCallback;
    }

    int getConcurrentThread() {
        return mConcurrentThread;
    }

    int getConnectTimeout() {
        return mConnectTimeout;
    }

    String getFilePath() {
        return mFilePath;
    }

    FileTypePolicy getFileTypePolicy() {
        return mFileTypePolicy;
    }

    String getKey() {
        return mKey;
    }

    String getMD5() {
        return mMD5;
    }

    int getPriority() {
        return mPriority;
    }

    int getReadTimeout() {
        return mReadTimeout;
    }

    long getRemoteSize() {
        return mRemoteSize;
    }

    String getTag() {
        return mTag;
    }

    String getUrl() {
        return mUrl;
    }

    int getWriteTimeout() {
        return mWriteTimeout;
    }

    boolean isEnableGetSizeRetry() {
        return mEnableGetSizeRetry;
    }

    boolean isResumeEnable() {
        return mResumeEnable;
    }

    boolean isWifiOnly() {
        return mIsWifiOnly;
    }

    public static class Builder {
        private int mWriteTimeout;
        private int mReadTimeout;
        private int mConnectTimeout;
        private String mFilePath;
        private String mKey;
        private String mUrl;
        private FileTypePolicy mFileTypePolicy;
        private HttpAdapter mHttpAdapter;
        private int mConcurrentThread;
        private DownloadCallback mCallback;
        private int mPriority;
        private long mRemoteSize;
        private String mMD5;
        private boolean mResumeEnable;
        private String mTag;
        private boolean mIsWifiOnly;
        private boolean mEnableGetSizeRetry;

        /**
         * Timeouts are in milliseconds (DEFAULT_TIMEOUT = 30 * 1000 = 30000). URL, key, path,
         * policy, callback, MD5 and tag start null and are filled by setters or by build().
         */
        public Builder() {
            this.mWriteTimeout = DEFAULT_TIMEOUT;
            this.mReadTimeout = DEFAULT_TIMEOUT;
            this.mConnectTimeout = DEFAULT_TIMEOUT;
            this.mConcurrentThread = DEFAULT_CONCURRENT_THREAD;
            this.mPriority = Priority.NORMAL;
            this.mRemoteSize = -1;
            this.mIsWifiOnly = false;

            this.mResumeEnable = true;
            this.mEnableGetSizeRetry = false;
        }

        /**
         * Rebuilds a builder from an existing config, including its priority and callback.
         */
        Builder(DefaultDownloadConfig config) {
            this.mWriteTimeout = config.getWriteTimeout();
            this.mReadTimeout = config.getReadTimeout();
            this.mConnectTimeout = config.getConnectTimeout();
            // The copied path does not last: build() regenerates it from the URL.
            this.mFilePath = config.getFilePath();
            this.mKey = config.getKey();
            this.mUrl = config.getUrl();
            this.mFileTypePolicy = config.getFileTypePolicy();
            // getHttpAdapter never returns null, so a copy of a config that had no adapter gets a
            // concrete OkHttpAdapter tied to the original config.
            this.mHttpAdapter = config.getHttpAdapter();
            this.mConcurrentThread = config.getConcurrentThread();
            this.mRemoteSize = config.getRemoteSize();
            this.mMD5 = config.getMD5();
            this.mTag = config.getTag();
            this.mIsWifiOnly = config.isWifiOnly();
            this.mPriority = config.getPriority();
            this.mCallback = config.getCallback();

            this.mResumeEnable = config.isResumeEnable();
            this.mEnableGetSizeRetry = config.isEnableGetSizeRetry();
        }

        public Builder setUrl(String url) {
            // Rejects null or empty input through Utils.isEmpty; build() also requires a URL, so a
            // fresh Builder needs setUrl before build().
            Precondition.checkArgument(!Utils.isEmpty(url), "url cannot be empty");
            this.mUrl = url;
            return this;
        }

        public Builder setCallback(DownloadCallback callback) {
            Precondition.checkNotNull(callback);
            this.mCallback = callback;
            return this;
        }

        public Builder setKey(String key) {
            Precondition.checkArgument(!Utils.isEmpty(key));
            this.mKey = key;
            return this;
        }

        public Builder setFileTypePolicy(FileTypePolicy typePolicy) {
            Precondition.checkNotNull(typePolicy);
            this.mFileTypePolicy = typePolicy;
            return this;
        }

        public Builder setRemoteSize(long remoteSize) {
            // Only positive sizes pass; the -1 default is how an unknown size is represented, and
            // once a size is given it cannot be set back to -1.
            Precondition.checkArgument(remoteSize > 0);
            this.mRemoteSize = remoteSize;
            return this;
        }

        public DefaultDownloadConfig build() {
            // The URL is the one required field; every other field has a default or is derived
            // from it.
            Precondition.checkNotNull(mUrl);
            if (mFileTypePolicy == null) {
                mFileTypePolicy = new ApkTypePolicy();
            }

            if (mKey == null) {
                // Deriving the key from the URL's MD5 means the same URL always yields the same
                // key.
                mKey = Utils.md5(mUrl);
            }

            if (mTag == null) {
                // The tag becomes the four-letter string "null", not a null reference, so getTag
                // on a built config never returns null.
                mTag = "null";
            }

            // Always recomputed, even when the builder was copied from an existing config, so the
            // path follows the current URL and policy; changing the URL on a copy changes the file
            // path with it.
            mFilePath = mFileTypePolicy.generateFilePath(mUrl);
            return new DefaultDownloadConfig(this);
        }

        public Builder setEnableGetSizeRetry(boolean enable) {
            mEnableGetSizeRetry = enable;
            return this;
        }

        public Builder setFileMD5(String md5) {
            mMD5 = md5;
            return this;
        }

        public Builder setResumeEnable(boolean enable) {
            mResumeEnable = enable;
            return this;
        }

        public Builder setWifiOnly(boolean wifiOnly) {
            mIsWifiOnly = wifiOnly;
            return this;
        }
    }

    private static final int DEFAULT_TIMEOUT = 30 * 1000;
    private static final int DEFAULT_CONCURRENT_THREAD = 1;
}
