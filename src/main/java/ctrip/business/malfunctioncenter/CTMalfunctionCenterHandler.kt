/*
 * Contract that the malfunction center forwards to; collect receives each report unchanged, and
 * throwable may be null.
 */
package ctrip.business.malfunctioncenter

interface CTMalfunctionCenterHandler {

    fun onBackground()

    fun collect(
        ubtKey: String,
        value: Number,
        category: String,
        extraInfo: Map<String, String>,
        orgInfo: Map<String, Any?>,
        throwable: Throwable?
    )
}
