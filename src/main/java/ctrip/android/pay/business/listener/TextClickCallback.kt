/*
 * Single-method callback that is invoked to respond to a text click.
 */
package ctrip.android.pay.business.listener

interface TextClickCallback {
    fun respondClick()
}
