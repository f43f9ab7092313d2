package ctrip.android.pay.foundation.listener

import android.content.Intent

/**
 * Gets the intents a pay activity receives in onNewIntent; true means handled.
 */
interface NewIntentListener {
    fun onNewIntentHandle(intent: Intent?): Boolean
}
