package ctrip.android.pay.foundation.view

/**
 * Which animation a pay dialog runs (PayAnimationUtil codes such as 1003 top-in, 1004 bottom-in,
 * 1010 fade), and whether it springs at the end.
 */
class DialogAnimationInfo(@JvmField var anim: Int, @JvmField var isWithElastic: Boolean)
