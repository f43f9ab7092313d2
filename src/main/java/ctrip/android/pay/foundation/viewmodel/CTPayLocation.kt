/*
 * Mutable longitude and latitude pair, both defaulting to 0.0.
 */
package ctrip.android.pay.foundation.viewmodel

data class CTPayLocation(var longitude: Double = 0.0,
                         var latitude: Double = 0.0)
