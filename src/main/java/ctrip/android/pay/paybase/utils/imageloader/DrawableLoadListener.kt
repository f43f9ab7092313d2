/*
 * Adds nothing to IPayImageLoadListener and serves only as a separate type.
 */
package ctrip.android.pay.paybase.utils.imageloader

interface DrawableLoadListener : IPayImageLoadListener
