package ctrip.android.httpv2.triptools

import ctrip.android.httpv2.CTHTTPCallback
import ctrip.android.httpv2.CTHTTPClient
import ctrip.android.httpv2.CTHTTPRequest

/**
 * A request held back by a debug proxy rule until the desktop tool answers it.
 */
class NetworkRequestBaseInfo(
    val requestId: String,
    val type: String?,
    val url: String,
    val request: CTHTTPRequest<*>?,
    val callback: CTHTTPCallback<*>?,
    val requestDetail: CTHTTPClient.RequestDetail?
)
