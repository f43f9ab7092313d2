/*
 * A single shared object holding a text-chain color and a qunarStyle flag, read and written only
 * through plain getters and setters, starting at 0 and false.
 */
package ctrip.android.pay.foundation.viewmodel

import ctrip.business.ViewModel

object PayMainColors : ViewModel() {
    private var textChainColor = 0
    private var qunarStyle = false

    fun getTextChainColor(): Int {
        return textChainColor
    }

    fun setTextChainColor(textChainColor: Int) {
        this.textChainColor = textChainColor
    }

    fun getQunarStyle(): Boolean {
        return qunarStyle
    }

    fun setQunarStyle(qunarStyle: Boolean) {
        this.qunarStyle = qunarStyle
    }
}
