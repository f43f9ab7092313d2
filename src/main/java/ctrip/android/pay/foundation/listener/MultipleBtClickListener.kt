/*
 * Shared click listener for several buttons, which are told apart by their position index.
 */
package ctrip.android.pay.foundation.listener

interface MultipleBtClickListener {

    fun onClick(position: Int)
}
