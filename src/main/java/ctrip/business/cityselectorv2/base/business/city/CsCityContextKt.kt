/*
 * Casts a Context to CsCityContext, and throws ClassCastException if it is not one.
 */
@file:JvmName("CsCityContextKt")

package ctrip.business.cityselectorv2.base.business.city

import android.content.Context

fun Context.turnCityContext() = this as CsCityContext
