/*
 * Callback that receives a current time and a total time, both passed as Long values.
 */
package ctrip.base.ui.mediatools.selector.widget.player

interface OnProgressChangedListener {
    fun onProgressChanged(currentTime: Long, totalTime: Long)
}
