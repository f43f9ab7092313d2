/*
 * Holds one optional market data provider in a process-wide object and answers the Google-channel
 * question from it.
 */
package ctrip.android.basebusiness.market

import ctrip.foundation.ProguardKeep

@ProguardKeep
object CTMarketManager {

    private var marketDataProvider: CTMarketDataProvider? = null

    fun getMarketDataProvider(): CTMarketDataProvider? {
        return marketDataProvider
    }

    fun setMarketDataProvider(marketDataProvider: CTMarketDataProvider?) {
        this.marketDataProvider = marketDataProvider
    }
    /**
     * Reads false whenever no provider has been set.
     */
    val isGoogleChannel: Boolean
        get() = marketDataProvider?.isGoogleChannel ?: false

}
