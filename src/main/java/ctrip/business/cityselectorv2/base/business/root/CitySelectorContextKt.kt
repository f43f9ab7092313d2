/*
 * Casts a Context to CitySelectorContext, and throws ClassCastException if it is not one.
 */
@file:JvmName("CitySelectorContextKt")

package ctrip.business.cityselectorv2.base.business.root

import android.content.Context

fun Context.turnCitySelectorContext() = this as CitySelectorContext
