/*
 * Contract for the camera capture view: it exposes the preview TextureView, button listeners,
 * loading, error and success states, tip text, reset and preview resizing for tablets.
 */
package ctrip.android.finance.cameraV2

import android.view.TextureView
import android.view.View

interface CustomCameraViewNew {
    val textureView: TextureView?
    fun setCancelListener(listener: View.OnClickListener)
    fun setTakePhotoListener(listener: View.OnClickListener)
    fun startLoading()
    fun hideLoading()
    fun showError(errorMsg: String)
    fun showSuccess()
    val isLoading: Boolean
    fun setCustomType(type: String)
    fun setTipText(tip: String)
    fun reset()
    //平板调整预览区域
    fun adjustPreviewLayout(mIsTabletExtend: Boolean)
}
