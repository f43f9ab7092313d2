/*
 * Empty marker interface that declares no members and serves only as a type.
 */
package ctrip.android.pay.paybase.utils.hybrid.interfaces

interface IPayCQInterface
