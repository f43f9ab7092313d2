/*
 * Holds a top-level constant exposed to Java as IPayRegisterKt.WX_PAY_POINT.
 */
@file:JvmName("IPayRegisterKt")

package ctrip.android.pay.paybase.utils.interfaces

const val WX_PAY_POINT = "wx_pay_point"
