/*
 * Sets the JVM class name for this file's top-level declarations.
 */
@file:JvmName("PayPasswordFragmentV2Kt")

package ctrip.android.pay.business.risk.verify.pwd

 private const val ARG_BACK_TEXT = "arg_back_text"
