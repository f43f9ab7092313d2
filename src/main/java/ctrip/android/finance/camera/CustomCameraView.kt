/*
 * Camera screen view contract: toggles loading, wires take-photo and cancel clicks, exposes the
 * preview TextureView, and adjusts layout.
 */
package ctrip.android.finance.camera

import android.view.TextureView
import android.view.View

interface CustomCameraView {
    fun startLoading()
    fun stopLoading()
    fun setTakePhotoListener(listener: View.OnClickListener)
    fun setCancelListener(listener: View.OnClickListener)
    fun getTextureView():TextureView
    fun adjustPreviewLayout(mIsTabletExtend : Boolean)
    fun setCustomType(type: String)
}
