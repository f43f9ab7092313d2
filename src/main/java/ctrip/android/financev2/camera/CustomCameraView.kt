/*
 * Lets the camera screen drive a replaceable view through click listeners, a type, a loading state
 * and a preview texture.
 */
package ctrip.android.financev2.camera

import android.view.TextureView
import android.view.View

interface CustomCameraView {
    fun setTakePhotoListener(listener: View.OnClickListener)
    fun setCancelListener(listener: View.OnClickListener)
    fun setCustomType(type: String)
    fun startLoading()
    fun stopLoading()
    fun getTextureView(): TextureView
}
