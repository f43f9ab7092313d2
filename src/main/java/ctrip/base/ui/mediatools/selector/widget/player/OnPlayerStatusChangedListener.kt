/*
 * Single-method player callback, onCompletion, which takes no arguments and returns nothing.
 */
package ctrip.base.ui.mediatools.selector.widget.player

interface OnPlayerStatusChangedListener {
    fun onCompletion()
}
