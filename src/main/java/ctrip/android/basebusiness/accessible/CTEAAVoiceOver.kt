package ctrip.android.basebusiness.accessible

/**
 * The screen reader state: set from the base info provider at start, then from touch
 * exploration changes.
 */
class CTEAAVoiceOver {
    var isVoiceOverRunning: Boolean = false
        internal set
}
