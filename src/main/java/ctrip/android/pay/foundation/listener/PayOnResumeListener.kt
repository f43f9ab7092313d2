/*
 * Single-method callback for resume handling; onResumeHandle returns a Boolean to its caller.
 */
package ctrip.android.pay.foundation.listener

interface PayOnResumeListener {
    fun onResumeHandle():Boolean
}
