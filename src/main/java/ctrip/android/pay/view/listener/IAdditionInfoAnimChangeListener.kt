/*
 * Callbacks for an expand/collapse animation: the start and end of expanding, and the end of
 * collapsing. There is no collapse-start hook.
 */
package ctrip.android.pay.view.listener

import android.view.animation.Animation

interface IAdditionInfoAnimChangeListener {

    fun expandAnimationStart(animation: Animation?)

    fun expandAnimationEnd(animation: Animation?)

    fun collapseAnimationEnd(animation: Animation?)
}
