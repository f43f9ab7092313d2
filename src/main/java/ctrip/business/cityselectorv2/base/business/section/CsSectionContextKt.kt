/*
 * Casts a Context to CsSectionContext, throwing ClassCastException for any other context.
 */
@file:JvmName("CsSectionContextKt")

package ctrip.business.cityselectorv2.base.business.section

import android.content.Context

fun Context.turnSectionContext(): CsSectionContext {
    return this as CsSectionContext
}
