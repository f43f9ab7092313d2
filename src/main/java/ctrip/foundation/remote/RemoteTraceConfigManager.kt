/*
 * Samples traces by id: traceOpenCheck compares the id's last two digits with a rate taken from
 * the config given to init.
 */
package ctrip.foundation.remote

object RemoteTraceConfigManager {
    private const val DEFAULT_SAMPLING_RATE = 29
    private var mRemoteTraceConfig: RemoteTraceConfig? = null

    private var mSampleRate = DEFAULT_SAMPLING_RATE

    @JvmStatic
    fun init(remoteTraceConfig: RemoteTraceConfig) {
        this.mRemoteTraceConfig = remoteTraceConfig
    }

    fun traceOpenCheck(traceId: Long): Boolean {
        if (mSampleRate == DEFAULT_SAMPLING_RATE) {
            mSampleRate = mRemoteTraceConfig?.traceSamplingRate ?: 29
        }
        // Example: id 1234 gives 34, which is not below 29, so the trace is off.
        return (traceId % 100) < mSampleRate
    }
}
