/*
 * Sink that receives RN profile messages as plain strings.
 */
package ctrip.flipper.business

import ctrip.foundation.ProguardKeep

@ProguardKeep
interface IRNProfileReporter {

    fun reportRNProfile(message : String)
}
