package ctrip.android.basebusiness.market

/** What the app tells about the market it was installed from. */
interface CTMarketDataProvider {
    val isGoogleChannel: Boolean
}
